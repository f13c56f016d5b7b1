// Stand-in for the mediation ad SDK: the loader of native ads.
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.app.Activity;

import com.bytedance.msdk.api.v2.GMBaseAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;

import java.util.Collections;

public class GMUnifiedNativeAd extends GMBaseAd {
    private final Activity activity;

    public GMUnifiedNativeAd(Activity activity, String unitId) {
        super(unitId);
        this.activity = activity;
    }

    /** On success: one native ad, ready to render. */
    public void loadAd(GMAdSlotNative slot, GMNativeAdLoadCallback callback) {
        load(() -> callback.onAdLoaded(Collections.singletonList(new GMNativeAd(activity))),
                callback::onAdLoadedFail);
    }
}
