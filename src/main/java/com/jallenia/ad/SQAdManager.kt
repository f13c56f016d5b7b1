/*
 * Holds the ad module's Application and AdConfig, which init sets. It exposes the ad switch and
 * the withdraw figures, all read from MMKV. init also starts, on the IO dispatcher, the ad-switch
 * request for the project. That request is handed a block that initializes the mediation SDK with
 * the config's app id. Every getter returns its default before init.
 */
package com.jallenia.ad

import android.app.Application
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.jallenia.ad.config.AdConfig
import com.jallenia.ad.util.MMKVUtil
import com.jallenia.ad.util.TimeUtil
import com.jallenia.ad.util.requestAdSwitch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object SQAdManager {
    lateinit var app: Application
    lateinit var adConfig: AdConfig
    var appAttachTime = 0L

    /** The stored ad switch; false until it is known. */
    val isShowAd: Boolean get() = stored("ad_switch", false)

    // Withdraw figures: thresholds come from the activation report, eCPMs from AdReportUtil.
    val accessGuideWithdraw: Boolean
        get() = stored("guideWithdraw", false) && stored("totalCpm", 0) >= stored("guideWithdrawNeedTotalCpm", Int.MAX_VALUE)
    /**
     * Compares yesterday's stored eCPM with its threshold. For example, a stored 120 against a
     * threshold of 100 gives true. With no threshold stored, Int.MAX_VALUE keeps the result false.
     */
    val accessShowDailyWithdraw: Boolean
        get() = stored("cpm_" + TimeUtil.getLocalData(-1), 0) >= stored("showWithdrawNeedYesterdayCpm", Int.MAX_VALUE)
    /**
     * The same test for today's key, against withdrawNeedTodayCpm.
     */
    val accessDailyWithdraw: Boolean
        get() = stored("cpm_" + TimeUtil.getLocalData(), 0) >= stored("withdrawNeedTodayCpm", Int.MAX_VALUE)
    val accessWithdrawLayered: Boolean get() = stored("withdrawLayered", false)
    val firstWithdrawVideoCounts: Int get() = stored("firstWithdrawLookVideoNum", 0)
    val dailyWithdrawVideoCounts: Int get() = stored("withdrawLookVideoNum", 0)
    val firstWithdrawVideoTimeGap: Int get() = stored("firstWithdrawCountDown", 0)
    val dailyWithdrawVideoTimeGap: Int get() = stored("withdrawCountDown", 0)

    fun init(app: Application, adConfig: AdConfig) {
        this.app = app
        this.adConfig = adConfig
        CoroutineScope(Dispatchers.IO).launch {
            // GMMediationAdSdk.initialize runs only if and when requestAdSwitch invokes this
            // block.
            requestAdSwitch(adConfig.projectId) { GMMediationAdSdk.initialize(app, adConfig.appId) }
        }
    }

    // Before init nothing can be read, so the default answers.
    @Suppress("UNCHECKED_CAST")
    private fun <T : Any> stored(key: String, default: T): T =
        if (::app.isInitialized) MMKVUtil.get(key, default) as T else default
}
