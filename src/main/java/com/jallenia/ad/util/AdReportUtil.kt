/*
 * Sends the ad module's reports without blocking the caller. Activation and reactivation are
 * suspend calls that the caller awaits. The plan request and each ad's eCPM report are launched on
 * an IO scope: its supervisor job keeps one failed report from cancelling the others, and its
 * handler logs the failure. reportAdData updates the stored running and daily eCPM totals before
 * it launches anything.
 */
package com.jallenia.ad.util

import com.jallenia.ad.SQAdManager
import com.jallenia.ad.net.AdApiService
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object AdReportUtil {
    private val scope = CoroutineScope(
        SupervisorJob() + Dispatchers.IO + CoroutineExceptionHandler { _, t -> LogUtil.e("report failed: $t") }
    )

    /**
     * This is a getter, so each read calls createAdApiService again instead of keeping one
     * service.
     */
    val api: AdApiService get() = createAdApiService()

    suspend fun reportActivate() = sendActivateReport()

    suspend fun reportReActivate() = sendReActivateReport()

    fun requestReportPlan() {
        scope.launch { requestReportPlanData() }
    }

    /** Keeps the running total and today's eCPM ("cpm_<date>"), reports them, then the key behaviour once the total reaches the plan's target. */
    fun reportAdData(adn: String, pos: String, curCpm: Int, totalCpm: Int) {
        val dayKey = "cpm_" + TimeUtil.getLocalData()
        MMKVUtil.save("totalCpm", totalCpm)
        // Adds this ad's eCPM to today's total, and a day with no entry starts at 0. For example,
        // a first ad of 100 stores 100 under today's key, and a second of 50 makes it 150.
        MMKVUtil.save(dayKey, MMKVUtil.get(dayKey, 0) as Int + curCpm)
        val map = hashMapOf(
            "projectId" to SQAdManager.adConfig.projectId,
            "packageName" to SQAdManager.app.packageName,
            "oaid" to MMKVUtil.get("oaid") as String,
            "adn" to adn,
            "pos" to pos,
            "curCpm" to curCpm.toString(),
            "totalCpm" to totalCpm.toString(),
        )
        scope.launch {
            sendAdDataReport(map)
            // No stored target (no plan yet): no key-behaviour report.
            if (totalCpm >= MMKVUtil.get("cpmComplete", Int.MAX_VALUE) as Int) {
                // Plan 4 sends the plan report with the stored cvrPlanId, which is 0 when none is
                // stored. Any other plan sends the plain key-behaviour report.
                if (MMKVUtil.get("reportPlan", -1) == 4) sendHiQPlanReport(MMKVUtil.get("cvrPlanId", 0) as Int)
                else sendHiQReport()
            }
        }
    }
}
