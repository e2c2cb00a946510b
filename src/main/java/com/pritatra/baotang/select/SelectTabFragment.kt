/*
 * Hosts a two-tab screen where a TabLayout swaps a presentation fragment or a scan fragment into
 * frameTab. onViewCreated adds two tabs, gives each a custom view built from titleArrayList and
 * imageResId, shows the presentation fragment, then attaches the selection listener. The
 * presentation fragment is cached in presentFragment and reused, while each selection of tab 1
 * creates a new ScanFragment. It also asks MainActivity to show its menu button and resets the
 * menu icon on every resume.
 */
package com.pritatra.baotang.select

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.pritatra.baotang.MainActivity
import com.pritatra.baotang.R
import com.pritatra.baotang.extensions.replaceFragment
import com.pritatra.baotang.scan.ScanFragment
import com.pritatra.baotang.ui.base.BaseFragment
import com.pritatra.baotang.ui.present.PresentFragment

class SelectTabFragment : BaseFragment() {
    /**
     * Icons indexed by tab position, in the same order as titleArrayList.
     */
    private val imageResId = intArrayOf(
        R.drawable.thuyetminh,
        R.drawable.qrcode
    )
    private val fragments = listOf<Fragment>(PresentFragment(), ScanFragment())
    val titles = listOf(
        "THUYẾT MINH",
        "QRCODE"
    )
    /**
     * Kept so that returning to tab 0 reuses the same instance instead of creating another.
     */
    private var presentFragment: PresentFragment? = null
    private var scanFragment: ScanFragment? = null
    /**
     * Refilled in onViewCreated and read by position in getTabView.
     */
    val titleArrayList: ArrayList<String> = arrayListOf<String>()
    private var adapterFragment: FragmentAdapter? = null

    private var idLanguage = 0

    /**
     * Set true when the QR tab is selected and false on the presentation tab.
     */
    private var isScan = false
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_select_tab, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment instance can outlive its view. Without clearing, a recreated view would
        // append a second pair of titles.
        titleArrayList.clear()
        titleArrayList.add("THUYẾT MINH")
        titleArrayList.add("QRCODE")
        // Two tabs are added without text; their custom views are set in the loop below.
        requireView().findViewById<TabLayout>(R.id.tab).addTab(requireView().findViewById<TabLayout>(R.id.tab).newTab())
        requireView().findViewById<TabLayout>(R.id.tab).addTab(requireView().findViewById<TabLayout>(R.id.tab).newTab())
        if (presentFragment == null)
            presentFragment = PresentFragment()
        // TabLayout selects the first tab added before the listener exists, so tab 0's content is
        // placed here directly.
        replaceFragment(presentFragment!!, R.id.frameTab)
        // getTabView indexes two-entry arrays, so the tab count must not exceed two.
        for (i in 0 until requireView().findViewById<TabLayout>(R.id.tab).tabCount) {
            val tab = requireView().findViewById<TabLayout>(R.id.tab).getTabAt(i)
            tab?.customView = getTabView(i)
        }
        requireView().findViewById<TabLayout>(R.id.tab)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    when (tab.position) {
                        0 -> {
                            idLanguage = 0
                            isScan = false
                            if (presentFragment == null)
                                presentFragment = PresentFragment()

                            replaceFragment(presentFragment!!, R.id.frameTab)

                        }
                        1 -> {
                            idLanguage = 0

                            isScan = true
                            replaceFragment(
                                ScanFragment(), R.id.frameTab
                            )
                        }
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {}
                // Reselecting reruns the selection, so tapping tab 1 again replaces it with a new
                // ScanFragment.
                override fun onTabReselected(tab: TabLayout.Tab) {
                    onTabSelected(tab)

                }
            })
        (activity as MainActivity).showButtonMenu(true)

    }

    /**
     * The cast throws ClassCastException if the host activity is not MainActivity.
     */
    override fun onResume() {
        (activity as MainActivity).findViewById<ImageView>(R.id.ivMenu).setImageResource(R.drawable.ic_menu)
        super.onResume()
    }

    /**
     * Inflated without a parent, so the layout's root attributes are not applied until the tab
     * attaches it.
     */
    private fun getTabView(position: Int): View {
        val v: View = LayoutInflater.from(context).inflate(R.layout.item_tab_layout, null)
        val tv: TextView =
            v.findViewById(com.dalravik.gialamaudioguide.R.id.tvLanguage)
        tv.text = titleArrayList[position]
        val imageView = v.findViewById<ImageView>(com.dalravik.gialamaudioguide.R.id.ivLogo)
        imageView.setImageResource(imageResId[position])
        return v
    }
}
