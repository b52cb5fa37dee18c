/*
 * Keeps typed reads and writes on one private preferences file named "parttime". Each call looks
 * the file up again by name. Each write is committed with apply, so a read right after a put sees
 * the new value. getString gives back the caller's default when the key is missing or holds null.
 */
package com.fennolia.parttime.util

import android.content.Context
import android.content.SharedPreferences

/**
 * All of the app's preferences, in one file.
 */
object PrefUtils {
    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("parttime", Context.MODE_PRIVATE)

    fun getString(context: Context, key: String, default: String): String =
        prefs(context).getString(key, default) ?: default

    fun getLong(context: Context, key: String, default: Long) = prefs(context).getLong(key, default)

    fun getBoolean(context: Context, key: String, default: Boolean) = prefs(context).getBoolean(key, default)

    fun putString(context: Context, key: String, value: String) = prefs(context).edit().putString(key, value).apply()

    fun putLong(context: Context, key: String, value: Long) = prefs(context).edit().putLong(key, value).apply()

    fun putBoolean(context: Context, key: String, value: Boolean) = prefs(context).edit().putBoolean(key, value).apply()

    fun remove(context: Context, key: String) = prefs(context).edit().remove(key).apply()
}
