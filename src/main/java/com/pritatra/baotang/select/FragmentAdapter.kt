/*
 * Pager adapter that serves fragments and optional page titles from lists the caller fills with
 * addFragments and addTitles. It also builds custom tab views that pair each title with a fixed
 * icon. Both add methods replace the whole list rather than appending, and the page count follows
 * the fragment list only.
 */
package com.pritatra.baotang.select

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.pritatra.baotang.R

class FragmentAdapter(manage: FragmentManager, private val isShowTitle: Boolean = false, var context :Context) :
    FragmentPagerAdapter(manage) {
    private val fragments = mutableListOf<Fragment>()
    fun addFragments(listFragments: List<Fragment>) {
        fragments.clear()
        fragments.addAll(listFragments)
    }

    private val titles = mutableListOf<String>()
    fun addTitles(listTitles: MutableList<String>) {

        titles.clear()
        titles.addAll(listTitles)
    }

    /**
     * Only two icons, so getTabView works for positions 0 and 1, and titles must hold an entry at
     * the same position.
     */
    private val imageResId = intArrayOf(
        R.drawable.thuyetminh,
        R.drawable.qrcode
    )
    fun getTabView(position: Int): View {
        val v: View = LayoutInflater.from(context).inflate(R.layout.item_tab_layout, null)
        val tv: TextView = v.findViewById(com.dalravik.gialamaudioguide.R.id.tvLanguage)
        tv.text = titles[position]
        val imageView = v.findViewById<ImageView>(com.dalravik.gialamaudioguide.R.id.ivLogo)
        imageView.setImageResource(imageResId[position])
        return v
    }

    override fun getItem(position: Int) = fragments[position]
    override fun getCount() = fragments.size
    /**
     * Titles appear only when both lists have the same size. For example, with 2 fragments and 1
     * title every page gets null.
     */
    override fun getPageTitle(position: Int) =
        if (isShowTitle && titles.size == fragments.size) titles[position] else null


}
