/*
 * Tests the tabbed screen after a language is chosen. It checks the two tab headers, and the
 * narration list and slideshow filled from the server for that language. It also checks the
 * slideshow's timed advance and wrap, and opening an entry from a list row or a slide. The scanner
 * tab must come back as a new ScanFragment each time it is selected.
 */
package com.pritatra.baotang

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.pritatra.baotang.network.response.Magazine
import com.pritatra.baotang.scan.ScanFragment
import com.pritatra.baotang.ui.audio.AudioFragment
import com.pritatra.baotang.ui.present.MagazineFragment
import com.pritatra.baotang.ui.present.PresentFragment
import org.junit.Assert.assertEquals
import org.junit.Test

class PresentTest : AppTest() {
    @Test
    fun tabsShowNarrationAndAFreshScanner() {
        val activity = chooseLanguage(0)
        val tabs = activity.findViewById<TabLayout>(R.id.tab)
        assertEquals(2, tabs.tabCount)
        val narration = tabs.getTabAt(0)!!.customView!!
        assertEquals("THUYẾT MINH", narration.text(R.id.tvLanguage))
        assertEquals(R.drawable.thuyetminh, narration.findViewById<ImageView>(R.id.ivLogo).resource())
        val qr = tabs.getTabAt(1)!!.customView!!
        assertEquals("QRCODE", qr.text(R.id.tvLanguage))
        assertEquals(R.drawable.qrcode, qr.findViewById<ImageView>(R.id.ivLogo).resource())
        val menu = activity.findViewById<ImageView>(R.id.ivMenu)
        assertEquals(View.VISIBLE, menu.visibility)
        assertEquals(R.drawable.ic_menu, menu.resource())
        // The tab fragment arrives through a scheduled commit, so the test waits for it.
        waitFor { activity.screen()!!.tab() is PresentFragment }

        tabs.getTabAt(1)!!.select()
        waitFor { activity.screen()!!.tab() is ScanFragment }
        // Kept so the next selection of the scanner tab can be compared by identity.
        val scanner = activity.screen()!!.tab()
        tabs.getTabAt(0)!!.select()
        waitFor { activity.screen()!!.tab() is PresentFragment }
        tabs.getTabAt(1)!!.select()
        // !== requires a different instance, so the scanner is rebuilt rather than reused.
        waitFor { activity.screen()!!.tab() is ScanFragment && activity.screen()!!.tab() !== scanner }
    }

    @Test
    fun narrationListsTheLanguagesEntriesAndTheSlideshowAdvances() {
        val activity = chooseLanguage(1)
        waitFor { activity.screen()!!.tab()?.view != null }
        val present = activity.screen()!!.tab()!!.requireView()
        val list = present.findViewById<RecyclerView>(R.id.rcv)
        // Row 3 is read first so the wait covers all four rows. txt_stt is the 1-based position,
        // so row 3 shows 4.
        assertEquals("White Bridge", list.row(3).text(R.id.txt_name))
        assertEquals("4", list.row(3).text(R.id.txt_stt))
        assertEquals("Lam Kinh Main Hall", list.row(0).text(R.id.txt_name))
        assertEquals("1", list.row(0).text(R.id.txt_stt))
        assertEquals(4, list.adapter!!.itemCount)

        val pager = present.findViewById<ViewPager>(R.id.viewpager)
        waitFor { pager.adapter?.count == 3 }
        assertEquals(0, pager.currentItem)
        // Nothing touches the pager, so reaching page 1 shows a timer advanced it; waitFor's
        // idleFor lets that timer fire.
        waitFor { pager.currentItem == 1 }
    }

    @Test
    fun slideshowOnItsLastPageWrapsToTheFirst() {
        val activity = chooseLanguage(0)
        waitFor { activity.screen()!!.tab()?.view != null }
        val pager = activity.screen()!!.tab()!!.requireView().findViewById<ViewPager>(R.id.viewpager)
        waitFor { pager.adapter?.count == 3 }
        // The last page is set by hand (2 of 3), so the next tick must wrap to 0 rather than run
        // past the end.
        pager.currentItem = 2
        waitFor { pager.currentItem == 0 }
    }

    @Test
    fun aListRowAndASlideshowPictureOpenTheirEntry() {
        val activity = openEntry(0, 1)
        waitFor { activity.screen() is AudioFragment }
        // Vietnamese row 1 is entry 2 in the server data, passed to the entry screen as its ID
        // argument.
        assertEquals(2, activity.screen()!!.requireArguments().getInt(AudioFragment.ID))

        activity.onBackPressed()
        waitFor { activity.screen()!!.view != null && activity.screen()!!.tab()?.view != null }
        val slides = activity.screen()!!.tab()!!.childFragmentManager
        // The pager may keep several MagazineFragment instances, and only one that has a view can
        // be tapped.
        waitFor { slides.fragments.any { it is MagazineFragment && it.view != null } }
        val slide = slides.fragments.first { it is MagazineFragment && it.view != null }
        slide.requireView().findViewById<ImageView>(R.id.ivPromotion).performClick()
        waitFor { activity.screen() is AudioFragment }
        // The slide's Magazine is stored under "data", and its id must reach the entry screen.
        val id = (slide.requireArguments().getSerializable("data") as Magazine).id
        assertEquals(id, activity.screen()!!.requireArguments().getInt(AudioFragment.ID))
    }
}
