/*
 * Keeps up to three interstitial full-screen ads for the game script and shows the oldest on
 * request. onPreload fills the slot id, reward fields and design size from JSON, swapping in a
 * fixed slot id when isTestAdAppId() is true, then calls loadConfig. loadAd reads those fields to
 * build each request. An ad is queued in the cached callback, not the load callback. onShowAd
 * plays the head of adList without removing it, and only onDestroy drops that head. Show events
 * reach the script under generic names such as "onAdShow" and "onAdClosed".
 */
package com.cocos.game.adManager;

import android.util.Log;

import androidx.annotation.NonNull;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdListener;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;

import java.util.ArrayList;

import org.json.JSONObject;

public class AdInterstitialFullManager extends AdBaseManager {
    private static final String TAG = AdInterstitialFullManager.class.getSimpleName();

    /**
     * Oldest-first queue of cached ads, at most three, shared by loadAd, onShowAd and onDestroy.
     */
    private ArrayList<GMInterstitialFullAd> adList;
    private static AdInterstitialFullManager _instance;
    /**
     * Design size from onPreload, passed to setImageAdSize unchanged with no px-to-dip conversion;
     * it is 0 when the JSON lacks "width" or "height".
     */
    private int designWidth;
    private int designHeight;

    private String userId;
    private String rewardName;
    private int rewardAmount;


    /**
     * Lazily creates one instance and returns it on every later call.
     */
    public static AdInterstitialFullManager shared(){
        if (_instance == null){
            _instance = new AdInterstitialFullManager();
        }
        return _instance;
    }

    public AdInterstitialFullManager(){
        adList = new ArrayList<>();
    }

    @Override
    public void loadAd() {
        // Each call builds its own ad, and the cached callback below adds only that ad to the
        // list.
        final GMInterstitialFullAd ad = new GMInterstitialFullAd(activity, slotId);
        // Orientation is fixed at 1 here; no orientation value is read from the JSON for this ad
        // type.
        GMAdSlotInterstitialFull adSlot = new GMAdSlotInterstitialFull.Builder()
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setImageAdSize(designWidth, designHeight) //广告图片尺寸
                .setVolume(.1f) //广告的音量
                .setUserID(userId)//用户id
                .setRewardName(rewardName) //奖励的名称
                .setRewardAmount(rewardAmount)  //奖励的数量
                .setOrientation(1) //期望视频的播放方向
                .build();
        Log.e(TAG, "hyw-adRequest-insert-full");
        ad.loadAd(adSlot, new GMInterstitialFullAdLoadCallback() {
            @Override
            public void onInterstitialFullAdLoad() {
                // 插屏全屏广告加载完成
                sendToScript("onInterstitialFullAdLoad", adList.size() + "");
            }

            @Override
            public void onInterstitialFullCached() {
                // 插屏全屏广告缓存回调，最多保留3个
                if(adList.size() < 3) {
                    // Only a cached ad is kept; with three already queued this one is discarded
                    // and "3" is still reported.
                    adList.add(ad);
                }
                sendToScript("onInterstitialFullCached", adList.size() + "");
            }

            @Override
            public void onInterstitialFullLoadFail(@NonNull AdError adError) {
                Log.e(TAG, "hyw-adRequest-insert-full-error-" + adError.code);
                // 插屏全屏广告加载失败
                sendToScript("onInterstitialFullLoadFail", null, adError);
            }
        });
    }

    public void onDestroy() {
        // Drops the head only if it is present and non-null, then reports how many ads remain.
        if(adList.size() > 0  && adList.get(0) != null) {
            adList.remove(0);
        }
        sendToScript("onDestroy", adList.size() + "");
    }

    public void onPreload(JSONObject info) {
        slotId = info.optString("slotId");
        // When isTestAdAppId() is true, the slot id sent by the script is ignored and a fixed one
        // is used.
        if(isTestAdAppId()) {
            slotId = "947440736";
        }
        userId = info.optString("userId", "0");
        rewardName = info.optString("rewardName", "0");
        rewardAmount = info.optInt("rewardAmount", 0);
        designWidth = info.optInt("width");
        designHeight = info.optInt("height");

        loadConfig();
    }

    public void onShowAd() {
        // An empty queue is reported with the same event name as a real show failure, so the
        // script handles both the same way.
        if(adList.size() == 0) {
            sendToScript("onAdShowFail");
            return;
        }
        // The ad is read, not removed; each later onShowAd returns this same ad until onDestroy
        // runs.
        final GMInterstitialFullAd ad = adList.get(0);

        ad.setAdInterstitialFullListener(new GMInterstitialFullAdListener() {
            @Override
            public void onInterstitialFullShow() {
                // 插屏全屏广告展示
                try {
                    // The eCPM is read inside the show callback and sent as the "onAdShow"
                    // payload; if the lookup throws, "0" is sent so the script still gets the show
                    // event.
                    sendToScript("onAdShow", ad.getShowEcpm().getPreEcpm());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendToScript("onAdShow", "0");
                }
            }

            @Override
            public void onInterstitialFullShowFail(@NonNull AdError adError) {
                // 插屏广告展示失败回调
                Log.e(TAG, "hyw-adRequest-insert-full-showfail-" + adError.code);
                sendToScript("onAdShowFail", null, adError);
            }

            @Override
            public void onInterstitialFullClick() {
                // 插屏广告点击回调
                sendToScript("onInterstitialFullClick");

            }

            @Override
            public void onInterstitialFullClosed() {
                // 插屏广告关闭回调
               sendToScript("onAdClosed");
            }

            @Override
            public void onAdOpened() {
                // 广告打开回调
                sendToScript("onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                // 离开应用回调
                sendToScript("onAdLeftApplication");
            }

            @Override
            public void onRewardVerify(@NonNull RewardItem rewardItem) {
                sendToScript("onRewardVerify", rewardItem);
            }

            @Override
            public void onSkippedVideo() {
                // 用户跳过视频
                sendToScript("onSkippedVideo");

            }

            @Override
            public void onVideoComplete() {
                // 视频播放完成
                sendToScript("onVideoComplete");

            }

            @Override
            public void onVideoError() {
                // 视频出错回调
                sendToScript("onVideoError");
            }
        });
        Log.e(TAG, "hyw-adRequest-insert-full");
        // The listener is attached above, before showAd, so that show events are not missed.
        ad.showAd(activity);
    }

}
