package com.jallenia.ad.util

import android.widget.Toast
import com.jallenia.ad.HandlerProvider
import com.jallenia.ad.SQAdManager

object ToastUtil {
    /** Shows [text] in a short toast, on the main thread. */
    @JvmStatic
    fun show(text: String) {
        HandlerProvider().post { Toast.makeText(SQAdManager.app, text, Toast.LENGTH_SHORT).show() }
    }
}
