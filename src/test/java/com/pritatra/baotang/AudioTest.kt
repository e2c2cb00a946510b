/*
 * Tests the entry screen's audio. Covered are download on first open, play and pause, reuse of an
 * already downloaded file, a failed download, an entry with no audio, the storage permission round
 * trip, and AudioService on its own. Files are saved in the public Downloads/myAudio folder under
 * the entry's title. played, inherited from AppTest, shows which source the player was given.
 */
package com.pritatra.baotang

import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.os.Environment
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pritatra.baotang.service.AudioService
import com.pritatra.baotang.ui.audio.AudioFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

class AudioTest : AppTest() {
    private val audioDir get() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "myAudio")

    private fun MainActivity.audio(): View {
        // txt_name fills only once the detail response has arrived, so an empty name means the
        // screen is still loading.
        waitFor { (screen() as? AudioFragment)?.view?.text(R.id.txt_name)?.isNotEmpty() == true }
        return screen()!!.requireView()
    }

    @Test
    fun anEntryIsDownloadedThenPlayedAndPlayedAtOnceWhenAlreadyThere() {
        grantStorage()
        val activity = openEntry(1, 0)
        val audio = activity.audio()
        assertEquals("Lam Kinh Main Hall", audio.text(R.id.txt_name))
        assertEquals("1", audio.text(R.id.txt_id))
        assertTrue(shadowOf(audio.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data.contains("built in 1433"))
        val play = audio.findViewById<ImageView>(R.id.ivPlay)
        waitFor { play.resource() == R.drawable.ic_pause }
        val file = File(audioDir, "Lam Kinh Main Hall")
        // The file's length must match the whole served file, so no partial download counts.
        assertEquals(16044, file.length())
        assertEquals(DataSource.toDataSource(file.absolutePath), played.last())
        // 100% and a hidden progress view show the download finished before playback began.
        assertEquals("100%", audio.text(R.id.txt_progress))
        assertEquals(View.GONE, audio.findViewById<View>(R.id.progressView).visibility)
        // 00:02 is the two-second duration that every source reports in AppTest.
        assertEquals("00:02", audio.text(R.id.tvEndTime))
        // On this screen the menu icon becomes a back arrow.
        assertEquals(R.drawable.ic_arrow_back, activity.findViewById<ImageView>(R.id.ivMenu).resource())
        play.performClick()
        assertEquals(R.drawable.ic_play, play.resource())
        play.performClick()
        assertEquals(R.drawable.ic_pause, play.resource())

        // Overwriting the file marks it: if the second open downloaded again, the text would no
        // longer read "kept".
        file.writeText("kept")
        activity.onBackPressed()
        waitFor { activity.screen()!!.tab()?.view != null }
        activity.screen()!!.tab()!!.requireView().findViewById<RecyclerView>(R.id.rcv).row(0).performClick()
        val again = activity.audio()
        // Playing straight away with no progress view shows the existing file was used.
        assertEquals(R.drawable.ic_pause, again.findViewById<ImageView>(R.id.ivPlay).resource())
        assertEquals(View.GONE, again.findViewById<View>(R.id.progressView).visibility)
        assertEquals("kept", file.readText())
    }

    @Test
    fun anEntryWhoseViewIsRebuiltKeepsOnePlayerAndItsTrackMayEndUnseen() {
        val players = mutableListOf<MediaPlayer>()
        // Collects every MediaPlayer created, so the test can count how many players were made.
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        grantStorage()
        val activity = openEntry(1, 0)
        waitFor { activity.audio().findViewById<ImageView>(R.id.ivPlay).resource() == R.drawable.ic_pause }
        val fragment = activity.screen()!!
        // detach destroys the fragment's view but keeps the fragment instance, as a rebuild would.
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // After three seconds the two-second track has ended. ZERO means no task is left on the
        // main looper for the detached view.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)

        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        // Three players are expected in all. Two end released and only the newest plays, so
        // reattaching never leaves two tracks playing.
        waitFor { players.size == 3 }
        assertEquals(listOf(State.END, State.END, State.STARTED), players.map { shadowOf(it).state })
    }

    @Test
    fun aDownloadThatFailsShowsAToastAndLeavesNoFile() {
        grantStorage()
        // English row 3 is White Bridge, whose audio download fails on the local server.
        openEntry(1, 3).audio()
        waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("Error in downloading file") == true }
        assertFalse(File(audioDir, "White Bridge").exists())
    }

    @Test
    fun anEntryWithoutAudioShowsItsTextAndAsksForNoStorage() {
        val activity = openEntry(0, 3)
        assertEquals("Cầu Bạch", activity.audio().text(R.id.txt_name))
        // A null last request means the screen never asked for storage.
        assertNull(shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun withoutStoragePermissionItAsksAndDownloadsOnceBothAreGranted() {
        val activity = openEntry(1, 1)
        val audio = activity.audio()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(AudioFragment.ACCESS_READ_WRITE_STORAGE.toList(), request.requestedPermissions.toList())
        assertFalse(File(audioDir, "Vinh Lang Stele").exists())

        grantStorage()
        // Robolectric does not answer a permission request by itself, so the test delivers the
        // system's reply granting both.
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, IntArray(2) { PackageManager.PERMISSION_GRANTED }
        )
        waitFor { audio.findViewById<ImageView>(R.id.ivPlay).resource() == R.drawable.ic_pause }
        assertTrue(File(audioDir, "Vinh Lang Stele").exists())
    }

    @Test
    fun audioServicePlaysTheFileInTheForeground() {
        // The shadow player does not decode the file, so plain text is enough content.
        val file = File(app.filesDir, "Jade Well").apply { writeText("audio") }
        val intent = AudioService.getCallingIntent(app, app.filesDir.absolutePath, "Jade Well", "Jade Well", "")
        // startCommand(0, 1) calls onStartCommand with flags 0 and startId 1.
        val service = Robolectric.buildService(AudioService::class.java, intent).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(App.CHANNEL_ID, notification.channelId)
        // "android.title" is the key of Notification.EXTRA_TITLE.
        assertEquals("Jade Well", notification.extras.getString("android.title"))
        // single also requires that exactly one source was handed to a player.
        assertEquals(DataSource.toDataSource(file.absolutePath), played.single())
    }
}
