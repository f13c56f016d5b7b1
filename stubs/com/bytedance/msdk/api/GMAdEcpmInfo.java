// Stand-in for the mediation ad SDK: the eCPM info of a shown ad.
package com.bytedance.msdk.api;

public class GMAdEcpmInfo {
    private final int adNetworkPlatformId;
    private final String preEcpm;

    public GMAdEcpmInfo(int adNetworkPlatformId, String preEcpm) {
        this.adNetworkPlatformId = adNetworkPlatformId;
        this.preEcpm = preEcpm;
    }

    public int getAdNetworkPlatformId() {
        return adNetworkPlatformId;
    }

    public String getPreEcpm() {
        return preEcpm;
    }
}
