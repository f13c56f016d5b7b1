// Stand-in for the mediation ad SDK: its start, its config state and a test hook that fails loads.
package com.bytedance.msdk.api.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.msdk.api.AdError;

import java.util.ArrayList;
import java.util.List;

public final class GMMediationAdSdk {
    private static final List<GMSettingConfigCallback> callbacks = new ArrayList<>();
    private static boolean configLoaded;
    private static int failCode, failTimes;

    private GMMediationAdSdk() {
    }

    /** Marks the config loaded; the waiting callbacks hear it on the main looper. */
    public static synchronized void initialize(Context context, String appId) {
        configLoaded = true;
        List<GMSettingConfigCallback> waiting = new ArrayList<>(callbacks);
        callbacks.clear();
        new Handler(Looper.getMainLooper()).post(() -> waiting.forEach(GMSettingConfigCallback::configLoad));
    }

    public static synchronized boolean configLoadSuccess() {
        return configLoaded;
    }

    /** Called at once when the config is loaded, else once it is. */
    public static void registerConfigCallback(GMSettingConfigCallback callback) {
        synchronized (GMMediationAdSdk.class) {
            if (!configLoaded) {
                callbacks.add(callback);
                return;
            }
        }
        callback.configLoad();
    }

    /** Test hook: the next {@code times} loads of any ad fail with {@code code}. */
    public static synchronized void failNextLoads(int code, int times) {
        failCode = code;
        failTimes = times;
    }

    /** Test hook: not initialised, no callbacks waiting, no failures queued, splashes shown for their usual time. */
    public static synchronized void reset() {
        configLoaded = false;
        callbacks.clear();
        failTimes = 0;
        com.bytedance.msdk.api.v2.ad.splash.GMSplashAd.showMillis = com.bytedance.msdk.api.v2.ad.splash.GMSplashAd.SHOW_MILLIS;
    }

    /** The error a load starting now answers with, or null for a success. */
    static synchronized AdError loadError(String unitId) {
        if (failTimes > 0) {
            failTimes--;
            return new AdError(failCode, "load failed (test)");
        }
        return unitId == null || unitId.isEmpty() ? new AdError(40006, "ad unit id is empty") : null;
    }
}
