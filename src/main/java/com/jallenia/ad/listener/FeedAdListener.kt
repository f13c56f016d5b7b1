package com.jallenia.ad.listener

import android.view.View
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd

/** What DelegateFeed tells about a feed ad, from the request to its show. */
interface FeedAdListener {
    fun onAdClick()
    fun onAdShow()
    fun onDislike()
    fun onRequestExceedLimit(limit: Int)
    fun onBeforeAdRequest(reqNo: Int)
    fun onAdPeekFromPool()
    fun onAdLoadedFail()
    fun onRenderSuccess(view: View)
    fun onRenderFail(view: View)
    fun onSingleLoaded(ad: GMNativeAd)
}
