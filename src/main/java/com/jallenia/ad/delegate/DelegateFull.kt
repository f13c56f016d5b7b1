/*
 * Each request builds a new GMFullVideoAd on the given activity. It hands that ad to the shared
 * pool's load once the SDK reports it loaded. The pool lives in the companion, so every
 * DelegateFull shares it.
 */
package com.jallenia.ad.delegate

import androidx.fragment.app.FragmentActivity
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAd
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAdLoadCallback
import com.jallenia.ad.SQAdManager
import com.jallenia.ad.util.AdUtil
import com.jallenia.ad.util.LogUtil
import kotlin.coroutines.resume

/** Full-screen videos, pooled by SQAdManager.adConfig.full (preloaded only). */
class DelegateFull {
    suspend fun request(activity: FragmentActivity, isPreload: Boolean): GMFullVideoAd? =
        pool.request(isPreload) { cont ->
            val ad = GMFullVideoAd(activity, SQAdManager.adConfig.full.id)
            ad.loadAd(AdUtil.getAdSlotFullVideo(), object : GMFullVideoAdLoadCallback {
                // The load resumes on the load callback, not the cached one, so a pooled ad may
                // not have its video cached yet.
                override fun onFullVideoAdLoad() = cont.resume(ad)
                override fun onFullVideoCached() {}
                override fun onFullVideoLoadFail(adError: AdError) {
                    LogUtil.e(TAG, "load failed: $adError")
                    // Resuming with null ends the pool's wait without adding anything.
                    cont.resume(null)
                }
            })
        }

    companion object {
        private const val TAG = "SQAd.full"
        private val pool = AdPool<GMFullVideoAd>("full") { SQAdManager.adConfig.full }
    }
}
