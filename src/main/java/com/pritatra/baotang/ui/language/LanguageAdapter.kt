/*
 * Shows Language items in a RecyclerView, each row with a title and a Glide-loaded thumbnail, and
 * reports row taps to one registered listener. setData swaps the contents of the backing list in
 * place and redraws every row. Each bind installs a fresh click listener, so a recycled row
 * reports the language it currently shows.
 */
package com.pritatra.baotang.ui.language

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pritatra.baotang.R
import com.pritatra.baotang.network.response.Language

/**
 * pages is the caller's list itself, and setData clears and refills it.
 */
class LanguageAdapter(private var pages: MutableList<Language>):
RecyclerView.Adapter<LanguageAdapter.ViewHolder>() {
    /**
     * While this is null, row taps are ignored through the safe call in bind.
     */
    var onItemClickListener: OnItemClickListener? = null
    fun setListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    fun setData(languages: List<Language>) {
        pages.clear()
        pages.addAll(languages)
        // No diff is computed, so every visible row is rebound after a change.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val listItem = layoutInflater.inflate(R.layout.item_language, parent, false)
        return ViewHolder(listItem)
    }

    override fun getItemCount() = pages.size
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.bind(pages[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(language: Language) {
            itemView.findViewById<TextView>(R.id.tvLanguage).text =
                language.title
            Glide.with(itemView.context)
                .load(language.thumb)
                .into(itemView.findViewById<ImageView>(R.id.ivLogo))
            // The click listener captures this bind's language, which replaces the listener from
            // the row's earlier binding.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    onItemClickListener?.onClick(language)
                }
            })
        }

    }

    interface OnItemClickListener {
        fun onClick(language: Language)
    }
}
