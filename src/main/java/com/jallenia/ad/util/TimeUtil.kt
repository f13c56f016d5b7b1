package com.jallenia.ad.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object TimeUtil {
    /** The local date [days] from today, as yyyy-MM-dd. */
    fun getLocalData(days: Int = 0): String {
        val c = Calendar.getInstance().apply { add(Calendar.DATE, days) }
        return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.time)
    }

    fun getTomorrowLocalData() = getLocalData(1)
}
