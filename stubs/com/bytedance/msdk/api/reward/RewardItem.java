// Stand-in for the mediation ad SDK: the reward of a verified reward video.
package com.bytedance.msdk.api.reward;

public class RewardItem {
    private final float amount;
    private final String rewardName;

    public RewardItem(float amount, String rewardName) {
        this.amount = amount;
        this.rewardName = rewardName;
    }

    public float getAmount() {
        return amount;
    }

    public String getRewardName() {
        return rewardName;
    }
}
