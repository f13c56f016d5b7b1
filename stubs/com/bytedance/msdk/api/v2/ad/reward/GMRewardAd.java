// Stand-in for the mediation ad SDK: a reward video ad.
package com.bytedance.msdk.api.v2.ad.reward;

import android.app.Activity;

import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMBaseAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;

public class GMRewardAd extends GMBaseAd {
    private GMRewardedAdListener listener;

    public GMRewardAd(Activity activity, String unitId) {
        super(unitId);
    }

    /** On success: loaded, then cached. */
    public void loadAd(GMAdSlotRewardVideo slot, GMRewardedAdLoadCallback callback) {
        load(() -> {
            callback.onRewardVideoAdLoad();
            callback.onRewardVideoCached();
        }, callback::onRewardVideoLoadFail);
    }

    public void setRewardAdListener(GMRewardedAdListener listener) {
        this.listener = listener;
    }

    public void showRewardAd(Activity activity) {
        GMRewardedAdListener l = listener;
        // No video plays here, unlike the SDK: show, reward verify, complete and closed fire
        // together in one posted run.
        show(l, () -> {
            l.onRewardedAdShow();
            l.onRewardVerify(new RewardItem(1, "reward"));
            l.onVideoComplete();
            l.onRewardedAdClosed();
        });
    }
}
