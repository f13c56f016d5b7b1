// Stand-in for the mediation ad SDK: the listener of a rendered (express) native ad.
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.view.View;

public interface GMNativeExpressAdListener {
    void onRenderSuccess(View view);

    void onAdShow();
}
