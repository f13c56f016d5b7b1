/*
 * Keeps up to three loaded rewarded video ads for the game script and plays the oldest on request.
 * onPreload stores the slot id, user id, orientation and reward settings from JSON, replacing the
 * slot id with a fixed one when isTestAdAppId() is true, then calls loadConfig. loadAd builds a
 * muted request from those fields and queues the ad in its load callback. onShowAd sets a
 * listener, plays the head of adList and 100 ms later posts its eCPM to the script through
 * parentFrameLayout. The head stays queued until onDestroy removes it.
 */
package com.cocos.game.adManager;

import android.util.Log;

import androidx.annotation.NonNull;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;

import java.util.ArrayList;

import org.json.JSONObject;

public class AdRewardVideoManager extends AdBaseManager {
    private static final String TAG = AdRewardVideoManager.class.getSimpleName();
    /**
     * Oldest-first queue of loaded ads, never above three, shared by loadAd, onShowAd and
     * onDestroy.
     */
    private ArrayList<GMRewardAd> adList;

    private static AdRewardVideoManager _instance;

    private String userId;
    private int orientation;
    private String rewardName;
    private int rewardAmount;

    /**
     * Lazily creates the single shared instance on the first call and returns it afterwards.
     */
    public static AdRewardVideoManager shared(){
        if (_instance == null){
            _instance = new AdRewardVideoManager();
        }
        return _instance;
    }

    public AdRewardVideoManager(){
        adList = new ArrayList<>();
    }

    @Override
    public void loadAd() {
        final GMRewardAd ad = new GMRewardAd(activity, slotId);
        // Requests are muted with volume 0, and the reward name, reward amount, user id and
        // orientation come from the last onPreload.
        GMAdSlotRewardVideo adSlot = new GMAdSlotRewardVideo.Builder()
                .setMuted(true) //静音
                .setVolume(0.0F) //广告的音量
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setRewardName(rewardName)
                .setRewardAmount(rewardAmount)
                .setUserID(userId)
                .setUseSurfaceView(false) //不使用SurfaceView播放视频广告
                .setOrientation(orientation)//期望视频的播放方向
                .build();

        Log.e(TAG, "hyw-adRequest-video");
        ad.loadAd(adSlot, new GMRewardedAdLoadCallback() {
            @Override
            public void onRewardVideoAdLoad() {
                // 激励视频加载完成，最多保留3个
                if(adList.size() < 3) {
                    // With three ads queued, a newly loaded one is dropped and the script still
                    // sees "3".
                    adList.add(ad);
                }
                sendToScript("onRewardVideoAdLoad", adList.size() + "");
            }

            @Override
            public void onRewardVideoCached() {
                // 激励视频缓存回调
                sendToScript("onRewardVideoCached", adList.size() + "");
            }

            @Override
            public void onRewardVideoLoadFail(@NonNull AdError adError) {
                // 激励视频加载失败
                Log.e(TAG, "hyw-adRequest-video-loadFail-" + adError.code);
                sendToScript("onRewardVideoLoadFail", null, adError);
            }
        });
    }

    public void onDestroy() {
        // The head, if present and non-null, is removed; the remaining count is sent even when
        // nothing was removed.
        if(adList.size() > 0  && adList.get(0) != null) {
            adList.remove(0);
        }
        sendToScript("onDestroy", adList.size() + "");
    }

    public void onPreload(JSONObject info) {
        slotId = info.optString("slotId");
        // A true isTestAdAppId() replaces the slot id the script sent.
        if(isTestAdAppId()) {
            slotId = "945493668";
        }
        // Missing keys fall back to "0" for user id and reward name, 1 for orientation and 0 for
        // reward amount.
        userId = info.optString("userId", "0");
        orientation = info.optInt("orientation", 1);
        rewardName = info.optString("rewardName", "0");
        rewardAmount = info.optInt("rewardAmount", 0);

        loadConfig();
    }

    public void onShowAd() {
        if(adList.size() == 0) {
            // With an empty queue the script gets the show-failure event with no error, and
            // nothing is played.
            sendToScript("onRewardedAdShowFail");
            return;
        }

        // The ad is read, not removed, so repeated onShowAd calls without onDestroy replay this
        // same ad.
        final GMRewardAd ad = adList.get(0);
        ad.setRewardAdListener(new GMRewardedAdListener() {
            @Override
            public void onRewardedAdShow() {
                // 激励视频广告页面展示
                Log.e(TAG, "hyw-adEvent-video-show");
                sendToScript("onRewardedAdShow");
            }

            @Override
            public void onRewardedAdShowFail(@NonNull AdError adError) {
                // 激励视频广告展示失败
                Log.e(TAG, "hyw-adEvent-video-showFail-" + adError.code);
                sendToScript("onRewardedAdShowFail", null, adError);
            }

            @Override
            public void onRewardClick() {
                // 广告点击回调
                Log.e(TAG, "hyw-adEvent-video-click");
                sendToScript("onRewardClick");
            }

            @Override
            public void onRewardedAdClosed() {
                // 点击广告的关闭按钮
                Log.e(TAG, "hyw-adEvent-video-close");
                sendToScript("onRewardedAdClosed");
            }

            @Override
            public void onVideoComplete() {
                // 视频播放完成回调
                Log.e(TAG, "hyw-adEvent-video-complete");
                sendToScript("onVideoComplete");
            }

            @Override
            public void onVideoError() {
                // 视频播放失败回调
                Log.e(TAG, "hyw-adEvent-video-error");
                sendToScript("onVideoError");
            }

            @Override
            public void onRewardVerify(@NonNull RewardItem rewardItem) {
                // 奖励验证回调
                Log.e(TAG, "hyw-adEvent-video-reward");
                // Nothing here grants a reward; the SDK's RewardItem is only forwarded to the
                // script.
                sendToScript("onRewardVerify", rewardItem);
            }

            @Override
            public void onSkippedVideo() {
                // 用户跳过视频
                Log.e(TAG, "hyw-adEvent-video-skip");
                sendToScript("onSkippedVideo");
            }

        });
        ad.showRewardAd(activity);

        // The eCPM is read on a post delayed by 100 ms rather than right after showRewardAd; a
        // lookup that throws sends "0".
        parentFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 延迟获取ecpm
                try {
                    sendToScript("onGetAdCpm", ad.getShowEcpm().getPreEcpm());
                } catch (Exception e) {
                    e.printStackTrace();
                    sendToScript("onGetAdCpm","0");
                }
            }
        }, 100);
    }
}
