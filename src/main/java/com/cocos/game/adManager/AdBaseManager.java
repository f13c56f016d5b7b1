/*
 * Shares state and helpers among the pooled ad managers. It keeps the running activity and the
 * container that holds the game's surface view, both taken at construction. It runs a load step
 * that waits for the ad SDK's config. Every ad event goes to script as JSON under the subclass's
 * simple class name, so script can tell the managers apart by that key.
 */
package com.cocos.game.adManager;

import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.cocos.game.SDKManager;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.JsbBridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the pooled ad managers: the running activity, the game's container and the ad events
 * sent to script under the manager's class name as {"adEvent": name, ...}.
 */
public abstract class AdBaseManager {
    static final String TEST_AD_APP_ID = "1000000";
    protected FragmentActivity activity;
    protected FrameLayout parentFrameLayout;
    protected String slotId;

    public AdBaseManager() {
        activity = CocosHelper.getActivity();
        // An instance must be built while CocosHelper has an activity whose surface view sits in a
        // FrameLayout, or this cast throws ClassCastException.
        parentFrameLayout = (FrameLayout) CocosHelper.getActivity().getSurfaceView().getParent();
    }

    public abstract void loadAd();

    /**
     * Loads now when the ad SDK's config is loaded, else once it is.
     */
    public void loadConfig() {
        if (GMMediationAdSdk.configLoadSuccess()) {
            loadAd();
        } else {
            // loadAd then runs from the SDK's config callback instead of now.
            GMMediationAdSdk.registerConfigCallback(this::loadAd);
        }
    }

    public boolean isTestAdAppId() {
        return TEST_AD_APP_ID.equals(SDKManager.shared().getAdConfig().getAppId());
    }

    public void sendToScript(String name) {
        sendToScript(name, null, null);
    }

    public void sendToScript(String name, String arg) {
        sendToScript(name, arg, null);
    }

    public void sendToScript(String name, String arg, AdError error) {
        try {
            // putOpt leaves "arg" out when it is null, so sendToScript(name) sends only
            // {"adEvent": name}.
            JSONObject json = new JSONObject().put("adEvent", name).putOpt("arg", arg);
            if (error != null) {
                // The code and message keys are added only when an error is given.
                json.put("code", error.code).put("message", error.message);
            }
            send(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendToScript(String name, RewardItem item) {
        try {
            send(new JSONObject().put("adEvent", name)
                    .put("amount", item.getAmount()).put("name", item.getRewardName()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void send(JSONObject json) {
        // getClass() is the running subclass, so a manager class named X sends under key "X".
        JsbBridge.sendToScript(getClass().getSimpleName(), json.toString());
    }
}
