/*
 * Takes each pooled ad manager through one forced load failure, a preload that fills its pool, a
 * show and a destroy. It then compares the whole list of events sent to script under the manager's
 * class name. awaitEvents waits on the number of messages sent so far, so each count passed to it
 * is the running total expected at that point. A last test shows every manager while nothing is
 * loaded.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;

import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.cocos.game.adManager.AdFullVideoManager;
import com.cocos.game.adManager.AdInterstitialFullManager;
import com.cocos.game.adManager.AdInterstitialManager;
import com.cocos.game.adManager.AdRewardVideoManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PooledAdManagersTest extends AppTestBase {
    private static final String INFO = "{\"slotId\":\"s1\",\"width\":600,\"height\":400}";

    /** The ad events sent to script under a manager's name, as "adEvent arg" (or the reward's name and amount, or the error code). */
    private List<String> events(Class<?> manager) {
        List<String> out = new ArrayList<>();
        for (String m : sent(manager.getSimpleName())) {
            try {
                JSONObject o = new JSONObject(m);
                // Each event becomes one string: adEvent followed by arg, or, when arg is absent,
                // by name, amount and code joined together. trim drops the trailing space, so an
                // event with no extras reads as just its name.
                out.add((o.getString("adEvent") + " " + o.optString("arg", o.optString("name") + o.optString("amount") + o.optString("code"))).trim());
            } catch (JSONException e) {
                throw new AssertionError(m, e);
            }
        }
        return out;
    }

    private void startAds() {
        send("NativeStorage", "{\"key\":\"doInit\",\"value\":\"1\"}");
        // doInit sent through NativeStorage starts the ad module. The wait ends when the SDK
        // reports its config loaded, or after 15 s of real time.
        until(GMMediationAdSdk::configLoadSuccess);
    }

    private void awaitEvents(Class<?> manager, int count) {
        until(() -> sent(manager.getSimpleName()).size() >= count);
        // One more second of pumping lets an event sent just after the count was reached arrive
        // before the caller asserts.
        pump(1);
    }

    private static JSONObject info() throws JSONException {
        return new JSONObject(INFO);
    }

    @Test
    public void rewardVideo() throws Exception {
        AdRewardVideoManager m = AdRewardVideoManager.shared();
        GMMediationAdSdk.failNextLoads(40001, 1);
        m.onPreload(info());
        pump(2);
        // A preload made before the ad module starts sends nothing to script, even after two
        // seconds.
        assertEquals(0, events(m.getClass()).size());
        startAds();
        awaitEvents(m.getClass(), 1);
        m.onPreload(info());
        awaitEvents(m.getClass(), 3);
        m.onShowAd();
        awaitEvents(m.getClass(), 8);
        // The onDestroy event appears in the list that is read right after this call, with no
        // pumping in between.
        m.onDestroy();
        assertEquals(Arrays.asList("onRewardVideoLoadFail 40001", "onRewardVideoAdLoad 1", "onRewardVideoCached 1",
                "onRewardedAdShow", "onRewardVerify reward1", "onVideoComplete", "onRewardedAdClosed",
                "onGetAdCpm 100.50", "onDestroy 0"), events(m.getClass()));
    }

    @Test
    public void fullVideo() throws Exception {
        startAds();
        AdFullVideoManager m = AdFullVideoManager.shared();
        GMMediationAdSdk.failNextLoads(40001, 1);
        m.onPreload(info());
        awaitEvents(m.getClass(), 1);
        m.onPreload(info());
        awaitEvents(m.getClass(), 3);
        m.onShowAd();
        awaitEvents(m.getClass(), 7);
        m.onDestroy();
        // Unlike the reward video, the full video reports an eCPM of 0, and it does so before its
        // show event.
        assertEquals(Arrays.asList("onFullVideoLoadFail 40001", "onFullVideoAdLoad 1", "onFullVideoCached 1",
                "onGetAdCpm 0", "onFullVideoAdShow", "onVideoComplete", "onFullVideoAdClosed",
                "onDestroy 0"), events(m.getClass()));
    }

    @Test
    public void interstitial() throws Exception {
        startAds();
        AdInterstitialManager m = AdInterstitialManager.shared();
        GMMediationAdSdk.failNextLoads(40001, 1);
        m.onPreload(info());
        awaitEvents(m.getClass(), 1);
        m.onPreload(info());
        awaitEvents(m.getClass(), 2);
        m.onShowAd();
        awaitEvents(m.getClass(), 5);
        m.onDestroy();
        // The interstitial sends no cached event, so it is awaited at two events, and its eCPM
        // comes with onAdShow.
        assertEquals(Arrays.asList("onInterstitialLoadFail 40001", "onInterstitialLoad 1",
                "onAdShow 100.50", "onAdOpened", "onAdClosed", "onDestroy 0"), events(m.getClass()));
    }

    @Test
    public void interstitialFull() throws Exception {
        startAds();
        AdInterstitialFullManager m = AdInterstitialFullManager.shared();
        GMMediationAdSdk.failNextLoads(40001, 1);
        m.onPreload(info());
        awaitEvents(m.getClass(), 1);
        m.onPreload(info());
        awaitEvents(m.getClass(), 3);
        m.onShowAd();
        awaitEvents(m.getClass(), 6);
        m.onDestroy();
        assertEquals(Arrays.asList("onInterstitialFullLoadFail 40001", "onInterstitialFullAdLoad 0",
                "onInterstitialFullCached 1", "onAdShow 100.50", "onAdOpened", "onAdClosed", "onDestroy 0"),
                events(m.getClass()));
    }

    @Test
    public void showWithEmptyPool() {
        AdRewardVideoManager.shared().onShowAd();
        AdFullVideoManager.shared().onShowAd();
        AdInterstitialManager.shared().onShowAd();
        AdInterstitialFullManager.shared().onShowAd();
        // With every pool empty, each show answers at once with one failure event. The full video
        // manager reports this as a load failure.
        assertEquals(Arrays.asList("onRewardedAdShowFail"), events(AdRewardVideoManager.class));
        assertEquals(Arrays.asList("onFullVideoLoadFail"), events(AdFullVideoManager.class));
        assertEquals(Arrays.asList("onAdShowFail"), events(AdInterstitialManager.class));
        assertEquals(Arrays.asList("onAdShowFail"), events(AdInterstitialFullManager.class));
    }
}
