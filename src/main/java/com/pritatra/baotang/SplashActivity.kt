/*
 * Shows a splash screen that resets the pause flag, then moves on to MainActivity either when the
 * user taps the icon or after three seconds.
 */
package com.pritatra.baotang

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.ImageView
import com.pritatra.baotang.ui.base.BaseActivity
import com.pritatra.baotang.utils.PrefUtil

class SplashActivity : BaseActivity() {
    private var runnable: Runnable? = null
    private var handler: Handler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Each launch starts with PAUSE_MUSIC stored as false.
        PrefUtil.saveBoolean(this, Const.PAUSE_MUSIC, false)

        findViewById<ImageView>(R.id.ivSelectLanguage).setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }

        handler = Handler()
        runnable = Runnable {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
            runnable?.apply {
                handler?.postDelayed(this, 3000)
            }
        }.also {
            handler?.postDelayed(it, 3000)
        }
    }

    /**
     * Removing the pending runnable stops a delayed start of MainActivity after this activity is
     * gone, for example after the user has already tapped through.
     */
    override fun onDestroy() {
        super.onDestroy()
        runnable?.apply {
            handler?.removeCallbacks(this)
        }
    }
}
