/*
 * Each save opens the private preferences file Const.APP_PREFERENCE and writes one key with apply.
 * apply updates memory at once and writes to disk in the background.
 */
package com.pritatra.baotang.utils

import android.content.Context
import android.content.SharedPreferences
import com.pritatra.baotang.Const

/**
 * Writes into the app's preferences file, Const.APP_PREFERENCE.
 */
object PrefUtil {
    private fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences(Const.APP_PREFERENCE, Context.MODE_PRIVATE)

    fun saveBoolean(context: Context, key: String, value: Boolean) {
        preferences(context).edit().putBoolean(key, value).apply()
    }

    fun saveString(context: Context, key: String, value: String) {
        preferences(context).edit().putString(key, value).apply()
    }
}
