/*
 * Tests the first screen. The language list comes from the server. Choosing a language saves its
 * narration label and posts its id as a sticky LanguageEvent before the tabbed screen opens. Back
 * and the menu icon each pop one screen at a time.
 */
package com.pritatra.baotang

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pritatra.baotang.eventbus.LanguageEvent
import com.pritatra.baotang.select.SelectTabFragment
import com.pritatra.baotang.ui.language.LanguageFragment
import com.pritatra.baotang.ui.present.PresentFragment
import com.pritatra.baotang.utils.CircleProgressDialog
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class LanguageTest : AppTest() {
    @Test
    fun mainActivityListsTheServersLanguages() {
        val activity = startMain()
        // The menu icon is hidden while the language list is the current screen.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ivMenu).visibility)
        val list = activity.findViewById<RecyclerView>(R.id.rvLanguage)
        // Reading row 2 first makes the wait cover all three rows before the count is checked.
        assertEquals("Français", list.row(2).text(R.id.tvLanguage))
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals("Tiếng Việt", list.row(0).text(R.id.tvLanguage))
        // The loading dialog must have been shown exactly once, and it is hidden once the list has
        // arrived.
        val dialog = ShadowDialog.getShownDialogs().single { it is CircleProgressDialog }
        assertFalse(dialog.isShowing)
    }

    @Test
    fun choosingALanguageSavesItAndOpensItsNarration() {
        val activity = chooseLanguage(1)
        val name = app.getSharedPreferences(Const.APP_PREFERENCE, Context.MODE_PRIVATE).getString(Const.SAVE_NAME, null)
        // English is row 1, and its saved label is "Narration".
        assertEquals("Narration", name)
        // A sticky event stays readable after it is posted, so the chosen id can be checked here.
        assertEquals("2", EventBus.getDefault().getStickyEvent(LanguageEvent::class.java).id)
        waitFor { activity.screen()?.tab() is PresentFragment }
        val list = activity.screen()!!.tab()!!.requireView().findViewById<RecyclerView>(R.id.rcv)
        assertEquals("Lam Kinh Main Hall", list.row(0).text(R.id.txt_name))
    }

    @Test
    fun backAndTheMenuIconPopOneScreenAndBackAtTheFirstClosesTheApp() {
        val activity = chooseLanguage(0)
        activity.onBackPressed()
        waitFor { activity.screen() is LanguageFragment }
        activity.findViewById<RecyclerView>(R.id.rvLanguage).row(0).performClick()
        waitFor { activity.screen() is SelectTabFragment }
        activity.findViewById<ImageView>(R.id.ivMenu).performClick()
        waitFor { activity.screen() is LanguageFragment }
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        // With the back stack empty, back finishes the activity instead of popping a screen.
        assertTrue(activity.isFinishing)
    }
}
