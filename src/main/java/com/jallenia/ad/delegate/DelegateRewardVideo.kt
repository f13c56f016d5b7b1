/*
 * Loads, pools and shows rewarded video ads through the mediation SDK, and reports each shown ad's
 * eCPM. The public showRewardAd turns listener events into onShow, inValid and onReward callbacks.
 * It hands a wrapped listener to load, which takes the pool head or, when the pool is empty, calls
 * request to fetch one. Whichever ad load returns is removed from the pool and bound to that
 * listener, and a background preload refills the pool when it drops below poolMax. The pool and
 * the in-flight request counter live in the companion object, so every instance shares them.
 */
package com.jallenia.ad.delegate

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.reward.RewardItem
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback
import com.jallenia.ad.SQAdManager
import com.jallenia.ad.listener.RewardedAdListener
import com.jallenia.ad.util.AdReportUtil
import com.jallenia.ad.util.AdUtil
import com.jallenia.ad.util.LogUtil
import com.jallenia.ad.util.MMKVUtil
import com.jallenia.ad.util.ToastUtil
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DelegateRewardVideo {
    /**
     * Main-thread handler used to delay showing a loaded ad; it is created on first use.
     */
    private val mHandler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * Both limits are read from SQAdManager.adConfig on every access, so a config change applies
     * to the next request without recreating this object.
     */
    val poolMax get() = SQAdManager.adConfig.reward.poolMax
    val reqMax get() = SQAdManager.adConfig.reward.reqMax

    /**
     * Wraps the listener by delegation, so every event passes through unchanged, except that a
     * show first reports the ad's network and eCPM.
     */
    private fun reportableBind(ad: GMRewardAd, listener: RewardedAdListener) {
        ad.setRewardAdListener(object : RewardedAdListener by listener {
            override fun onRewardedAdShow() {
                ad.showEcpm?.let {
                    val adn = it.adNetworkPlatformId
                    // The eCPM goes through Float and is truncated toward zero. For example, 350.9
                    // becomes 350, and with 1000 stored under totalCpm the report carries 350 and
                    // 1350.
                    val curCpm = it.preEcpm.toFloat().toInt()
                    val storedTotalCpm = MMKVUtil.get("totalCpm", 0) as Int
                    val totalCpm = curCpm + storedTotalCpm
                    AdReportUtil.reportAdData(adn.toString(), "2", curCpm, totalCpm)
                }
                listener.onRewardedAdShow()
            }
        })
    }


    /**
     * Callers pass the head they just peeked or got back from request, because poll removes the
     * pool head whatever ad is passed in; only then is the reporting listener attached.
     */
    private suspend fun tryPopAndPreloadNext(
        activity: FragmentActivity,
        ad: GMRewardAd,
        listener: RewardedAdListener?
    ) {
        sQueue.poll()
        listener?.let { reportableBind(ad, it) }
        // Refill happens after the poll, so an emptied pool triggers a preload. request returns
        // early while any ad is pooled, so at most one preload runs per call. The preload runs on
        // its own without the caller's listener: the ad handed out is not kept waiting for it,
        // and its failure is not the caller's.
        if (sQueue.size < poolMax) {
            activity.lifecycleScope.launch { request(activity, true) }
        }
    }

    /**
     * Returns an ad ready to show, or null when ads are off, the SDK config is not loaded, or a
     * fetch fails or is refused. It runs on Dispatchers.IO, and the returned ad is already out of
     * the pool.
     */
    suspend fun load(
        activity: FragmentActivity,
        listener: RewardedAdListener? = null
    ): GMRewardAd? {
        return withContext(Dispatchers.IO) {
            // An empty reward slot id counts as ads being off. Both failures report onManuVerify
            // so the caller can fall back.
            val isShowAd = SQAdManager.isShowAd && SQAdManager.adConfig.reward.id.isNotEmpty()
            val cfgLoaded = GMMediationAdSdk.configLoadSuccess()
            if (!isShowAd || !cfgLoaded) {
                LogUtil.e(TAG, "load failed isShowAd?$isShowAd,cfgLoaded?$cfgLoaded")
                listener?.onManuVerify()
                return@withContext null
            }
            //当前保存的广告数量
            LogUtil.e("xcy-poolCount-video:${sQueue.size}")
            val ad = sQueue.peek()
            //没有广告  发起一条新的广告
            if (ad == null) {
                // request returns the pool head rather than the ad it fetched, so null here means
                // the fetch failed or was refused and nothing else was pooled.
                val r = request(activity, false, listener)
                if (r != null) {
                    tryPopAndPreloadNext(activity, r, listener)
                }
                return@withContext r
            }
            // 否则有 先返回上一条 并预加载下一条
            LogUtil.e("xcy-adRequest-video")
            tryPopAndPreloadNext(activity, ad, listener)
            // Only the pooled path signals onAdPeekFromPool; a freshly fetched ad does not.
            listener?.onAdPeekFromPool()
            ad
        }

    }

    /**
     * Fetches one ad into the pool and returns the pool head, suspending until the SDK calls back
     * with a load or a failure. isPreload only changes the log line.
     */
    suspend fun request(
        activity: FragmentActivity,
        isPreload: Boolean,
        listener: RewardedAdListener? = null
    ): GMRewardAd? {
        if (!SQAdManager.isShowAd) {
            listener?.onManuVerify()
            return null
        }
        // sReqCnt counts fetches in flight across all instances. With reqMax 1, for example, a
        // second tap while the first fetch is pending gets onRequestExceedLimit and null.
        if (sReqCnt.get() >= reqMax) {
            listener?.onRequestExceedLimit(reqMax)
            return null
        }
        if (isPreload) {
            LogUtil.e("xcy-adRequest-videoPreload")
        } else {
            LogUtil.e("xcy-adRequest-video")
        }
        // A pooled ad makes a fetch unnecessary, so it is returned without touching the counter.
        if (sQueue.size > 0) {
            return sQueue.peek()
        }
        // Counted with or without a listener, as the decrement below is.
        sReqCnt.incrementAndGet().let { listener?.onBeforeAdRequest(it) }
        // suspendCoroutine bridges the callback API: the coroutine resumes with the ad on load, or
        // with null on failure.
        val response = suspendCoroutine<GMRewardAd?> { cont ->

            val ad = GMRewardAd(activity, SQAdManager.adConfig.reward.id)
            ad.loadAd(AdUtil.getAdSlotRewardVideo(), object : GMRewardedAdLoadCallback {

                override fun onRewardVideoAdLoad() {
                    LogUtil.i(TAG, "onRewardVideoAdLoad")
                    listener?.onRewardVideoAdLoad()
                    cont.resume(ad)
                }

                override fun onRewardVideoLoadFail(adError: AdError) {
                    LogUtil.e(TAG, "onRewardVideoLoadFail: $adError")
                    listener?.onRewardVideoLoadFail(adError)
                    LogUtil.e("xcy-adRequest-videoLoadFail")
                    cont.resume(null)
                }

                // Caching does not resume the coroutine, so the ad is handed out as soon as it has
                // loaded.
                override fun onRewardVideoCached() {
                    LogUtil.d(TAG, "onRewardVideoCached")
                    listener?.onRewardVideoCached()
                }
            })

        }
        LogUtil.i(TAG, "request response null?${response == null}")
        // Only a successful load enters the pool. The counter is decremented on both outcomes, so
        // a failure frees its slot.
        if (response != null) {
            sQueue.offer(response)
        }

        sReqCnt.decrementAndGet()
        // Peek is used rather than response: if other ads were pooled meanwhile, the head is
        // returned, and the head is what the caller's poll removes.
        return sQueue.peek()
    }


    /**
     * Public entry for showing a rewarded ad from a screen. onReward fires only when a reward was
     * verified before the ad closed; a show failure, a manual-verify signal or closing without a
     * reward all go to inValid.
     */
    fun showRewardAd(
        activity: FragmentActivity,
        onShow: () -> Unit = {},
        inValid: () -> Unit = {},
        onReward: () -> Unit = {},
    ) {
        LogUtil.i(TAG, "showRewardAd")
        // Captured by the listener below, so each call of this method has its own flag.
        var isVerify = false
        showRewardAd(activity, object : RewardedAdListener {
            override fun onRewardedAdShow() {
                LogUtil.e("xcy-adEvent-video-onShow")
                onShow()
            }

            override fun onRewardedAdShowFail(adError: AdError) {
                LogUtil.e("xcy-adEvent-video-invalid")
                LogUtil.e(TAG, "showRewardAd -> onRewardedAdShowFail")
                ToastUtil.show("广告加载失败，请重试~")
                inValid()
            }

            override fun onManuVerify() {
                LogUtil.e("xcy-adEvent-video-manuReward")
                LogUtil.i(TAG, "showRewardAd -> onManuVerify")
                inValid()
            }

            override fun onRewardVerify(rewardItem: RewardItem) {
                LogUtil.e("xcy-adEvent-video-reward")
                isVerify = true
            }

            // The reward is decided at close rather than at verification, so onReward or inValid
            // runs after the ad is dismissed.
            override fun onRewardedAdClosed() {
                LogUtil.e("xcy-adEvent-video-close")
                LogUtil.i(TAG, "showRewardAd -> onRewardedAdClosed isVerify=$isVerify")
                if (isVerify) {
                    onReward()
                } else {
                    inValid()
                }
            }
        })
    }

    /**
     * The listener given to load is the one bound to the ad in tryPopAndPreloadNext, so show,
     * verify and close events reach the outer listener through it.
     */
    private fun showRewardAd(activity: FragmentActivity, listener: RewardedAdListener) {

        // Records the uptime of the latest show request in the shared companion field.
        lastVideoRequestTime = SystemClock.uptimeMillis()
        LogUtil.i(TAG, "showRewardAd loading")

        val scope = activity.lifecycleScope // 跟页面生命周期自动取消

        scope.launch(Dispatchers.Main) {
            // Load failures become onManuVerify, which the public wrapper turns into inValid.
            // Request-start and limit events add a toast before passing on.
            val ad = load(activity, object : RewardedAdListener by listener {
                override fun onBeforeAdRequest(reqNo: Int) {
                    LogUtil.d(TAG, "showRewardAd => onBeforeAdRequest")
                    ToastUtil.show("加载中，请稍后~")
                    listener.onBeforeAdRequest(reqNo)
                }

                override fun onRequestExceedLimit(limit: Int) {
                    LogUtil.i(TAG, "showRewardAd => onRequestExceedLimit")
                    ToastUtil.show("加载中，无需重复点击~")
                    listener.onRequestExceedLimit(limit)
                }

                override fun onRewardVideoLoadFail(adError: AdError) {
                    LogUtil.e(TAG, "showRewardAd => onRewardVideoLoadFail: $adError")
                    ToastUtil.show("广告加载失败，请重试~")
                    listener.onManuVerify()
                }
            })

            LogUtil.i(TAG, "showRewardAd ad==null? ${ad == null}")
            if (ad != null) {
                // Waits 200 ms on the main handler, then shows the ad only if the SDK still
                // reports it ready; otherwise the caller gets onManuVerify.
                mHandler.postDelayed({
                    activity.runOnUiThread {
                        LogUtil.i(TAG, "showRewardAd showing? ${ad.isReady}")
                        if (ad.isReady) {
                            ad.showRewardAd(activity)
                        } else {
                            ToastUtil.show("广告加载失败，请重试~")
                            listener.onManuVerify()
                        }
                    }
                }, 200)

            } else {
                // Every null result has already reached the listener through load, as
                // onManuVerify, a load failure or the limit event, so only the toast is added
                // here.
                ToastUtil.show("广告加载失败，请重试~")
            }
        }


    }

    companion object {
        private const val TAG = "SQAd.reward"

        /**
         * Starts from SQAdManager.appAttachTime and is updated on each show request.
         */
        private var lastVideoRequestTime: Long = SQAdManager.appAttachTime

        /**
         * Shared across instances; it is raised before each fetch and lowered when the fetch
         * completes.
         */
        private val sReqCnt = AtomicInteger(0)

        /**
         * Pool of loaded ads shared by all instances. It is a concurrent queue because it is
         * touched both from IO coroutines in load and from main-dispatcher preload coroutines.
         */
        internal val sQueue = ConcurrentLinkedQueue<GMRewardAd>()
    }
}
