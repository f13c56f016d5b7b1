// Stand-in for the mediation ad SDK: the slot of an interstitial (its settings are taken and not used).
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotInterstitial {
    public static class Builder {
        public Builder setGMAdSlotBaiduOption(GMAdSlotOption option) {
            return this;
        }

        public Builder setGMAdSlotGDTOption(GMAdSlotOption option) {
            return this;
        }

        public Builder setImageAdSize(int width, int height) {
            return this;
        }

        public Builder setVolume(float volume) {
            return this;
        }

        public GMAdSlotInterstitial build() {
            return new GMAdSlotInterstitial();
        }
    }
}
