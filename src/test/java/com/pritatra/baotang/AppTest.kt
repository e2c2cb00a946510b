/*
 * Base for the Robolectric tests. Before each test it starts the local API server and clears
 * sticky EventBus events. It also makes every MediaPlayer source report two seconds, recording
 * each source in played. The helpers drive the UI as a user would: start MainActivity, tap list
 * rows, then wait. waitFor both sleeps and advances the paused main looper, so background threads
 * (Rx io, downloads, the server) and posted main-thread work can both finish. The activity
 * controller is kept so closeApp can destroy the activity after each test.
 */
package com.pritatra.baotang

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import apiserver.ApiServer
import com.pritatra.baotang.select.SelectTabFragment
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/**
 * Runs the app as MainActivity joins it, against the stand-in server; the device's media decoder
 * is the one thing handed in: every source plays for two seconds.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected val app: App get() = RuntimeEnvironment.getApplication() as App
    protected val played = mutableListOf<DataSource>()
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun startHost() {
        ApiServer.start()
        // EventBus.getDefault() lives for the whole process, so a LanguageEvent stuck by an
        // earlier test would otherwise reach this one.
        EventBus.getDefault().removeAllStickyEvents()
        ShadowMediaPlayer.setMediaInfoProvider {
            played += it
            // MediaInfo(2000, 0) gives a 2000 ms duration and no preparation delay, so prepare
            // completes at once.
            ShadowMediaPlayer.MediaInfo(2000, 0)
        }
    }

    @After
    fun closeApp() {
        controller?.close()
    }

    fun grantStorage() = shadowOf(app).grantPermissions(
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /** Runs the main thread until the condition holds, failing after 10 s. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            // check throws IllegalStateException, which fails the calling test.
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            // idleFor moves the main looper's clock 20 ms and runs the tasks now due, so posted
            // delays fire without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    fun startMain(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        return controller!!.get()
    }

    fun MainActivity.screen(): Fragment? = supportFragmentManager.findFragmentById(R.id.frameContent)

    fun Fragment.tab(): Fragment? = childFragmentManager.findFragmentById(R.id.frameTab)

    /** Waits for the list to show at least count rows and gives row position's view. */
    fun RecyclerView.row(position: Int, count: Int = position + 1): View {
        // itemCount grows as responses arrive, and a row off screen has no view holder until it is
        // scrolled to.
        waitFor { (adapter?.itemCount ?: 0) >= count }
        scrollToPosition(position)
        waitFor { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun ImageView.resource() = shadowOf(drawable).createdFromResId

    /** Starts MainActivity and taps the language at position: 0 Vietnamese, 1 English. */
    fun chooseLanguage(position: Int): MainActivity {
        val activity = startMain()
        activity.findViewById<RecyclerView>(R.id.rvLanguage).row(position).performClick()
        waitFor { activity.screen() is SelectTabFragment }
        return activity
    }

    /** Chooses the language and taps the narration row at position. */
    fun openEntry(language: Int, position: Int): MainActivity {
        val activity = chooseLanguage(language)
        // The tab fragment comes from a scheduled commit, so its view may not exist yet.
        waitFor { activity.screen()?.tab()?.view != null }
        activity.screen()!!.tab()!!.requireView().findViewById<RecyclerView>(R.id.rcv).row(position).performClick()
        return activity
    }
}
