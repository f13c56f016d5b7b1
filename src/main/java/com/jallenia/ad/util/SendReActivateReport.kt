package com.jallenia.ad.util

import com.jallenia.ad.SQAdManager

suspend fun sendReActivateReport() {
    // Sends only on the date saved as reActivateReportDate after activation.
    if (TimeUtil.getLocalData() != MMKVUtil.get("reActivateReportDate", "")) {
        return
    }
    if (MMKVUtil.get("reActivateReport", "") == "1") {
        return
    }
    LogUtil.e("xcy-reportEvent-reactivate")

    val map = hashMapOf<String, String>().apply {
        put("eventType", "6")
        put("oaid", MMKVUtil.get("oaid") as String)
        put("packageName", SQAdManager.app.packageName)
        put("projectId", SQAdManager.adConfig.projectId)
    }
    runCatching {
        AdReportUtil.api.reportBehavior(map)
    }.onSuccess {
        // Set only on a 200 answer, so a failure is retried by later calls on that same day.
        if (it.code == 200) MMKVUtil.save("reActivateReport", "1")
    }
}
