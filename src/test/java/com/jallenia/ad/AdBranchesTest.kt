/*
 * Exercises the ad module's branches through script messages and the mock report server. It covers
 * the ad switch and a failed switch request, and which activation reports a plan or a channel
 * sends. It also covers the reward pool's refill and request limit, reward closing without
 * verification, splash retries after load errors and timeouts, server error answers, and the
 * cvrPlanId carried under plan 4. idleAt runs queued main-looper work without moving the clock,
 * which separates a retry that waits for time from one that runs at once.
 */
package com.jallenia.ad

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener
import com.jallenia.ad.delegate.DelegateRewardVideo
import com.jallenia.ad.delegate.DelegateSplash
import com.jallenia.ad.listener.RewardedAdListener
import com.jallenia.ad.util.sendHiQPlanReport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AdBranchesTest : AdTestBase() {
    private fun adStatus(): Boolean {
        send("GetAdStatus", "{}")
        return JSONObject(sent("GetAdStatus").last()).getBoolean("isShowAd")
    }

    @Test
    fun switchOffMeansNoAds() {
        answers["ad/switch"] = """{"code":200,"data":{"isShowAd":"0"}}"""
        adsOn()
        assertEquals(false, adStatus())
        send("ShowRewardVideoAD", "{}")
        until { events("ShowRewardVideoAD").isNotEmpty() }
        assertEquals(listOf("onAdError"), events("ShowRewardVideoAD"))
    }

    @Test
    fun failedSwitchRequestTurnsAdsOn() {
        server.dispatcher = object : Dispatcher() {
            // Every request, the switch included, gets HTTP 500, and ads are still expected to be
            // on.
            override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(500)
        }
        doInit()
        until { GMMediationAdSdk.configLoadSuccess() }
        assertEquals(true, adStatus())
    }

    @Test
    fun plan3SendsReactivationOnly() {
        plan(3)
        sq.edit().putString("reActivateReportDate", today).commit()
        doInit()
        until { behavior(6).isNotEmpty() }
        // Under plan 3, with today's reactivation date stored, only the eventType 6 report is
        // expected, and the plan is requested once.
        assertTrue(behavior(0).isEmpty() && reports("ad/reportPlan").size == 1)
    }

    @Test
    fun phoneChannelsSendBothReportsWithoutPlan() {
        // The eventType 0 report is answered with a body that is not JSON.
        answers["ad/behavior.0"] = "failed"
        for (channel in listOf("001", "002", "003", "004")) {
            // Each round clears the stored state and the recorded reports, then restarts with the
            // next channel setting.
            sq.edit().clear().putString("reActivateReportDate", today).commit()
            clearReports()
            startApp("channel", channel)
            until { behavior(0).isNotEmpty() && sq.contains("reActivateReport") }
            // For each of these channels, both eventType 0 and eventType 6 reports go out and no
            // plan is requested; the channel serves as the assertion message.
            assertTrue(channel, behavior(6).isNotEmpty() && reports("ad/reportPlan").isEmpty())
        }
    }

    @Test
    fun rewardPoolRefillsAfterPopAndRefusesPastReqMax() {
        adsOn()
        send("ShowRewardVideoAD", "{}")
        until { events("ShowRewardVideoAD").size == 2 }
        assertEquals(listOf("onAdShow", "onReward"), events("ShowRewardVideoAD"))
        assertTrue(DelegateRewardVideo.sQueue.single().isReady)

        DelegateRewardVideo.sQueue.clear()
        val limits = mutableListOf<Int>()
        val listener = object : RewardedAdListener {
            override fun onRequestExceedLimit(limit: Int) { limits += limit }
        }
        // Three requests on the emptied pool give one over-limit callback, which carries 2.
        repeat(3) { activity.lifecycleScope.launch { DelegateRewardVideo().request(activity, false, listener) } }
        assertEquals(listOf(2), limits)
    }

    @Test
    fun pooledRewardAdNeitherWaitsForNorHearsTheRefill() {
        adsOn()
        send("PreloadRewardVideo", "{}")
        until { DelegateRewardVideo.sQueue.size == 1 }
        // The main looper is not run here, so the refill cannot answer while load is awaited.
        val load = GlobalScope.async(Dispatchers.IO) { DelegateRewardVideo().load(activity) }
        // load returns a non-null result within 3 s while the pool's refill is still pending.
        assertNotNull(runBlocking { withTimeoutOrNull(3000) { load.await() } })

        until { DelegateRewardVideo.sQueue.size == 1 }
        // The refill after the next show fails with 40000, yet the shown ad still gets only
        // onAdShow and onReward.
        GMMediationAdSdk.failNextLoads(40000, 1)
        send("ShowRewardVideoAD", "{}")
        until { events("ShowRewardVideoAD").size >= 2 }
        pump(1)
        assertEquals(listOf("onAdShow", "onReward"), events("ShowRewardVideoAD"))
    }

    @Test
    fun closingWithoutVerifyIsInvalid() {
        adsOn()
        // A fake ad that is always ready: its show calls onRewardedAdShow and then
        // onRewardedAdClosed, with no verify in between.
        DelegateRewardVideo.sQueue.offer(object : GMRewardAd(activity, "r") {
            var listener: GMRewardedAdListener? = null
            override fun isReady() = true
            override fun setRewardAdListener(l: GMRewardedAdListener) { listener = l }
            override fun showRewardAd(a: Activity) = listener!!.run { onRewardedAdShow(); onRewardedAdClosed() }
        })
        send("ShowRewardVideoAD", "{}")
        until { events("ShowRewardVideoAD").size == 2 }
        assertEquals(listOf("onAdShow", "onAdError"), events("ShowRewardVideoAD"))
    }

    /** Runs the main looper without moving its clock, for up to [ms] of real time or until [done]. */
    private fun idleAt(ms: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) {
            // idle runs only tasks that are already due, so delayed retries stay queued. The 5 ms
            // sleep gives other threads time to post.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun splashLoadErrorsCountOrDelay() {
        adsOn()
        // code, shows in the chain (cap 2), whether the retry waits for the clock
        for ((code, shows, delayed) in listOf(
            Triple(10003, 1, false), Triple(20005, 2, true), Triple(20005, 1, false), Triple(40000, 1, true),
        )) {
            GMMediationAdSdk.failNextLoads(code, 1)
            var n = 0
            var done = 0
            DelegateSplash(activity).showSplashAd(activity, FrameLayout(activity), { n++ }, { done++ }, 1)
            // With the clock held still, a retry that does not wait must show within 10 s, and a
            // waiting one must not show within 1 s.
            idleAt(if (delayed) 1000 else 10000) { n > 0 }
            assertEquals("$code at once", if (delayed) 0 else 1, n)
            until { n == shows && done > 0 }
            pump(10)
            // In each case the show count matches the table, and the finish callback runs once,
            // even after ten more seconds.
            assertEquals("$code shows, finishes", listOf(shows, 1), listOf(n, done))
        }
    }

    @Test
    fun splashTimeoutEndsAndLongShowMovesOnOnce() {
        adsOn()
        GMMediationAdSdk.failNextLoads(GMSplashAd.TIMEOUT_CODE, 2)
        send("ShowSplashAD", """{"isHotSplash":false}""")
        send("ShowSplashAD", """{"isHotSplash":true}""")
        assertEquals(listOf("onAdOver", "onAdOver"), events("ShowSplashAD"))

        GMSplashAd.showMillis = 7000 // past the 6 s fallback
        var n = 0
        var done = 0
        DelegateSplash(activity).showSplashAd(activity, FrameLayout(activity), { n++ }, { done++ }, 1)
        until { done > 0 }
        pump(20)
        // A show longer than the fallback gives n of 2 and done of 1, so the finish still runs
        // only once.
        assertEquals(listOf(2, 1), listOf(n, done))
    }

    @Test
    fun errorAnswersWithoutDataSaveNothingAndGoOn() {
        answers["ad/behavior.0"] = """{"code":500,"msg":"error"}"""
        answers["ad/behavior.25"] = answers["ad/behavior.0"]!!
        sq.edit().putString("reActivateReportDate", today).commit()
        doInit()
        until { behavior(6).isNotEmpty() }
        // A code-500 answer to the activation report stores no activateReport key, and start still
        // goes on to the eventType 6 report.
        assertTrue(behavior(6).isNotEmpty() && !sq.contains("activateReport"))
        // The plan report for cvrPlanId 7 meets the same error answer: it is sent once and stores
        // no accessCpmReport.
        runBlocking { sendHiQPlanReport(7) }
        assertEquals(1, behavior(25).size)
        assertFalse(sq.contains("accessCpmReport"))
    }

    @Test
    fun keyBehaviourUnderPlan4CarriesCvrPlanId() {
        plan(4)
        adsOn()
        sq.edit().putInt("totalCpm", 100).commit()
        send("ShowInterstitialAD", "{}")
        until { behavior(25).isNotEmpty() }
        // Under plan 4, an interstitial show is expected to send the eventType 25 report carrying
        // cvrPlanId=7.
        assertTrue(has(behavior(25).single(), "eventType=25", "cvrPlanId=7"))
    }
}
