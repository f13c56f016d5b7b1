/*
 * Loads and shows splash ads through the GMSplashAd SDK and, once enough splash attempts have run,
 * preloads the interstitial, reward-video and full-screen delegates. load suspends on the IO
 * dispatcher until the SDK load callback resolves to an ad or null, and reportableBind wraps the
 * caller's listener so a shown ad reports its eCPM first. The cold-launch showSplashAd chains ads:
 * each skip, dismiss, show failure, load failure or 6 s fallback calls it again until
 * loadedSplashCount reaches coldSplashAdMax, and then it finishes. The hot-launch overload shows a
 * single ad. Every loaded ad goes into mSplashAdList, which onDestroy releases.
 */
package com.jallenia.ad.delegate

import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.lifecycleScope
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback
import com.jallenia.ad.SQAdManager
import com.jallenia.ad.listener.SplashAdListener
import com.jallenia.ad.util.AdReportUtil
import com.jallenia.ad.util.AdUtil
import com.jallenia.ad.util.LogUtil
import com.jallenia.ad.util.MMKVUtil
import com.jallenia.ad.util.ReSplashHelper
import java.util.Collections
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A null activity skips the lifecycle registration in init.
 */
class DelegateSplash(activity: FragmentActivity?): DefaultLifecycleObserver {
    companion object {
        private const val TAG = "SQAd.splash"
        private val sReqCnt = AtomicInteger(0)
        private val sQueue = ConcurrentLinkedQueue<GMSplashAd>()
    }

    /**
     * Counts cold-launch attempts on this instance: each successful load plus each failed load
     * except a first-ever 20005. It is compared with coldSplashAdMax to stop the chain and with
     * preloadTime to trigger preloading.
     */
    internal var loadedSplashCount = 0

    init {
        activity?.lifecycle?.addObserver(this)
    }

    /**
     * 插屏广告代理类
     */
    private val mInterstitialFullDelegate by lazy {
        DelegateInterstitialNew()
    }


    /**
     * 激励视频广告代理类
     */
    private val mRewardVideoDelegate by lazy {
        DelegateRewardVideo()
    }

    /**
     * 全屏广告代理类
     */
    private val mFullAdDelegate by lazy {
        DelegateFull()
    }

    /**
     * Synchronized wrapper so ads added from coroutines and read by onDestroy share one guarded
     * list.
     */
    private val mSplashAdList = Collections.synchronizedList(ArrayList<GMSplashAd>(1))

    /**
     * Bound to the main looper, so delayed retries, fallbacks and delayed shows run on the main
     * thread where the container views live.
     */
    private val mHandler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * Ensures the three preload requests are launched at most once per instance, whether they come
     * from reaching preloadTime or from reaching the cold cap.
     */
    private var hasPreload = false

    /**
     * Returns null when ads are off or the splash id is empty; otherwise it suspends until request
     * resolves. Only a loaded ad with a non-null listener gets the reporting wrapper, and the
     * if/else expression is the value of withContext.
     */
    suspend fun load(activity: FragmentActivity, listener: SplashAdListener? = null, adPos: String = "1") = withContext(Dispatchers.IO) {
        if (SQAdManager.isShowAd) {
            if (SQAdManager.adConfig.splash.id.isNotEmpty()) {
                request(activity, adPos, listener)?.apply {
                    listener?.let {
                        reportableBind(this, adPos, it)
                    }
                }
            } else {
                null
            }
        } else {
            null
        }

    }

    /**
     * Kotlin interface delegation forwards every SplashAdListener call to listener unchanged,
     * except onAdShow, which reports first and then forwards.
     */
    private fun reportableBind(
        ad: GMSplashAd,
        pos: String,
        listener: SplashAdListener,
    ) {
        ad.setAdSplashListener(object : SplashAdListener by listener {
            override fun onAdShow() {
                // A null showEcpm skips the report, but the listener is still told about the show.
                ad.showEcpm?.apply {
                    // Converts through Float and then Int, dropping any fraction, e.g. 1234.56
                    // becomes 1234; with a stored totalCpm of 5000 the reported total is 6234.
                    val preEcpm = preEcpm.toFloat().toInt()
                    AdReportUtil.reportAdData(
                        adNetworkPlatformId.toString(),
                        pos, preEcpm,
                        (MMKVUtil.get("totalCpm", 0) as Int) + preEcpm
                    )
                }
                listener.onAdShow()
            }
        })
    }

    /**
     * Checks isShowAd again and builds a new GMSplashAd on every call, so repeated attempts never
     * reuse an ad object. adPos "1" marks a cold request in the log, and any other value marks a
     * re-splash.
     */
    private suspend fun request(
        activity: FragmentActivity, adPos: String,
        listener: SplashAdListener? = null
    ): GMSplashAd? {
        if (!SQAdManager.isShowAd) return null
        LogUtil.i(TAG, "requesting")
        if (adPos == "1") {
            LogUtil.e("xcy-adRequest-splash")
        } else {
            LogUtil.e("xcy-adRequest-reSplash")
        }
        // The coroutine resumes with the ad when loading succeeds and with null when it fails or
        // times out.
        return suspendCoroutine { c ->
            val ad = GMSplashAd(activity, SQAdManager.adConfig.splash.id)
            ad.loadAd(
                AdUtil.getAdSlotSplash(activity),
                object : GMSplashAdLoadCallback {

                    override fun onSplashAdLoadSuccess() {
                        LogUtil.i(TAG, "onSplashAdLoadSuccess")
                        // The listener is notified before the coroutine resumes, so listener side
                        // effects are already in place when load returns.
                        listener?.onSplashAdLoadSuccess()
                        c.resume(ad)
                    }

                    override fun onSplashAdLoadFail(adError: AdError) {
                        LogUtil.e(TAG, "onSplashAdLoadFail: $adError")
                        // In the cold flow this sets isSkip to true before load returns null, so
                        // the null branch there does not finish the splash a second time.
                        listener?.onSplashAdLoadFail(adError)
                        c.resume(null)
                    }

                    override fun onAdLoadTimeout() {
                        LogUtil.e(TAG, "onAdLoadTimeout")
                        listener?.onAdLoadTimeout()
                        c.resume(null)
                    }

                })
        }
    }

    /**
     * Takes no LifecycleOwner, so it is not the DefaultLifecycleObserver callback and must be
     * called directly. It destroys every ad loaded by either show path.
     */
    fun onDestroy() {
        LogUtil.d(TAG, "onDestroy: ${mSplashAdList.size}")
        mSplashAdList.forEach {
            it.destroy()
        }
    }

    fun showSplashAd(
        activity: FragmentActivity,
        adContainer: ViewGroup,
        onShow: () -> Unit = {},
        onSplashAdFinished: (() -> Unit)?,
        from: Int,
    ) {
        LogUtil.d(TAG, "showSplashAd when cold launch")
        // With coldSplashAdMax 2, the first ad loads (count 1), a skip loads the second (count 2),
        // and the next skip reaches this branch and finishes. With coldSplashAdMax 0, it finishes
        // at once without loading.
        if (loadedSplashCount >= SQAdManager.adConfig.splash.coldSplashAdMax) {
            /////////////////////////////////////////////////////////////////////////
            // 请求次数达到上限后，冷启动返回并执行预加载
            /////////////////////////////////////////////////////////////////////////
            onSplashAdFinished?.invoke()
            // Runs when the cap ends the chain before the preloadTime check has fired.
            if (!hasPreload) {
                hasPreload = true
                /////////////////////////////////////////////////////////////////////////
                // 1. 预加载插屏广告
                /////////////////////////////////////////////////////////////////////////
                if (SQAdManager.adConfig.interstitial.poolMax > 0) {
                    activity.lifecycleScope.launch {
                        mInterstitialFullDelegate.request(activity, true)
                    }
                }
                /////////////////////////////////////////////////////////////////////////
                // 2. 预加载激励视频
                /////////////////////////////////////////////////////////////////////////
                if (SQAdManager.adConfig.reward.poolMax > 0) {
                    activity.lifecycleScope.launch {
                        mRewardVideoDelegate.request(activity, true)
                    }
                }
                /////////////////////////////////////////////////////////////////////////
                // 3. 预加载全屏广告
                /////////////////////////////////////////////////////////////////////////
                if (SQAdManager.adConfig.full.poolMax > 0) {
                    activity.lifecycleScope.launch {
                        mFullAdDelegate.request(activity, true)
                    }
                }
            }
            LogUtil.w(TAG, "showSplashAd finished because tried $loadedSplashCount times")
            return
        }
        // 防止多次触发跳过导致再次弹出开屏广告
        var isSkip = false
        // Launched on Main so the container and handler work happen on the UI thread; load itself
        // switches to IO.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            // Each recursive call builds its own listener and isSkip flag, so an event from an
            // earlier ad cannot end a later one.
            val splashAdListener = object : SplashAdListener {
                override fun onAdShow() {
                    LogUtil.e("xcy-adEvent-splash-onShow")
                    onShow()
                }

                override fun onAdShowFail(adError: AdError) {
                    LogUtil.e(TAG, "showSplashAd show splash ad error: $adError")
                    LogUtil.e("xcy-adEvent-splash-skipAdShowFail")
                    // Only the first terminal event of this ad moves on. The container is cleared
                    // only while another attempt is still allowed; at the cap the next call just
                    // finishes and leaves the current view in place.
                    if (!isSkip) {
                        if (loadedSplashCount < SQAdManager.adConfig.splash.coldSplashAdMax) {
                            adContainer.removeAllViews()
                        }
                        showSplashAd(activity, adContainer, onShow,onSplashAdFinished,from)
                    }
                    isSkip = true
                }

                override fun onAdSkip() {
                    LogUtil.i(TAG, "showSplashAd skip")
                    LogUtil.e("xcy-adEvent-splash-skip")
                    if (!isSkip) {
                        if (loadedSplashCount < SQAdManager.adConfig.splash.coldSplashAdMax) {
                            adContainer.removeAllViews()
                        }
                        showSplashAd(activity, adContainer, onShow,onSplashAdFinished, 3)
                    }
                    isSkip = true
                }

                override fun onAdDismiss() {
                    LogUtil.d(TAG, "showSplashAd dismiss")
                    LogUtil.e("xcy-adEvent-splash-skipAdDismiss")
                    if (!isSkip) {
                        if (loadedSplashCount < SQAdManager.adConfig.splash.coldSplashAdMax) {
                            adContainer.removeAllViews()
                        }
                        showSplashAd(activity, adContainer, onShow,onSplashAdFinished, 4)
                    }
                    isSkip = true
                }

                // Only logs: load then returns null with isSkip still false, so the splash
                // finishes in the null branch.
                override fun onAdLoadTimeout() {
                    LogUtil.e("xcy-adEvent-splash-skipAdLoadTimeout")
                }

                override fun onSplashAdLoadFail(adError: AdError) {
                    LogUtil.e("xcy-adEvent-splash-skipAdLoadFail")
                    LogUtil.e(TAG, "showSplashAd load splash ad error: $adError")
                    // Request exception retry logic.
                    var retry = 500L
                    // These codes count as an attempt and retry at once. Any other code also
                    // counts and retries after 500 ms.
                    when (adError.code) {
                        10003,
                        40043, 40040, 20001,
                        -> {
                            loadedSplashCount++
                            retry = 0
                        }
                        // The marker is stored in MMKV, so it persists beyond this instance. The
                        // first 20005 ever seen is not counted and retries after 500 ms; every
                        // later one counts and retries at once.
                        20005 -> {
                            if (MMKVUtil.get("firstSplashError","") != "1") {
                                MMKVUtil.save("firstSplashError","1")
                            } else {
                                loadedSplashCount++
                                retry = 0
                            }
                        }
                        else -> loadedSplashCount++
                    }
                    LogUtil.e(TAG, "showSplashAd delay $retry try re-show after load failed")
                    // The retry re-enters showSplashAd, which checks the cap again, so repeated
                    // failures end once the count reaches coldSplashAdMax.
                    mHandler.postDelayed({
                        showSplashAd(activity, adContainer, onShow,onSplashAdFinished, 5)
                    }, retry)
                    isSkip = true
                }
            }

            // A null result covers ads being off, a timeout and a failed load. A failed load has
            // already scheduled the next attempt, so only the other two finish here.
            val ad: GMSplashAd? = load(activity,splashAdListener)

            LogUtil.i(TAG, "showSplashAd ad is null?${ad == null}")

            if (ad != null) {
                // 成功load wrapper之后add到splashAdList集合中进行管理，做到生命周期的同步
                mSplashAdList.add(ad)
                LogUtil.d(TAG, "showSplashAd ad load info: ${ad.getAdLoadInfoList()}")
                // Counted only after a successful load; failed loads are counted in
                // onSplashAdLoadFail instead.
                loadedSplashCount++
                adContainer.removeAllViews()
                ad.showAd(adContainer)

                // If this ad has not been skipped or dismissed within 6 s, move on as if it were
                // dismissed; a later skip or dismiss then does nothing. The flag checked here
                // belongs to this call only.
                mHandler.postDelayed({
                    if (!isSkip) {  // 已经跳过过了，不再执行
                        showSplashAd(activity, adContainer, onShow,onSplashAdFinished, 4)
                    }
                    isSkip = true
                }, 6000L)

                // The check uses equality. With preloadTime 2, a failure (count 1) followed by a
                // success (count 2) triggers the preload. If failures push the count past
                // preloadTime between successes, this never matches and the preload waits for the
                // cap branch.
                if (loadedSplashCount == SQAdManager.adConfig.preloadTime && !hasPreload) {
                    hasPreload = true
                    /////////////////////////////////////////////////////////////////////////
                    // 1. 预加载插屏广告
                    /////////////////////////////////////////////////////////////////////////
                    if (SQAdManager.adConfig.interstitial.poolMax > 0) {
                        activity.lifecycleScope.launch {
                            mInterstitialFullDelegate.request(activity, true)
                        }
                    }
                    /////////////////////////////////////////////////////////////////////////
                    // 2. 预加载激励视频
                    /////////////////////////////////////////////////////////////////////////
                    if (SQAdManager.adConfig.reward.poolMax > 0) {
                        activity.lifecycleScope.launch {
                            mRewardVideoDelegate.request(activity, true)
                        }
                    }
                    /////////////////////////////////////////////////////////////////////////
                    // 3. 预加载全屏广告
                    /////////////////////////////////////////////////////////////////////////
                    if (SQAdManager.adConfig.full.poolMax > 0) {
                        activity.lifecycleScope.launch {
                            mFullAdDelegate.request(activity, true)
                        }
                    }
                }
            } else if (!isSkip) {
                // Reached when ads are off or a load timed out, since no listener call has ended
                // the splash.
                onSplashAdFinished?.invoke()
            }
        }
    }

    /**
     * Hot-launch variant that shows a single ad. Skip, dismiss, show failure, load failure, a load
     * timeout and ads being off each clear the ReSplash flag and end through onSplashAdFinished.
     */
    fun showSplashAd(
        activity: FragmentActivity,
        adContainer: ViewGroup,
        onShow: () -> Unit = {},
        onSplashAdFinished: (() -> Unit)?
    ) {

        // Does not read or change loadedSplashCount or the cap; the only route into the cold chain
        // is the 6 s fallback below.
        LogUtil.d(TAG, "showSplashAd2 when hot launch")
        // Set by a show, a show failure or a load failure. The 6 s fallback and the null branch
        // check it before acting.
        var isShowSucceed = false
        activity.lifecycleScope.launch(Dispatchers.Main) {
            // Passes "-1" as the position, so request logs a re-splash and eCPM reports use
            // position -1.
            val ad: GMSplashAd? = load(activity,object : SplashAdListener {
                override fun onAdShow() {
                    LogUtil.e("xcy-adEvent-reSplash-onShow")
                    onShow()
                    isShowSucceed = true
                }

                override fun onAdShowFail(adError: AdError) {
                    LogUtil.e(TAG, "showSplashAd2 show failed $adError")
                    LogUtil.e("xcy-adEvent-reSplash-skipAdShowFail")
                    ReSplashHelper.setReSplash(false)
                    isShowSucceed = true
                    onSplashAdFinished?.invoke()
                }

                // Skip and dismiss do not set isShowSucceed; a skip or dismiss that follows a show
                // has already had it set by onAdShow.
                override fun onAdSkip() {
                    LogUtil.d(TAG, "showSplashAd2 skip")
                    LogUtil.e("xcy-adEvent-reSplash-skip")
                    ReSplashHelper.setReSplash(false)
                    onSplashAdFinished?.invoke()
                }

                override fun onAdDismiss() {
                    LogUtil.d(TAG, "showSplashAd2 dismiss")
                    LogUtil.e("xcy-adEvent-reSplash-skipAdDismiss")
                    ReSplashHelper.setReSplash(false)
                    onSplashAdFinished?.invoke()
                }

                override fun onAdLoadTimeout() {
                    LogUtil.e("xcy-adEvent-reSplash-skipAdLoadTimeout")
                }

                override fun onSplashAdLoadFail(adError: AdError) {
                    LogUtil.e(TAG, "showSplashAd2 load failed $adError")
                    LogUtil.e("xcy-adEvent-reSplash-skipAdLoadFail")
                    ReSplashHelper.setReSplash(false)
                    isShowSucceed = true
                    onSplashAdFinished?.invoke()
                }
            },"-1")

            LogUtil.i(TAG, "showSplashAd2 ad is null?${ad == null}")

            if (ad != null) {
                // 成功load wrapper之后add到splashAdList集合中进行管理，做到生命周期的同步
                mSplashAdList.add(ad)
                LogUtil.d(TAG, "showSplashAd2 ad load info: ${ad.getAdLoadInfoList()}")
                // The ad is attached 300 ms after loading, and the container is cleared first so
                // only this ad is visible.
                mHandler.postDelayed({
                    adContainer.removeAllViews()
                    ad.showAd(adContainer)
                },300)

                // If nothing has shown or failed within 6 s, this calls the five-argument cold
                // overload with 4, which runs the cold chain under the current loadedSplashCount
                // and cap.
                mHandler.postDelayed({
                    if (!isShowSucceed) {  // 已经展示或结束，不再执行
                        showSplashAd(activity,adContainer, onShow,onSplashAdFinished, 4)
                    }
                }, 6000L)
            } else if (!isShowSucceed) {
                // Ads off or a load timeout: no listener call has ended the splash.
                ReSplashHelper.setReSplash(false)
                onSplashAdFinished?.invoke()
            }
        }
    }
}
