// Stands in for the Cocos engine's JsbBridge: messages to script are kept in toScript.
package com.cocos.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike Cocos's bridge, sendToScript delivers nothing to script; events just pile up in toScript.
 */
public class JsbBridge {
    public interface ICallback {
        void onScript(String key, String value);
    }

    public static final List<String[]> toScript = Collections.synchronizedList(new ArrayList<>());
    private static ICallback callback;

    public static void setCallback(ICallback cb) {
        callback = cb;
    }

    public static void sendToScript(String event) {
        sendToScript(event, null);
    }

    public static void sendToScript(String event, String arg) {
        toScript.add(new String[]{event, arg});
    }

    public static void fromScript(String key, String value) {
        callback.onScript(key, value);
    }
}
