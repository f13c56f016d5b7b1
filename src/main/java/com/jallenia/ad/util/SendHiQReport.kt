/*
 * Sends event 25 like sendHiQPlanReport, but without a cvrPlanId, and closes the event on any 200
 * answer with no needReport check.
 */
package com.jallenia.ad.util

import com.jallenia.ad.SQAdManager

suspend fun sendHiQReport() {
    val accessCpmReport = MMKVUtil.get("accessCpmReport") as String
    if (accessCpmReport != "") {
        return
    }
    LogUtil.e("xcy-reportEvent-key")
    val map = hashMapOf<String, String>().apply {
        put("projectId", SQAdManager.adConfig.projectId)
        put("eventType", "25")
        put("oaid", MMKVUtil.get("oaid") as String)
        put("imei", MMKVUtil.get("imei") as String)
        put("androidId", AdUtil.getAndroidId())
        put("packageName", SQAdManager.app.packageName)
    }
    // Exceptions from the request are dropped, leaving the flag empty so a later call retries.
    runCatching {
        // Saved only when reportBehavior answers 200.
        if (AdReportUtil.api.reportBehavior(map).code == 200) {
            MMKVUtil.save("accessCpmReport", "reported")
        }
    }
}
