package com.jallenia.ad.listener

import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener

/** The SDK's splash listener plus the load's events; every member does nothing by default. */
interface SplashAdListener : GMSplashAdListener {
    override fun onAdShow() {}
    override fun onAdShowFail(adError: AdError) {}
    override fun onAdSkip() {}
    override fun onAdDismiss() {}
    fun onSplashAdLoadSuccess() {}
    fun onSplashAdLoadFail(adError: AdError) {}
    fun onAdLoadTimeout() {}
}
