package com.jallenia.ad.util

import android.content.Context
import com.jallenia.ad.SQAdManager

/** Keeps its MMKV name but stores in SharedPreferences (MMKV's native library does not load on the JVM). */
object MMKVUtil {
    private val prefs get() = SQAdManager.app.getSharedPreferences("sq_ad", Context.MODE_PRIVATE)

    fun get(key: String, default: Any = ""): Any = prefs.all[key] ?: default

    fun save(key: String, value: Any) {
        val e = prefs.edit()
        when (value) {
            is Int -> e.putInt(key, value)
            is Long -> e.putLong(key, value)
            is Float -> e.putFloat(key, value)
            is Boolean -> e.putBoolean(key, value)
            is String -> e.putString(key, value)
            else -> throw IllegalArgumentException("can't store ${value.javaClass} under $key")
        }
        e.apply()
    }
}
