/*
 * Sends the one-time activation event (eventType 0) with the oaid, package name and project ID,
 * then saves the withdrawal settings the server returns. Setting activateReport to "1" after a 200
 * answer makes later calls return at once. The saved reActivateReportDate, which is tomorrow's
 * date, is what sendReActivateReport compares with today's date.
 */
package com.jallenia.ad.util

import com.jallenia.ad.SQAdManager

suspend fun sendActivateReport() {
    // Guards against sending activation twice, because the flag is written only after the settings
    // below are saved.
    if (MMKVUtil.get("activateReport", "") == "1") {
        return
    }
    LogUtil.e("xcy-reportEvent-activate")

    val map = hashMapOf<String, String>().apply {
        put("eventType", "0")
        // Expects a String stored under oaid.
        put("oaid", MMKVUtil.get("oaid") as String)
        put("packageName", SQAdManager.app.packageName)
        put("projectId", SQAdManager.adConfig.projectId)
    }
    // Network or parsing exceptions are caught and dropped, leaving activateReport unset so a
    // later call sends again.
    runCatching {
        AdReportUtil.api.reportBehavior(map)
    }.onSuccess {
        // A non-200 answer saves nothing, so a later call reports again.
        if (it.code != 200) return@onSuccess
        val planData = it.data!!

        val adPlanId = planData.adPlanId
        val showWithdrawNeedYesterdayCpm = planData.showWithdrawNeedYesterdayCpm
        val withdrawCountDown = planData.withdrawCountDown
        val firstWithdrawCountDown = planData.firstWithdrawCountDown
        val withdrawLookVideoNum = planData.withdrawLookVideoNum
        val firstWithdrawLookVideoNum = planData.firstWithdrawLookVideoNum
        val guideWithdrawNeedTotalCpm = planData.guideWithdrawNeedTotalCpm
        val guideWithdraw = planData.guideWithdraw
        val withdrawNeedTodayCpm = planData.withdrawNeedTodayCpm
        val withdrawLayered = planData.withdrawLayered


        // Each value is stored under a key spelled like its field name.
        MMKVUtil.save("adPlanId", adPlanId)
        MMKVUtil.save("showWithdrawNeedYesterdayCpm", showWithdrawNeedYesterdayCpm)
        MMKVUtil.save("withdrawCountDown", withdrawCountDown)
        MMKVUtil.save("firstWithdrawCountDown", firstWithdrawCountDown)
        MMKVUtil.save("withdrawLookVideoNum", withdrawLookVideoNum)
        MMKVUtil.save("firstWithdrawLookVideoNum", firstWithdrawLookVideoNum)
        MMKVUtil.save("guideWithdrawNeedTotalCpm", guideWithdrawNeedTotalCpm)
        MMKVUtil.save("guideWithdraw", guideWithdraw)
        MMKVUtil.save("withdrawNeedTodayCpm", withdrawNeedTodayCpm)
        MMKVUtil.save("withdrawLayered", withdrawLayered)
        // The flag comes after the settings, so it is set only once every setting above has been
        // saved.
        MMKVUtil.save("activateReport", "1")
        // sendReActivateReport sends its event only when today's local date equals this value,
        // which means on the day after activation.
        MMKVUtil.save("reActivateReportDate", TimeUtil.getTomorrowLocalData())

        LogUtil.e("xcy-userLevel-是否开启提现分层:$withdrawLayered, 是否引导提现:$guideWithdraw, 引导提现所需cpm达标值:$guideWithdrawNeedTotalCpm, 首次提现倒计时:$firstWithdrawCountDown, 非首次提现倒计时:$withdrawCountDown, 首次提现需看几个激励视频:$firstWithdrawLookVideoNum, 非首次提现需看几个激励视频:$withdrawLookVideoNum, 提现所需今日cpm达标值:$withdrawNeedTodayCpm, 明日是否显示3毛提现的今日cpm值:$showWithdrawNeedYesterdayCpm")
    }
}
