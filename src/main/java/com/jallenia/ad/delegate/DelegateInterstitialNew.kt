/*
 * Loads full-screen interstitials into a pool shared by every instance and shows one when asked.
 * showAd runs on the main thread: it takes a pooled ad or loads one, then sets the show listener
 * and shows the ad. The caller's three callbacks are mapped onto the SDK's show, show-failure and
 * close events. Every other listener event is left empty.
 */
package com.jallenia.ad.delegate

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.reward.RewardItem
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdListener
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback
import com.jallenia.ad.SQAdManager
import com.jallenia.ad.util.AdUtil
import com.jallenia.ad.util.LogUtil
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Interstitials (the SDK's full-screen interstitial), pooled by SQAdManager.adConfig.interstitial. */
class DelegateInterstitialNew {
    suspend fun request(activity: FragmentActivity, isPreload: Boolean): GMInterstitialFullAd? =
        pool.request(isPreload) { cont ->
            val ad = GMInterstitialFullAd(activity, SQAdManager.adConfig.interstitial.id)
            ad.loadAd(AdUtil.getAdSlotInterstitialFull(), object : GMInterstitialFullAdLoadCallback {
                // The load resumes on the load callback, so the ad enters the pool before its
                // cache callback arrives.
                override fun onInterstitialFullAdLoad() = cont.resume(ad)
                override fun onInterstitialFullCached() {}
                override fun onInterstitialFullLoadFail(adError: AdError) {
                    LogUtil.e(TAG, "load failed: $adError")
                    cont.resume(null)
                }
            })
        }

    /** [onLoaded] once an ad is at hand, [onShow] on its show, [onClose] on its close or failure, or at once without an ad. */
    fun showAd(activity: FragmentActivity, onLoaded: () -> Unit, onShow: () -> Unit, onClose: () -> Unit) {
        activity.lifecycleScope.launch(Dispatchers.Main) {
            // take's refill defaults to true, so after an ad leaves the pool, one more is
            // preloaded while the pool holds fewer than poolMax ads. Without an ad, onClose runs
            // at once and onLoaded never runs.
            val ad = pool.take(activity) { request(activity, it) } ?: return@launch onClose()
            onLoaded()
            ad.setAdInterstitialFullListener(object : GMInterstitialFullAdListener {
                override fun onInterstitialFullShow() {
                    // The eCPM report position for interstitials is "3".
                    reportEcpm(ad.showEcpm, "3")
                    onShow()
                }

                // A failed show ends like a close, so the caller's onClose is the single end
                // signal in both cases.
                override fun onInterstitialFullShowFail(adError: AdError) = onClose()
                override fun onInterstitialFullClosed() = onClose()
                override fun onInterstitialFullClick() {}
                override fun onAdOpened() {}
                override fun onAdLeftApplication() {}
                override fun onRewardVerify(rewardItem: RewardItem) {}
                override fun onSkippedVideo() {}
                override fun onVideoComplete() {}
                override fun onVideoError() {}
            })
            ad.showAd(activity)
        }
    }

    companion object {
        private const val TAG = "SQAd.interstitial"
        /**
         * The name "insert" appears in the pool's request log line, and the companion lets every
         * instance share this pool.
         */
        private val pool = AdPool<GMInterstitialFullAd>("insert") { SQAdManager.adConfig.interstitial }
    }
}
