/*
 * Tests the ad module by sending game events and checking what is sent back per event, which
 * reports reach the server and what the sq preferences hold. Each test starts the module with
 * doInit or adsOn first, and entries put in answers replace the default server replies for that
 * test only.
 */
package com.jallenia.ad

import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.jallenia.ad.delegate.DelegateFull
import com.jallenia.ad.delegate.DelegateInterstitialNew
import com.jallenia.ad.delegate.DelegateRewardVideo
import com.jallenia.ad.util.TimeUtil
import com.jallenia.xiaoxiaole.R
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AdJobsTest : AdTestBase() {
    @Test
    fun doInitAsksSwitchAndStartsSdk() {
        // GetAdStatus is asked once before doInit and once after the SDK config loads, so isShowAd
        // is expected to be false, then true.
        send("GetAdStatus", "{}")
        doInit()
        until { GMMediationAdSdk.configLoadSuccess() }
        send("GetAdStatus", "{}")
        assertEquals(listOf(false, true), sent("GetAdStatus").map { JSONObject(it).getBoolean("isShowAd") })
        assertTrue(has(reports("ad/switch").single(), "projectId=1001"))
    }

    @Test
    fun planActivationOnceAndReactivationOnItsDate() {
        // The withdrawLookVideoNum of 5 expected in the preferences below comes from this answer.
        answers["ad/behavior.0"] = """{"code":200,"data":{"withdrawLookVideoNum":5}}"""
        adsOn()
        val oaid = sq.getString("oaid", "")!!
        assertTrue(oaid.isNotEmpty() && has(behavior(0).single(), "oaid=$oaid", "projectId=1001"))
        assertEquals(listOf(1, 150, 7, 5), listOf("reportPlan", "cpmComplete", "cvrPlanId", "withdrawLookVideoNum").map { sq.getInt(it, 0) })
        assertEquals(TimeUtil.getTomorrowLocalData(), sq.getString("reActivateReportDate", ""))
        assertTrue(behavior(6).isEmpty())

        // With the reactivation date moved to today, a restart must bring the type 6 report, while
        // the type 0 and reportPlan reports each stay at one.
        sq.edit().putString("reActivateReportDate", today).commit()
        startApp()
        until { behavior(6).isNotEmpty() }
        assertEquals(1, behavior(0).size)
        assertEquals(1, reports("ad/reportPlan").size)
    }

    @Test
    fun rewardVideoReportsEcpmThenKeyBehaviourPastTarget() {
        adsOn()
        // From a stored total of 100, the stub's eCPM of "100.50" is expected to be reported as
        // curCpm=100 and to raise totalCpm to 200.
        sq.edit().putInt("totalCpm", 100).commit()
        send("ShowRewardVideoAD", "{}")
        until { behavior(25).isNotEmpty() }
        // The stub fires show, reward verify, video complete and closed, and the game is expected
        // to hear only onAdShow and onReward.
        assertEquals(listOf("onAdShow", "onReward"), events("ShowRewardVideoAD"))
        assertTrue(has(reports("ad/cpm").single(), "pos=2", "curCpm=100", "totalCpm=200"))
        assertFalse("cvrPlanId" in behavior(25).single())
    }

    @Test
    fun interstitialShowsAndReportsEcpm() {
        adsOn()
        send("ShowInterstitialAD", "{}")
        until { reports("ad/cpm").isNotEmpty() }
        assertEquals(listOf("onAdLoaded", "onAdShow", "onAdOver"), events("ShowInterstitialAD"))
        // With no stored total, one show at eCPM 100 gives totalCpm=100.
        assertTrue(has(reports("ad/cpm")[0], "pos=3", "curCpm=100", "totalCpm=100"))
    }

    @Test
    fun coldSplashChainShowsUpToCapThenOver() {
        adsOn()
        // The child count is taken before the splash so the test can check that each view the
        // splash adds is removed again.
        val root = activity.surfaceView.parent as ViewGroup
        val views = root.childCount
        send("ShowSplashAD", """{"isHotSplash":false}""")
        // A cold splash is expected to show two ads, each with its own pos=1 eCPM report, before a
        // single onAdOver.
        until { "onAdOver" in events("ShowSplashAD") && reports("ad/cpm").size == 2 }
        pump(10)
        assertEquals(listOf("onAdShow", "onAdShow", "onAdOver"), events("ShowSplashAD"))
        assertEquals(views, root.childCount)
        assertTrue(reports("ad/cpm").all { has(it, "pos=1") })
    }

    @Test
    fun hotSplashShowsOneAdThenFinishes() {
        adsOn()
        val root = activity.surfaceView.parent as ViewGroup
        val views = root.childCount
        send("ShowSplashAD", """{"isHotSplash":true}""")
        until { "onAdOver" in events("ShowSplashAD") && reports("ad/cpm").isNotEmpty() }
        pump(10)
        assertEquals(listOf("onAdShow", "onAdOver"), events("ShowSplashAD"))
        assertEquals(views, root.childCount)
        // reSplash is read with a true default, so this assertion passes only if false was stored.
        assertFalse(sq.getBoolean("reSplash", true))
        assertTrue(has(reports("ad/cpm").single(), "pos=-1"))
    }

    @Test
    fun feedShowsVisibleAndIsRemoved() {
        adsOn()
        send("ShowFeedExpressAD", """{"topMargin":10}""")
        until { events("ShowFeedExpressAD").size == 2 && reports("ad/cpm").isNotEmpty() }
        assertEquals(listOf("onRenderSuccess", "onAdShow"), events("ShowFeedExpressAD"))
        val feed = activity.findViewById<ViewGroup>(R.id.o3)!!
        // The stub native ad renders one placeholder view, hence exactly one child; removing the
        // feed takes the container out of the view tree.
        assertTrue(feed.isShown && feed.childCount == 1)
        assertTrue(has(reports("ad/cpm")[0], "pos=5"))
        send("RemoveFeedExpressAD", "{}")
        assertNull(activity.findViewById(R.id.o3))
    }

    @Test
    fun preloadsFillThePools() {
        adsOn()
        for ((event, take) in listOf(
            "PreloadRewardVideo" to suspend { DelegateRewardVideo().request(activity, false) },
            "PreloadInsertVideo" to suspend { DelegateInterstitialNew().request(activity, false) },
            "PreloadFullVideo" to suspend { DelegateFull().request(activity, false) },
        )) {
            send(event, "{}")
            // failNextLoads takes the code first, so the next nine loads fail with code 40000 and
            // the non-null result is expected to come from the pool the preload filled; the
            // failures are cleared again before the next event.
            GMMediationAdSdk.failNextLoads(40000, 9)
            var got: Any? = null
            activity.lifecycleScope.launch { got = take() }
            pump(1)
            assertNotNull(event, got)
            GMMediationAdSdk.failNextLoads(0, 0)
        }
    }

    @Test
    fun sdkConfigFromStoredFiguresAndEcpm() {
        answers["ad/behavior.0"] = """{"code":200,"data":{"guideWithdraw":true,"guideWithdrawNeedTotalCpm":100,
            "showWithdrawNeedYesterdayCpm":0,"withdrawNeedTodayCpm":101,"withdrawLayered":true,"firstWithdrawLookVideoNum":3,
            "withdrawLookVideoNum":4,"firstWithdrawCountDown":5,"withdrawCountDown":6}}"""
        adsOn()
        // The interstitial brings the eCPM to 100, one below withdrawNeedTodayCpm of 101, so
        // isFitDailyWithdraw is expected false; the other expected fields mirror the answer's
        // counts 3 and 4 and gaps 5 and 6.
        send("ShowInterstitialAD", "{}")
        until { reports("ad/cpm").isNotEmpty() }
        send("GetSQSdkConfig", "{}")
        assertEquals(
            """{"isGuideWithdraw":true,"isShowDailyWithdraw":true,"firstWithdrawVideoCount":3,"firstWithdrawVideoTimeGap":5,""" +
                """"dailyWithdrawVideoCount":4,"dailyWithdrawVideoTimeGap":6,"isFitDailyWithdraw":false,"isUserClassify":true}""",
            sent("GetSQSdkConfig").single(),
        )
    }
}
