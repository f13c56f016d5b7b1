// Stand-in for the mediation ad SDK: a loaded native ad.
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.content.Context;
import android.view.View;

import com.bytedance.msdk.api.v2.GMBaseAd;

public class GMNativeAd extends GMBaseAd {
    private final Context context;
    private GMNativeExpressAdListener listener;

    GMNativeAd(Context context) {
        super("native");
        this.context = context;
        ready = true;
    }

    public void setNativeAdListener(GMNativeExpressAdListener listener) {
        this.listener = listener;
    }

    /** Render success with the ad's view (a placeholder), then show. */
    public void render() {
        GMNativeExpressAdListener l = listener;
        show(l, () -> {
            l.onRenderSuccess(new View(context));
            l.onAdShow();
        });
    }
}
