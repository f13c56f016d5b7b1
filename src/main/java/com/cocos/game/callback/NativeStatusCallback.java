/*
 * Callback that passes an event name and its string argument onward.
 */
package com.cocos.game.callback;

public interface NativeStatusCallback {
    void sendToScript(String eventName, String arg);
}
