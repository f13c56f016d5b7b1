/*
 * Reads the raw settings resource when the activity is created, copies each value into the shared
 * SDKManager, builds the game and ad configs from those values, and then calls init. Every value
 * goes through setting, so a JVM system property with the same key overrides the resource.
 * Permission results and key presses are passed on to the same SDKManager.
 */
package com.cocos.game;

import android.os.Bundle;
import android.view.KeyEvent;

import com.cocos.lib.CocosActivity;
import com.jallenia.ad.config.AdConfig;
import com.jallenia.ad.config.PoolConfig;
import com.jallenia.ad.config.SplashConfig;
import com.jallenia.xiaoxiaole.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The activity that Android launches: it reads the settings, hands them to SDKManager and starts it.
 */
public class AppActivity extends CocosActivity {
    private final Properties settings = new Properties();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The settings must be loaded before any setter below runs. A read failure stops creation
        // with an IllegalStateException instead of going on with empty settings.
        try (InputStream in = getResources().openRawResource(R.raw.settings)) {
            settings.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("settings", e);
        }
        SDKManager sdk = SDKManager.shared();
        sdk.setApp(getApplication());
        sdk.setAppClientId(setting("clientId"));
        sdk.setAppProjectId(setting("projectId"));
        sdk.setAppUMengId(setting("umengKey"));
        sdk.setAppChannel(setting("channel"));
        sdk.setGameConfig(new GameConfig(setting("policyUrl"), setting("serviceUrl")));
        sdk.setAdConfig(new AdConfig(setting("adAppId"), setting("projectId"), sdk.getAppChannel(),
                setting("reportBaseUrl"), number("preloadTime"),
                new SplashConfig(setting("splashId"), number("coldSplashAdMax")),
                pool("reward"), pool("interstitial"), pool("full"), pool("feed")));
        sdk.init(this);
    }

    private String setting(String key) {
        // A system property wins over the resource, and a key found in neither gives "".
        return System.getProperty(key, settings.getProperty(key, ""));
    }

    private int number(String key) {
        // A missing numeric key gives "", which is not a number, so parseInt throws and creation
        // fails.
        return Integer.parseInt(setting(key));
    }

    private PoolConfig pool(String type) {
        // Builds a pool config from three keys named after the type: for "reward" these are
        // rewardId, rewardPoolMax and rewardReqMax.
        return new PoolConfig(setting(type + "Id"), number(type + "PoolMax"), number(type + "ReqMax"));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKManager.shared().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // SDKManager sees the key first, but the superclass's answer is the one returned.
        SDKManager.shared().onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }
}
