package com.cocos.game;

/**
 * The policy and service page URLs from the settings, which GetSystemInfo hands to script.
 */
public class GameConfig {
    private final String policyUrl;
    private final String serviceUrl;

    public GameConfig(String policyUrl, String serviceUrl) {
        this.policyUrl = policyUrl;
        this.serviceUrl = serviceUrl;
    }

    public String getPolicyUrl() {
        return policyUrl;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }
}
