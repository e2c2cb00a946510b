/*
 * Shared preference keys and a fixed Unix timestamp.
 */
package com.pritatra.baotang

object Const {
    const val APP_PREFERENCE = "com.dalravik.sonlaaudioguide"
    const val PAUSE_MUSIC = "pausemusic"
    const val SAVE_TIME = "savetime"
    const val SAVE_NAME = "savename"
    /**
     * Counted in seconds and set once, when Const is first loaded.
     */
    val unixTime = System.currentTimeMillis() / 1000L
}
