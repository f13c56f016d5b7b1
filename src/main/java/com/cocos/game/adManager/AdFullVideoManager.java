/*
 * Keeps up to three loaded full-screen video ads for the game script and shows them on request.
 * onPreload stores the request parameters from a JSON object and then calls loadConfig. loadAd
 * reads those fields to build each request, so they must be set before it runs. Each successful
 * load appends its own ad object to adList. onShowAd plays the head of that list and onDestroy
 * drops it, so the list advances only through onDestroy. Each SDK callback is forwarded to the
 * script by name, often with the current list size as text.
 */
package com.cocos.game.adManager;

import android.util.Log;

import androidx.annotation.NonNull;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAd;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAdListener;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotFullVideo;

import java.util.ArrayList;

import org.json.JSONObject;

public class AdFullVideoManager extends AdBaseManager{
    private static final String TAG = AdFullVideoManager.class.getSimpleName();
    /**
     * Oldest-first queue of loaded ads, bounded at three by the load callback; it is the only
     * state shared by loading, showing and onDestroy.
     */
    private ArrayList<GMFullVideoAd> adList;

    private static AdFullVideoManager _instance;

    private String userId;
    private int orientation;
    private String rewardName;
    private int rewardAmount;

    /**
     * Creates the instance on the first call and returns that same one afterwards; the constructor
     * is public, so an instance made directly keeps its own separate list.
     */
    public static AdFullVideoManager shared(){
        if (_instance == null){
            _instance = new AdFullVideoManager();
        }
        return _instance;
    }

    public AdFullVideoManager(){
        adList = new ArrayList<>();
    }

    @Override
    public void loadAd() {
        // A new ad object is made per call and captured by the callback below, so several loads
        // can be pending at once and each success adds only its own ad.
        final GMFullVideoAd ad = new GMFullVideoAd(activity, slotId);
        GMAdSlotFullVideo adSlot = new GMAdSlotFullVideo.Builder()
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setUserID(userId) //用户id
                .setOrientation(orientation) //期望视频的播放方向
                .setRewardName(rewardName) //奖励的名称
                .setRewardAmount(rewardAmount)  //奖励的数量
               .build();
        Log.e(TAG, "hyw-adRequest-full");
        ad.loadAd(adSlot, new GMFullVideoAdLoadCallback() {
            @Override
            public void onFullVideoAdLoad() {
                // 全屏视频广告加载完成，最多保留3个
                if(adList.size() < 3) {
                    // With three ads already queued the new one is dropped, not swapped in, so a
                    // fourth successful load still reports "3".
                    adList.add(ad);
                }
                // The size is sent after the optional add, e.g. "1" for the first ad loaded into
                // an empty list.
                sendToScript("onFullVideoAdLoad", adList.size() + "");
            }

            @Override
            public void onFullVideoCached() {
                // 全屏视频广告缓存回调
                sendToScript("onFullVideoCached", adList.size() + "");
            }

            @Override
            public void onFullVideoLoadFail(@NonNull AdError adError) {
                // 全屏视频广告加载失败
                sendToScript("onFullVideoLoadFail", null, adError);
            }
        });
    }

    public void onDestroy() {
        // Removes only when the list is non-empty and its head is non-null; the remaining size is
        // sent either way, "0" when nothing is left.
        if(adList.size() > 0  && adList.get(0) != null) {
            adList.remove(0);
        }
        sendToScript("onDestroy", adList.size() + "");
    }

    public void onPreload(JSONObject info) {
        // optString returns an empty string when "slotId" is absent; the later fields fall back to
        // "0", 1, "0" and 0.
        slotId = info.optString("slotId");
        userId = info.optString("userId", "0");
        orientation = info.optInt("orientation", 1);
        rewardName = info.optString("rewardName", "0");
        rewardAmount = info.optInt("rewardAmount", 0);

        loadConfig();
    }

    public void onShowAd() {
        // With nothing queued, the script is told through the load-failure event name, not a
        // show-failure one, and no ad is shown.
        if(adList.size() == 0) {
            sendToScript("onFullVideoLoadFail");
            return;
        }

        // The ad is read without being removed, so calling onShowAd twice with no onDestroy in
        // between shows the same ad again.
        final GMFullVideoAd ad = adList.get(0);
        // The listener is attached before showFullAd so that show-time events reach the script.
        ad.setFullVideoAdListener(new GMFullVideoAdListener() {
            @Override
            public void onFullVideoAdShow() {
                // 广告展示了
                sendToScript("onFullVideoAdShow");
            }

            @Override
            public void onFullVideoAdShowFail(@NonNull AdError adError) {
                // 广告展示失败了
                sendToScript("onFullVideoAdShowFail", null, adError);
            }

            @Override
            public void onFullVideoAdClick() {
                // 广告被点击了
                sendToScript("onFullVideoAdClick");
            }

            @Override
            public void onFullVideoAdClosed() {
                // 广告被关闭了
                sendToScript("onFullVideoAdClosed");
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

            @Override
            public void onRewardVerify(@NonNull RewardItem rewardItem) {
                // 把奖励传递给脚本
                sendToScript("onRewardVerify", rewardItem);
            }

            @Override
            public void onSkippedVideo() {
                // 用户跳过视频
                sendToScript("onSkippedVideo");
            }

        });
        Log.e(TAG, "hyw-adRequest-full");
        ad.showFullAd(activity);
        // The eCPM is read right after showFullAd() returns, not from a show callback.
        // A lookup that throws (no show info yet) sends "0", as the other managers do.
        try {
            sendToScript("onGetAdCpm", ad.getShowEcpm().getPreEcpm());
        } catch (Exception e) {
            e.printStackTrace();
            sendToScript("onGetAdCpm", "0");
        }
    }

}
