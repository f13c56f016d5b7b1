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
    private GMSplashAdListener listener;

    public GMSplashAd(Activity activity, String unitId) {
        super(unitId);
    }

    public void loadAd(GMAdSlotSplash slot, GMSplashAdLoadCallback callback) {
        load(callback::onSplashAdLoadSuccess, callback::onSplashAdLoadFail);
    }

    public void setAdSplashListener(GMSplashAdListener listener) {
        this.listener = listener;
    }

    /** Puts a placeholder view into the container, then show, and dismiss SHOW_MILLIS later. */
    public void showAd(ViewGroup container) {
        container.addView(new View(container.getContext()), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        GMSplashAdListener l = listener;
        show(l, () -> l.onAdShow());
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (listener != null) listener.onAdDismiss();
        }, SHOW_MILLIS);
    }

    /** No events after this. */
    public void destroy() {
        ready = false;
        listener = null;
    }
}
