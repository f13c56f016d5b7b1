/*
 * Singleton factory creating a new Handler on the main thread's Looper per call.
 */
package com.jallenia.ad

import android.os.Handler
import android.os.Looper

internal object HandlerProvider: () -> Handler {
    override fun invoke(): Handler {
        return Handler(Looper.getMainLooper())
    }
}
