/*
 * Feeds the promotion slideshow pager. Each page is a new MagazineFragment that carries its
 * Magazine in the arguments bundle, and the page count follows the list size.
 */
package com.pritatra.baotang.ui.present

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.pritatra.baotang.network.response.Magazine

class MagazinePagerAdapter(
    manage: FragmentManager,
    val magazines: ArrayList<Magazine>
) :
    FragmentStatePagerAdapter(manage) {


    override fun getItem(position: Int): Fragment {
        val fragment = MagazineFragment()
        val bundle = Bundle()
        // The key must match the one MagazineFragment reads in onViewCreated.
        bundle.putSerializable("data", magazines[position])
        fragment.arguments = bundle
        return fragment
    }

    override fun getCount(): Int {
        return magazines.size
    }
}
