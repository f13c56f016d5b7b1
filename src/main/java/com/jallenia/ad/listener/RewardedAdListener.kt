/*
 * Lets an implementer override only the events it needs. The members below the SDK ones cover pool
 * peeks, refused or numbered requests, onManuVerify and the load's results.
 */
package com.jallenia.ad.listener

import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.reward.RewardItem
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener

/** The SDK's reward listener plus the pool's and the load's events; every member does nothing by default. */
interface RewardedAdListener : GMRewardedAdListener {
    override fun onRewardedAdShow() {}
    override fun onRewardedAdShowFail(adError: AdError) {}
    override fun onRewardClick() {}
    override fun onRewardedAdClosed() {}
    override fun onVideoComplete() {}
    override fun onVideoError() {}
    override fun onRewardVerify(rewardItem: RewardItem) {}
    override fun onSkippedVideo() {}
    /**
     * The members from here down belong to this interface and do not override the SDK's.
     */
    fun onManuVerify() {}
    fun onAdPeekFromPool() {}
    fun onRequestExceedLimit(limit: Int) {}
    fun onBeforeAdRequest(reqNo: Int) {}
    fun onRewardVideoAdLoad() {}
    fun onRewardVideoLoadFail(adError: AdError) {}
    fun onRewardVideoCached() {}
}
