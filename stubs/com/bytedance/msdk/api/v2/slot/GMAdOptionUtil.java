// Stand-in for the mediation ad SDK: the builders of the networks' slot options.
package com.bytedance.msdk.api.v2.slot;

public final class GMAdOptionUtil {
    private GMAdOptionUtil() {
    }

    public static GMAdSlotOption.Builder getGMAdSlotBaiduOption() {
        return new GMAdSlotOption.Builder();
    }

    public static GMAdSlotOption.Builder getGMAdSlotGDTOption() {
        return new GMAdSlotOption.Builder();
    }
}
