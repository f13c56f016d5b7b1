// Stand-in for the mediation ad SDK: a full-screen interstitial ad.
package com.bytedance.msdk.api.v2.ad.interstitialFull;

import android.app.Activity;

import com.bytedance.msdk.api.v2.GMBaseAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;

public class GMInterstitialFullAd extends GMBaseAd {
    private GMInterstitialFullAdListener listener;

    public GMInterstitialFullAd(Activity activity, String unitId) {
        super(unitId);
    }

    /** On success: loaded, then cached. */
    public void loadAd(GMAdSlotInterstitialFull slot, GMInterstitialFullAdLoadCallback callback) {
        load(() -> {
            callback.onInterstitialFullAdLoad();
            callback.onInterstitialFullCached();
        }, callback::onInterstitialFullLoadFail);
    }

    public void setAdInterstitialFullListener(GMInterstitialFullAdListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        GMInterstitialFullAdListener l = listener;
        // No ad appears here, unlike the SDK: show, opened and closed fire together in one posted
        // run.
        show(l, () -> {
            l.onInterstitialFullShow();
            l.onAdOpened();
            l.onInterstitialFullClosed();
        });
    }
}
