// Stands in for the Cocos engine's CocosHelper.
package com.cocos.lib;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class CocosHelper {
    static CocosActivity activity;

    public static CocosActivity getActivity() {
        return activity;
    }

    public static String getWritablePath() {
        return activity.getFilesDir().getAbsolutePath();
    }

    public static void copyTextToClipboard(String text) {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
