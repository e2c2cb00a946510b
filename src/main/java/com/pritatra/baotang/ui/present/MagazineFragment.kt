/*
 * Shows one promotion magazine's thumbnail as a single pager page and opens that magazine's audio
 * screen when the image is tapped. The magazine arrives in the arguments bundle under "data",
 * which MagazinePagerAdapter fills in getItem. The layout is inflated in onCreateView, and
 * onViewCreated loads the image and wires the tap.
 */
package com.pritatra.baotang.ui.present

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.pritatra.baotang.MainActivity
import com.pritatra.baotang.R
import com.pritatra.baotang.extensions.replaceFragment
import com.pritatra.baotang.network.response.Magazine
import com.pritatra.baotang.ui.audio.AudioFragment
import com.pritatra.baotang.ui.base.BaseFragment

class MagazineFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_magazine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The non-null cast means the fragment must be created with a Serializable Magazine under
        // "data"; without one, this line throws.
        val magazine = arguments?.getSerializable("data") as Magazine
        Glide.with(requireContext()).load(magazine.thumb).into(requireView().findViewById<ImageView>(R.id.ivPromotion))
        // A magazine with a null id opens the audio screen with id 0, replacing whatever
        // MainActivity shows in frameContent.
        requireView().findViewById<ImageView>(R.id.ivPromotion).setOnClickListener {
            (activity as MainActivity).replaceFragment(AudioFragment.newInstance(magazine.id ?: 0), R.id.frameContent)
        }

    }
}
