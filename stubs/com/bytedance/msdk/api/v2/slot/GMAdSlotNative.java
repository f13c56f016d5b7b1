// Stand-in for the mediation ad SDK: the slot of native ads (its settings are taken and not used).
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotNative {
    public static class Builder {
        public Builder setImageAdSize(int width, int height) {
            return this;
        }

        public GMAdSlotNative build() {
            return new GMAdSlotNative();
        }
    }
}
