/*
 * Thin wrappers over android.util.Log; the one-argument e logs under the shared tag.
 */
package com.jallenia.ad.util

import android.util.Log

object LogUtil {
    private const val TAG = "SQAd"

    fun e(msg: String) = e(TAG, msg)
    fun e(tag: String, msg: String) { Log.e(tag, msg) }
    fun i(tag: String, msg: String) { Log.i(tag, msg) }
    fun d(tag: String, msg: String) { Log.d(tag, msg) }
    fun w(tag: String, msg: String) { Log.w(tag, msg) }
}
