package com.jallenia.ad

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.jallenia.ad.listener.FeedAdListener
import kotlinx.coroutines.launch

/** SDKManager's way into the ad module: splash, reward video, interstitial and feed ads, and the preloads. */
class SQAdBridge(activity: FragmentActivity) {
    private val splash = SplashAdDelegateProvider(activity)
    private val feed = FeedAdDelegateProvider(activity)

    /** DelegateSplash's cold-launch chain in [container]; [onFinished] once it ends. */
    fun startColdLaunchSplash(
        activity: FragmentActivity,
        container: ViewGroup,
        onShow: () -> Unit = ColdLaunchSplashAction,
        onFinished: () -> Unit = ColdLaunchSplashAction,
    ) = splash().showSplashAd(activity, container, onShow, onFinished, 1)

    /** DelegateSplash's hot-launch ad in [container]; [onFinished] once it ends. */
    fun startHotLaunchSplash(
        activity: FragmentActivity,
        container: ViewGroup,
        onShow: () -> Unit = HotLaunchSplashAction,
        onFinished: () -> Unit = HotLaunchSplashAction,
    ) = splash().showSplashAd(activity, container, onShow, onFinished)

    /** [onReward] only after a verified reward; [inValid] when there is no ad or no reward. */
    fun startRewardVideo(
        activity: FragmentActivity,
        onShow: () -> Unit = RewardVideoShowAction,
        inValid: () -> Unit = RewardVideoInvalidAction,
        onReward: () -> Unit = RewardVideoRewardAction,
    ) = RewardVideoAdDelegateProvider().showRewardAd(activity, onShow, inValid, onReward)

    fun startInterstitial(
        activity: FragmentActivity,
        onLoaded: () -> Unit = InterstitialLoadedAction,
        onShow: () -> Unit = InterstitialShowAction,
        onClose: () -> Unit = InterstitialCloseAction,
    ) = InterstitialAdDelegateProvider().showAd(activity, onLoaded, onShow, onClose)

    /** See DelegateFeed.show for [reportPos], [preloadNext] and [clearContainer]. */
    fun startFeed(
        @Suppress("UNUSED_PARAMETER") activity: FragmentActivity,
        container: ViewGroup,
        listener: FeedAdListener,
        reportPos: String,
        preloadNext: Boolean,
        clearContainer: Boolean,
    ) = feed().show(container, listener, reportPos, preloadNext, clearContainer)

    fun prepareVideo(activity: FragmentActivity) = preload(activity) { RewardVideoAdDelegateProvider().request(activity, true) }

    fun prepareInsert(activity: FragmentActivity) = preload(activity) { InterstitialAdDelegateProvider().request(activity, true) }

    fun prepareFull(activity: FragmentActivity) = preload(activity) { FullAdDelegateProvider().request(activity, true) }

    private fun preload(activity: FragmentActivity, request: suspend () -> Any?) {
        activity.lifecycleScope.launch { request() }
    }
}
