/*
 * Forwards the given map to the CPM report endpoint and ignores both the answer and any failure.
 */
package com.jallenia.ad.util

suspend fun sendAdDataReport(map: HashMap<String, String>) {
    runCatching {
        AdReportUtil.api.cpmReport(map)
    }
}
