/*
 * Binds magazines to RecyclerView rows, each showing the title, the id and a thumbnail. The
 * adapter holds one mutable list, which setData replaces as a whole, and it passes row taps to a
 * single OnItemClickListener that the host sets through setListener.
 */
package com.pritatra.baotang.ui.present

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pritatra.baotang.R
import com.pritatra.baotang.network.response.Magazine

class PresentAdapter(
    private val pages: MutableList<Magazine>
) : RecyclerView.Adapter<PresentAdapter.ViewHolder>() {

    var onItemClickListener: OnItemClickListener? = null
    fun setListener(listener: OnItemClickListener) {
        this.onItemClickListener = listener
    }

    fun setData(magazines: List<Magazine>) {
        // The constructor stores the given list itself, so clearing and refilling here also
        // changes the caller's list.
        pages.clear()
        pages.addAll(magazines)
        // Every row is redrawn, because no per-item change is worked out.
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_location, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return pages.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.bind(pages[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(magazine: Magazine) {
            itemView.findViewById<TextView>(R.id.txt_name).text = magazine.title
            // A null id is shown as the text "null".
            itemView.findViewById<TextView>(R.id.txt_stt).text = magazine.id.toString()
            Glide.with(itemView.context)
                .load(magazine.thumb)

                .into(itemView.findViewById<ImageView>(R.id.image))
            // The listener is read at tap time, so one set after binding still takes effect; if
            // none is set, the tap does nothing.
            itemView.setOnClickListener {
                onItemClickListener?.onClick(magazine) }


        }


    }

    interface OnItemClickListener {
        fun onClick(magazine: Magazine)
    }
}
