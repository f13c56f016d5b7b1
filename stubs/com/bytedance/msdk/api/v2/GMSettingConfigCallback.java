// Stand-in for the mediation ad SDK: hears once the SDK's config is loaded.
package com.bytedance.msdk.api.v2;

public interface GMSettingConfigCallback {
    void configLoad();
}
