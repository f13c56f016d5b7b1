// Stand-in for the mediation ad SDK: a splash ad.
package com.bytedance.msdk.api.v2.ad.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.api.v2.GMBaseAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;

public class GMSplashAd extends GMBaseAd {
    /** How long a shown splash stays before its dismiss. */
    public static final long SHOW_MILLIS = 2000;
    /** Test hook: SHOW_MILLIS unless a test sets it; GMMediationAdSdk.reset() puts it back. */
    public static long showMillis = SHOW_MILLIS;
    /** A load failing with this code (see GMMediationAdSdk.failNextLoads) answers onAdLoadTimeout instead. */
    public static final int TIMEOUT_CODE = 4011;
    private GMSplashAdListener listener;

    public GMSplashAd(Activity activity, String unitId) {
        super(unitId);
    }

    public void loadAd(GMAdSlotSplash slot, GMSplashAdLoadCallback callback) {
        load(callback::onSplashAdLoadSuccess, e -> {
            if (e.code == TIMEOUT_CODE) callback.onAdLoadTimeout();
            else callback.onSplashAdLoadFail(e);
        });
    }

    public void setAdSplashListener(GMSplashAdListener listener) {
        this.listener = listener;
    }

    /** Puts a placeholder view into the container, then show, and dismiss showMillis later. */
    public void showAd(ViewGroup container) {
        container.addView(new View(container.getContext()), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        GMSplashAdListener l = listener;
        show(l, () -> l.onAdShow());
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (listener != null) listener.onAdDismiss();
        }, showMillis);
    }

    /** No events after this. */
    public void destroy() {
        ready = false;
        listener = null;
    }
}
