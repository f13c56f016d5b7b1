// Stand-in for the mediation ad SDK: what its ads share (load answer, readiness, eCPM, load info).
package com.bytedance.msdk.api.v2;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public abstract class GMBaseAd {
    private static final GMAdEcpmInfo ECPM = new GMAdEcpmInfo(1, "100.50");
    private final String unitId;
    private final List<String> loadInfo = new ArrayList<>();
    protected volatile boolean ready;
    private volatile boolean shown;

    protected GMBaseAd(String unitId) {
        this.unitId = unitId;
    }

    /** Answers on the main looper: onLoad when the unit id is set (the ad is then ready), else onFail. */
    protected void load(Runnable onLoad, Consumer<AdError> onFail) {
        AdError error = GMMediationAdSdk.loadError(unitId);
        post(() -> {
            loadInfo.add(unitId + ": " + (error == null ? "loaded" : error));
            ready = error == null;
            if (error == null) onLoad.run();
            else onFail.accept(error);
        });
    }

    /** Ends readiness and sends the show's events on the main looper (none without a listener); the show info is there from then on. */
    protected void show(Object listener, Runnable events) {
        ready = false;
        if (listener != null) post(() -> {
            shown = true;
            events.run();
        });
    }

    protected static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public boolean isReady() {
        return ready;
    }

    /** Null until the ad's show has begun. */
    public GMAdEcpmInfo getShowEcpm() {
        return shown ? ECPM : null;
    }

    public List<String> getAdLoadInfoList() {
        return loadInfo;
    }
}
