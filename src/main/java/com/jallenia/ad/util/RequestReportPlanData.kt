/*
 * Sends the activation-related reports once an oaid is stored, choosing the reports by channel or
 * by report plan. Four fixed channels always send both reports. Other channels use a cached
 * reportPlan, or fetch the plan from the server and cache it with its CPM settings. Plan 3 sends
 * only the reactivate report.
 */
package com.jallenia.ad.util

import com.jallenia.ad.SQAdManager

suspend fun requestReportPlanData() {
    // An empty stored oaid stops the whole flow, before any plan is read or fetched.
    if ("" == MMKVUtil.get("oaid", "")) {
        return
    }

    val channel = SQAdManager.adConfig.channel
    // Each of these four channels takes the same path: both reports, with no plan lookup and
    // nothing stored.
    if (channel == "001") {
        AdReportUtil.reportActivate()
        AdReportUtil.reportReActivate()
        return
    } else if (channel == "002") {
        AdReportUtil.reportActivate()
        AdReportUtil.reportReActivate()
        return
    } else if (channel == "003") {
        AdReportUtil.reportActivate()
        AdReportUtil.reportReActivate()
        return
    } else if (channel == "004") {
        AdReportUtil.reportActivate()
        AdReportUtil.reportReActivate()
        return
    }

    // -1 marks that no plan is cached, and a cached plan skips the network request; for example, a
    // stored 3 runs only reportReActivate, while a stored 1 runs both.
    val reportPlan = MMKVUtil.get("reportPlan", -1) as Int
    if (reportPlan != -1) {
        if (reportPlan == 3) {
            AdReportUtil.reportReActivate()
        } else {
            AdReportUtil.reportActivate()
            AdReportUtil.reportReActivate()
        }
        return
    }

    runCatching {
        val map = hashMapOf<String, String>()
        map["projectId"] = SQAdManager.adConfig.projectId
        AdReportUtil.api.getReportPlan(map)
    }.onSuccess {
        // A non-200 answer or a failed request stores no plan, so the next call fetches again.
        if (it.code == 200) {
            val planData = it.data!!
            val reportPlan = planData.reportPlan
            val cpmComplete = planData.cpmComplete
            val videoCpmComplete1 = planData.videoCpmComplete1
            val videoCpmComplete2 = planData.videoCpmComplete2
            val videoCpmComplete3 = planData.videoCpmComplete3
            val cvrPlanId = planData.cvrPlanId
            LogUtil.e("xcy-planData-reportPlan:$reportPlan,cpmComplete:$cpmComplete,cvrPlanId:$cvrPlanId")
            // Caching reportPlan sends later calls down the cached-plan branch above instead of
            // requesting again.
            MMKVUtil.save("reportPlan", reportPlan)
            MMKVUtil.save("cpmComplete", cpmComplete)
            MMKVUtil.save("videoCpmComplete1", videoCpmComplete1)
            MMKVUtil.save("videoCpmComplete2", videoCpmComplete2)
            MMKVUtil.save("videoCpmComplete3", videoCpmComplete3)
            MMKVUtil.save("cvrPlanId", cvrPlanId)

            // Same rule as the cached branch, so the first and later calls pick the same reports.
            if (reportPlan == 3) {
                AdReportUtil.reportReActivate()
            } else {
                AdReportUtil.reportActivate()
                AdReportUtil.reportReActivate()
            }
        }
    }
}
