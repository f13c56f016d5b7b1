/*
 * Keeps up to three loaded interstitial ads for the game script and shows the oldest on request.
 * onPreload sets the slot id, replaced by a fixed one when isTestAdAppId() is true, and the design
 * width and height, then calls loadConfig. loadAd passes both sizes through DeviceHelper.px2dip
 * before building the request and queues the ad in its load callback. onShowAd attaches a listener
 * and shows the head of adList, which stays queued until onDestroy removes it.
 */
package com.cocos.game.adManager;

import android.util.Log;

import androidx.annotation.NonNull;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAd;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAdListener;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitial;
import com.cocos.game.helper.DeviceHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class AdInterstitialManager extends AdBaseManager {
    private static final String TAG = AdInterstitialManager.class.getSimpleName();

    /**
     * Oldest-first queue, capped at three by the load callback.
     */
    private ArrayList<GMInterstitialAd> adList;
    private static AdInterstitialManager _instance;
    /**
     * Raw values from the "width" and "height" keys, 0 when missing; loadAd converts them with
     * px2dip on every call, so a later onPreload changes the size of later requests.
     */
    private int designWidth;
    private int designHeight;

    public static AdInterstitialManager shared(){
        if (_instance == null){
            _instance = new AdInterstitialManager();
        }
        return _instance;
    }

    public AdInterstitialManager(){
        adList = new ArrayList<>();
    }

    @Override
    public void loadAd() {
        // A fresh ad object is made per request and captured by the callback, so only this ad is
        // queued on success.
        final GMInterstitialAd ad = new GMInterstitialAd(activity, slotId);
        int w = DeviceHelper.shared().px2dip(designWidth);
        int h = DeviceHelper.shared().px2dip(designHeight);
        GMAdSlotInterstitial adSlot = new GMAdSlotInterstitial.Builder()
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setImageAdSize(w, h) //广告图片尺寸
                .setVolume(0.5f) //插屏广告的音量
                .build();

        Log.e(TAG, "hyw-adRequest-insert");
        ad.loadAd(adSlot, new GMInterstitialAdLoadCallback() {
            @Override
            public void onInterstitialLoad() {
                Log.e(TAG, "hyw-adRequest-insert-load-success");
                // 插屏广告加载完成，最多保留3个
                if(adList.size() < 3) {
                    // When three ads are already queued the new one is discarded and the reported
                    // size stays "3".
                    adList.add(ad);
                }
                sendToScript("onInterstitialLoad", adList.size() + "");
            }

            @Override
            public void onInterstitialLoadFail(@NonNull AdError adError) {
                // A failure leaves the queue untouched; the error object goes to the script as the
                // third argument.
                Log.e(TAG, "hyw-adRequest-insert-loadFail-" + adError.code);
                // 插屏广告加载失败
                sendToScript("onInterstitialLoadFail", null, adError);
            }
        });
    }

    public void onDestroy() {
        // Removes the head only if one exists and is non-null; the count left is sent either way.
        if(adList.size() > 0  && adList.get(0) != null) {
            adList.remove(0);
        }
        sendToScript("onDestroy", adList.size() + "");
    }

    public void onPreload(JSONObject info) {
        slotId = info.optString("slotId");
        // A true isTestAdAppId() overrides whatever slot id the script sent.
        if(isTestAdAppId()) {
            slotId = "945493679";
        }
        designWidth = info.optInt("width");
        designHeight = info.optInt("height");
        loadConfig();
    }

    public void onShowAd() {
        // An empty queue gives the script "onAdShowFail" with no error, the same name an SDK show
        // failure uses.
        if(adList.size() == 0) {
            sendToScript("onAdShowFail");
            return;
        }
        // The ad is left in the list; onDestroy is the only step that drops it.
        final GMInterstitialAd ad = adList.get(0);

        ad.setAdInterstitialListener(new GMInterstitialAdListener() {
            @Override
            public void onInterstitialShow() {
                // 插屏广告展示
                Log.e(TAG, "hyw-adEvent-insert-show");
                try {
                    // The eCPM is fetched once the show callback fires; any exception during the
                    // lookup sends "0" as the payload instead.
                    sendToScript("onAdShow", ad.getShowEcpm().getPreEcpm());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendToScript("onAdShow", "0");
                }
            }

            @Override
            public void onInterstitialShowFail(@NonNull AdError adError) {
                // 插屏广告展示失败回调
                Log.e(TAG, "hyw-adEvent-insert-showFail-" + adError.code);
                sendToScript("onAdShowFail", null, adError);
            }

            @Override
            public void onInterstitialAdClick() {
                // 插屏广告点击回调
                sendToScript("onInterstitialAdClick");
            }

            @Override
            public void onInterstitialClosed() {
                // 插屏广告关闭回调
                Log.e(TAG, "hyw-adEvent-insert-close");
                sendToScript("onAdClosed");
            }

            @Override
            public void onAdOpened() {
                // 广告打开回调
                Log.e(TAG, "hyw-adEvent-insert-opened");
                sendToScript("onAdOpened");

            }

            @Override
            public void onAdLeftApplication() {
                // 离开应用回调
                sendToScript("onAdLeftApplication");

            }
        });
        ad.showAd(activity);
    }
}
