/*
 * Sends event 25 with device identifiers and a cvrPlanId, unless accessCpmReport is already set. A
 * needReport answer refreshes the stored cpmComplete and cvrPlanId and keeps the event open for
 * later calls. Any other 200 answer sets the flag, which stops further sends from both this
 * function and sendHiQReport.
 */
package com.jallenia.ad.util

import com.jallenia.ad.SQAdManager

suspend fun sendHiQPlanReport(cvrPlanId: Int) {
    // Any non-empty value closes the event, and both senders write "reported".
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
        put("cvrPlanId", cvrPlanId.toString())
    }
    runCatching {
        AdReportUtil.api.reportBehavior(map)
    }.onSuccess {
        // A non-200 answer saves nothing, so a later call reports again.
        if (it.code != 200) return@onSuccess
        val planData = it.data!!
        val needReport = planData.needReport
        if (needReport) {
            val cpmComplete = planData.cpmComplete
            // This shadows the parameter, so the stored cvrPlanId is the server's value.
            val cvrPlanId = planData.cvrPlanId
            LogUtil.e("xcy-planData-reportPlan:4,cpmComplete:$cpmComplete,cvrPlanId:$cvrPlanId")
            MMKVUtil.save("cpmComplete", cpmComplete)
            MMKVUtil.save("cvrPlanId", cvrPlanId)
        } else {
            MMKVUtil.save("accessCpmReport", "reported")
            LogUtil.e("xcy-planData-reportPlan-end")
        }
    }
}
