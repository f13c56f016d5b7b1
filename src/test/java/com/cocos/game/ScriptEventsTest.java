/*
 * Sends each script message that the app handles, then checks the answer sent back to script or
 * the effect on preferences, files, views, the clipboard, toasts and the report server. answer is
 * overridden so that the server's ad switch follows the adSwitch field. prefs reads the
 * preferences file named after the package. Each test starts from an AppActivity freshly set up by
 * the base class.
 */
package com.cocos.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.cocos.lib.JsbBridge;
import com.device.oaid.OaidService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

public class ScriptEventsTest extends AppTestBase {
    private static final String PHONE = "{\"permissionList\":[\"" + Manifest.permission.READ_PHONE_STATE + "\"]}";
    private String adSwitch = "1";

    @Override
    protected String answer(String key) {
        // Only ad/switch changes. Its isShowAd is read from adSwitch when the request arrives, so
        // setting adSwitch before a restart changes the next answer.
        return key.equals("ad/switch") ? "{\"code\":200,\"data\":{\"isShowAd\":\"" + adSwitch + "\"}}" : super.answer(key);
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(activity.getPackageName(), 0);
    }

    private void doInit() {
        send("NativeStorage", "{\"key\":\"doInit\",\"value\":\"1\"}");
        until(GMMediationAdSdk::configLoadSuccess);
    }

    @Test
    public void getSystemInfo() throws Exception {
        send("GetSystemInfo", "");
        JSONObject info = new JSONObject(sent("GetSystemInfo").get(0));
        assertEquals("com.jallenia.xiaoxiaole", info.getString("packageName"));
        assertEquals("消消乐", info.getString("appName"));
        assertEquals("android", info.getString("deviceOS"));
        // The OAID is compared with what OaidService gives for the same activity, not with a fixed
        // value.
        assertEquals(OaidService.getOaid(activity), info.getString("OAID"));
        assertEquals("1001", info.getString("projectId"));
        assertEquals("", info.getString("realChannel"));
        assertEquals("1.0.0", info.getString("appVersion"));
        assertEquals(1, info.getInt("appVersionCode"));
        assertEquals("https://www.jallenia.com/policy.html", info.getString("policyUrl"));
        assertEquals("https://www.jallenia.com/service.html", info.getString("serviceUrl"));
    }

    @Test
    public void checkPermissions() {
        send("CheckAndroidPermissions", PHONE);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        send("CheckAndroidPermissions", PHONE);
        // The check made before the grant answers error; the check made after it answers success.
        assertEquals(Arrays.asList("error", "success"), sent("CheckAndroidPermissions"));
    }

    @Test
    public void askPermissionsAndAnswer() {
        send("AskAndroidPermissions", PHONE);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, asked);
        // The permission result is fed back by hand with request code 1. A denial answers error; a
        // grant, made real on the shadow application first, answers success.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(activity.getApplication()).grantPermissions(asked);
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("error", "success"), sent("AskAndroidPermissions"));
    }

    @Test
    public void md5OfFile() throws Exception {
        File f = new File(activity.getCacheDir(), "a.txt");
        Files.write(f.toPath(), "abc".getBytes());
        send("MD5", new JSONObject().put("storagePath", f.getPath()).toString());
        // A path with an extra x does not exist, so the second answer carries error in calcMd5.
        send("MD5", new JSONObject().put("storagePath", f.getPath() + "x").toString());
        JSONObject found = new JSONObject(sent("MD5").get(0));
        assertEquals(f.getPath(), found.getString("storagePath"));
        // The expected digest is fixed by the file's content, so changing the written text means
        // changing this value.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", found.getString("calcMd5"));
        assertEquals("error", new JSONObject(sent("MD5").get(1)).getString("calcMd5"));
    }

    private long umengEvents() {
        // Counts SDKManager log lines whose message equals this text. The test takes such a line
        // as the sign that an lv event was passed on.
        return ShadowLog.getLogsForTag("SDKManager").stream().filter(l -> l.msg.equals("xcy-thirdSdk-umeng-lv")).count();
    }

    @Test
    public void umengEventOnlyAfterPolicyAgreement() {
        send("UmengEvent", "{\"eventName\":\"lv\"}");
        assertEquals(0, umengEvents());
        send("InitUmeng", "");
        // InitUmeng stores isAgreePolicy as 1, and only after that does the same event produce a
        // log line.
        assertEquals("1", prefs().getString("isAgreePolicy", "0"));
        send("UmengEvent", "{\"eventName\":\"lv\"}");
        assertEquals(1, umengEvents());
    }

    @Test
    public void onUserId() {
        send("OnUserId", "{\"userId\":\"42\"}");
        assertEquals("42", prefs().getString("UserId", null));
    }

    @Test
    public void copyText() {
        send("CopyText", "{\"text\":\"hello\"}");
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void clearCache() throws Exception {
        File dir = new File(activity.getFilesDir(), "res/sub");
        // Both the directories and the file must be created, so a failed setup fails here instead
        // of letting the later check pass by accident.
        assertTrue(dir.mkdirs() && new File(dir, "a.js").createNewFile());
        send("ClearCache", "");
        // ClearCache removes the res directory itself, not just what is inside it.
        assertFalse(dir.getParentFile().exists());
    }

    @Test
    public void newAppVersionClearsUpdateCacheAtStart() throws Exception {
        File update = new File(activity.getFilesDir(), "@update/sub");
        File kept = new File(activity.getFilesDir(), "kept.txt");
        assertTrue(update.mkdirs() && new File(update, "a.js").createNewFile() && kept.createNewFile());
        // A restart with the stored version unchanged leaves @update in place.
        startApp();
        assertTrue(update.exists());
        // commit writes synchronously, so the next start reads the older version 0.9.0.
        prefs().edit().putString("GameVersionCode", "0.9.0").commit();
        startApp();
        assertFalse(new File(activity.getFilesDir(), "@update").exists());
        // Only @update is removed: other files stay, and the stored version becomes the app's
        // 1.0.0.
        assertTrue(kept.exists());
        assertEquals("1.0.0", prefs().getString("GameVersionCode", null));
    }

    @Test
    public void launchImage() {
        ViewGroup container = (ViewGroup) activity.getSurfaceView().getParent();
        View image = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof ImageView) image = container.getChildAt(i);
        }
        assertEquals(View.VISIBLE, image.getVisibility());
        send("ClearLaunchImage", "");
        assertEquals(View.GONE, image.getVisibility());
        send("ShowLaunchImage", "");
        assertEquals(View.VISIBLE, image.getVisibility());
    }

    @Test
    public void nativeToastInDebugBuildsOnly() {
        // With the debuggable flag cleared, NativeToast shows nothing; with the flag set, the same
        // message shows hi.
        activity.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        send("NativeToast", "{\"text\":\"hi\"}");
        assertEquals(0, ShadowToast.shownToastCount());
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        send("NativeToast", "{\"text\":\"hi\"}");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getAdStatus() throws Exception {
        // With the switch answered as 0, GetAdStatus answers isShowAd false. After a restart with
        // 1, it answers true.
        adSwitch = "0";
        doInit();
        send("GetAdStatus", "");
        assertEquals(Collections.singletonList("{\"isShowAd\":false}"), sent("GetAdStatus"));
        adSwitch = "1";
        startApp();
        until(GMMediationAdSdk::configLoadSuccess);
        send("GetAdStatus", "");
        assertEquals(Collections.singletonList("{\"isShowAd\":true}"), sent("GetAdStatus"));
    }

    @Test
    public void onKeyDown() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back key's code, 4, is passed to script as a string.
        assertEquals(Collections.singletonList("4"), sent("OnKeyDown"));
    }

    @Test
    public void adEventsAnswerAtOnceBeforeAdModuleStarts() {
        send("ShowInterstitialAD", "{}");
        send("ShowRewardVideoAD", "{}");
        send("ShowSplashAD", "{}");
        // Before doInit, each ad message answers as if the ad had finished: onAdOver, or onReward
        // for the reward video.
        assertEquals(Collections.singletonList("{\"adEvent\":\"onAdOver\"}"), sent("ShowInterstitialAD"));
        assertEquals(Collections.singletonList("{\"adEvent\":\"onReward\"}"), sent("ShowRewardVideoAD"));
        assertEquals(Collections.singletonList("{\"adEvent\":\"onAdOver\"}"), sent("ShowSplashAD"));
    }

    @Test
    public void splashShowInterstitialAfterAdModuleStarts() {
        SDKManager.shared().onSplashShowInterstitial();
        pump(5);
        // Before the module starts, this call sends no request to the report server, even after
        // five seconds.
        assertTrue(requests.isEmpty());
        doInit();
        SDKManager.shared().onSplashShowInterstitial();
        until(() -> !reports("ad/cpm").isEmpty());
        assertTrue(reports("ad/cpm").get(0).contains("curCpm=100"));
        // After doInit, the same call reports an eCPM of 100 to ad/cpm but sends nothing to
        // script.
        assertTrue(JsbBridge.toScript.isEmpty());
    }
}
