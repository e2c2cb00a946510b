/*
 * Tests the app's start. App creates the notification channel. SplashActivity clears PAUSE_MUSIC
 * when created. It then opens MainActivity and finishes, either when its button is tapped or after
 * three seconds.
 */
package com.pritatra.baotang

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class StartTest : AppTest() {
    @Test
    fun startCreatesTheChannelAndSplashOpensMainActivity() {
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel(App.CHANNEL_ID))
        val preferences = app.getSharedPreferences(Const.APP_PREFERENCE, Context.MODE_PRIVATE)
        // commit writes synchronously, so the value is set before the splash reads it.
        preferences.edit().putBoolean(Const.PAUSE_MUSIC, true).commit()

        val tapped = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertFalse(preferences.getBoolean(Const.PAUSE_MUSIC, true))
        tapped.findViewById<ImageView>(R.id.ivSelectLanguage).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(tapped).nextStartedActivity.component!!.className)
        assertTrue(tapped.isFinishing)

        val waited = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // 2900 ms then 100 ms pins the delay to 3000 ms: not finished just before that, finished
        // at it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertFalse(waited.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(MainActivity::class.java.name, shadowOf(waited).nextStartedActivity.component!!.className)
        assertTrue(waited.isFinishing)
    }
}
