/*
 * Loads native express feed ads into a pool shared by every DelegateFeed and renders one into a
 * given container. show runs on the main thread and takes an ad from the pool. When the pool is
 * empty it loads one through request. It then sets the render and show listener before calling
 * render. The container receives the view only when rendering succeeds. The eCPM report is sent
 * only when the SDK reports the show.
 */
package com.jallenia.ad.delegate

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdLoadCallback
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeExpressAdListener
import com.bytedance.msdk.api.v2.ad.nativeAd.GMUnifiedNativeAd
import com.jallenia.ad.SQAdManager
import com.jallenia.ad.listener.FeedAdListener
import com.jallenia.ad.util.AdUtil
import com.jallenia.ad.util.LogUtil
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Feed (native express) ads, pooled by SQAdManager.adConfig.feed and rendered into a container. */
class DelegateFeed(private val activity: FragmentActivity) {
    /**
     * The listener's limit and request-number callbacks go to the pool. The load resumes with the
     * first ad of the batch, or with null when the batch is empty or the load fails. A null leaves
     * the pool unchanged.
     */
    suspend fun request(isPreload: Boolean, listener: FeedAdListener? = null): GMNativeAd? =
        pool.request(isPreload, { listener?.onRequestExceedLimit(it) }, { listener?.onBeforeAdRequest(it) }) { cont ->
            GMUnifiedNativeAd(activity, SQAdManager.adConfig.feed.id).loadAd(
                AdUtil.getAdSlotNative(activity),
                object : GMNativeAdLoadCallback {
                    override fun onAdLoaded(ads: List<GMNativeAd>) = cont.resume(ads.firstOrNull())
                    override fun onAdLoadedFail(adError: AdError) {
                        LogUtil.e(TAG, "load failed: $adError")
                        cont.resume(null)
                    }
                })
        }

    /**
     * Renders a feed ad into [container], telling [listener]. [reportPos]: the position in its eCPM
     * report ("" = "5"); [preloadNext]: preload the next ad once this one leaves the pool;
     * [clearContainer]: remove the container's views before the ad's view goes in.
     */
    fun show(container: ViewGroup, listener: FeedAdListener, reportPos: String, preloadNext: Boolean, clearContainer: Boolean) {
        activity.lifecycleScope.launch(Dispatchers.Main) {
            // preloadNext becomes take's refill flag. onAdPeekFromPool fires only when an ad was
            // already pooled. A null result, when ads are off, the limit is reached or the load
            // fails, ends in onAdLoadedFail.
            val ad = pool.take(activity, preloadNext, listener::onAdPeekFromPool) { request(it, listener) }
                ?: return@launch listener.onAdLoadedFail()
            listener.onSingleLoaded(ad)
            ad.setNativeAdListener(object : GMNativeExpressAdListener {
                override fun onRenderSuccess(view: View) {
                    // With clearContainer false, the view is added next to whatever the container
                    // already holds.
                    if (clearContainer) container.removeAllViews()
                    container.addView(view)
                    listener.onRenderSuccess(view)
                }

                override fun onAdShow() {
                    // An empty reportPos is reported as "5", so "" gives "5" while "2" stays "2".
                    reportEcpm(ad.showEcpm, reportPos.ifEmpty { "5" })
                    listener.onAdShow()
                }
            })
            ad.render()
        }
    }

    companion object {
        private const val TAG = "SQAd.feed"
        /**
         * Kept in the companion, so every DelegateFeed shares one queue and one request counter.
         * The lambda reads adConfig at each use, so SQAdManager.init must have run first.
         */
        private val pool = AdPool<GMNativeAd>("feed") { SQAdManager.adConfig.feed }
    }
}
