/*
 * Builds the slot requests that the ad SDK loads ads with. The reward, full-screen video and
 * interstitial slots carry the Android id as user id and the same orientation value. The splash
 * and native slots are sized from the given activity's display metrics.
 */
package com.jallenia.ad.util

import android.app.Activity
import android.provider.Settings
import com.bytedance.msdk.api.v2.slot.GMAdSlotFullVideo
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash
import com.jallenia.ad.SQAdManager

/** The device's Android id and the ad slots that the delegates load through. */
object AdUtil {
    private const val VERTICAL = 1

    /**
     * Falls back to an empty string when the platform gives no id, so the slot builders get a
     * non-null user id.
     */
    fun getAndroidId(): String =
        Settings.Secure.getString(SQAdManager.app.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /**
     * Of the slots built here, only the reward slot is muted.
     */
    fun getAdSlotRewardVideo(): GMAdSlotRewardVideo =
        GMAdSlotRewardVideo.Builder().setMuted(true).setUserID(getAndroidId()).setOrientation(VERTICAL).build()

    fun getAdSlotFullVideo(): GMAdSlotFullVideo =
        GMAdSlotFullVideo.Builder().setUserID(getAndroidId()).setOrientation(VERTICAL).build()

    fun getAdSlotInterstitialFull(): GMAdSlotInterstitialFull =
        GMAdSlotInterstitialFull.Builder().setUserID(getAndroidId()).setOrientation(VERTICAL).build()

    /** The whole screen. */
    fun getAdSlotSplash(activity: Activity): GMAdSlotSplash = activity.resources.displayMetrics.let {
        GMAdSlotSplash.Builder().setImageAdSize(it.widthPixels, it.heightPixels).build()
    }

    /** The screen's width, any height. */
    fun getAdSlotNative(activity: Activity): GMAdSlotNative =
        GMAdSlotNative.Builder().setImageAdSize(activity.resources.displayMetrics.widthPixels, 0).build()
}
