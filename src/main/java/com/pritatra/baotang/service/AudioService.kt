/*
 * A started, unbound service. Each start command first puts up a foreground notification titled
 * from the intent. It then releases any player left by an earlier start and plays dirPath/fileName
 * from its beginning. getCallingIntent writes the extras under the keys that onStartCommand reads
 * back. onDestroy releases the player, so stopping the service ends playback.
 */
package com.pritatra.baotang.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.pritatra.baotang.App
import com.pritatra.baotang.R
import java.io.File

/**
 * Plays a downloaded audio file in the foreground, under a notification with its title on the
 * app's channel.
 */
class AudioService : Service() {
    private var mediaPlayer: MediaPlayer? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val title = intent?.getStringExtra(TITLE) ?: ""
        val notification = NotificationCompat.Builder(this, App.CHANNEL_ID)
            .setContentTitle(title)
            .setSmallIcon(R.drawable.ic_play)
            .build()
        // The foreground notification goes up before prepare, which reads the file synchronously
        // on this thread.
        startForeground(NOTIFICATION_ID, notification)

        // Releasing first means a second start replaces the playing track rather than playing two
        // at once.
        mediaPlayer?.release()
        val file = File(intent?.getStringExtra(DIR_PATH) ?: "", intent?.getStringExtra(FILE_NAME) ?: "")
        mediaPlayer = MediaPlayer().apply {
            setDataSource(file.absolutePath)
            prepare()
            start()
        }
        // START_NOT_STICKY: if the system kills the service, it is not recreated with a null
        // intent.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        mediaPlayer?.release()
        mediaPlayer = null
        super.onDestroy()
    }

    companion object {
        private const val NOTIFICATION_ID = 1
        private const val DIR_PATH = "dirPath"
        private const val FILE_NAME = "fileName"
        private const val TITLE = "title"
        private const val THUMB = "thumb"

        fun getCallingIntent(context: Context, dirPath: String, fileName: String, title: String, thumb: String) =
            Intent(context, AudioService::class.java)
                .putExtra(DIR_PATH, dirPath)
                .putExtra(FILE_NAME, fileName)
                .putExtra(TITLE, title)
                .putExtra(THUMB, thumb)
    }
}
