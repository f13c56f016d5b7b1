/*
 * Connects the Cocos script layer to native Android services: ads, WeChat login and sharing,
 * analytics, permissions, preferences, file hashing and device details. Script messages arrive
 * through JsbBridge and are looked up by event name in callbackHashMap. They are run on the UI
 * thread and routed by onOptNative to one handler per SDKBridgeEvent. Most replies go back through
 * nativeStatusCallback under the same event name, usually as a JSON string or as
 * "success"/"error". A single instance from shared() holds the activity, configs and flags. setApp
 * and setAppChannel must run before init, because init's first steps read preferences through app
 * and test appChannel.
 */
package com.cocos.game;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.cocos.game.callback.NativeStatusCallback;
import com.cocos.game.helper.DeviceHelper;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.JsbBridge;
import com.jallenia.ad.SQAdBridge;
import com.jallenia.ad.SQAdManager;
import com.jallenia.ad.config.AdConfig;
import com.jallenia.ad.listener.FeedAdListener;
import com.jallenia.xiaoxiaole.R;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKManager {
    /**
     * Created on the first call to shared(). The public constructor does not set it, so only
     * instances obtained through shared() are the ones the JsbBridge callback in init dispatches
     * to.
     */
    private static SDKManager _instance;
    private final String TAG = "SDKManager";
    private Application app;
    private IWXAPI wxApi;
    private GameConfig gameConfig;
    private SQAdBridge adBridge;
    private AdConfig adConfig;
    private String appClientId;
    private String appProjectId;
    private String appChannel;
    private String appUMengId;
    private String userId;
    /**
     * Starts true and is reset by onInitSdk to whether a non-empty WeChat app id was given. When
     * it is false, onWxLogin answers "error" at once.
     */
    private boolean isWXRegister = true;
    /**
     * Keyed by SDKBridgeEvent.value and filled by registerCallbacks. The JsbBridge callback set in
     * init looks up each incoming script key here.
     */
    public HashMap<String, EventCallback> callbackHashMap = new HashMap<>();
    /**
     * Set by init. The view code casts it to AppActivity to reach the surface view's parent
     * FrameLayout.
     */
    FragmentActivity activity;
    /**
     * Full-screen cover built by initSplashImageView. ShowLaunchImage and ClearLaunchImage only
     * toggle its visibility, so it must exist before those events arrive.
     */
    private ImageView imageView;
    /**
     * Shared by the ask and check handlers, which each overwrite it. onRequestPermissionsResult
     * re-checks whatever list was stored last.
     */
    private List<String> permissions = new ArrayList<>();
    /**
     * At most one feed ad view is attached at a time. onShowFeedExpressAD removes the previous one
     * through onRemoveFeedExpressAD before adding a new one.
     */
    private View feedConvertView;
    /**
     * True from the start of a reward video until its error or reward callback.
     * onSplashShowInterstitial does nothing while it is set.
     */
    private Boolean isPlayRewardVideo = false;
    /**
     * Set once by initSQAdSdk. Every show and preload handler checks it before touching adBridge.
     */
    private boolean isSqSDKInit = false;


    /**
     * A null arg sends only the event name. Any other value, including an empty string, is sent as
     * the payload.
     */
    private NativeStatusCallback nativeStatusCallback = new NativeStatusCallback() {
        @Override
        public void sendToScript(String eventName, String arg) {
            if (arg == null) {
                JsbBridge.sendToScript(eventName);
            } else {
                JsbBridge.sendToScript(eventName, arg);
            }
        }
    };

    public SDKManager() {

    }

    /**
     * onTrigger receives null when the script sent an empty value string, and otherwise the parsed
     * JSON object.
     */
    public interface EventCallback {
        void onTrigger(JSONObject arg);
    }

    private void crashInJava() {
        String xxx = null;
        xxx.equals("");
    }

    /**
     * Reads the withdraw-related flags and counts from SQAdManager.INSTANCE and sends them under
     * script-side key names that differ from the getter names, for example
     * getAccessWithdrawLayered becomes "isUserClassify". If JSON building fails, nothing is sent
     * and the script gets no reply.
     */
    private void onGetSQSdkConfig() {
        try {

            JSONObject jsonObject = new JSONObject();

            SQAdManager adManager = SQAdManager.INSTANCE;
            boolean accessGuideWithdraw = adManager.getAccessGuideWithdraw();
            boolean accessShowDailyWithdraw = adManager.getAccessShowDailyWithdraw();
            int firstWithdrawVideoCounts = adManager.getFirstWithdrawVideoCounts();
            int dailyWithdrawVideoCounts = adManager.getDailyWithdrawVideoCounts();
            int firstWithdrawVideoTimeGap = adManager.getFirstWithdrawVideoTimeGap();
            int dailyWithdrawVideoTimeGap = adManager.getDailyWithdrawVideoTimeGap();
            boolean accessDailyWithdraw = adManager.getAccessDailyWithdraw();
            boolean accessWithdrawLayered = adManager.getAccessWithdrawLayered();


            jsonObject.put("isGuideWithdraw", accessGuideWithdraw);
            jsonObject.put("isShowDailyWithdraw", accessShowDailyWithdraw);
            jsonObject.put("firstWithdrawVideoCount", firstWithdrawVideoCounts);
            jsonObject.put("firstWithdrawVideoTimeGap", firstWithdrawVideoTimeGap);
            jsonObject.put("dailyWithdrawVideoCount", dailyWithdrawVideoCounts);
            jsonObject.put("dailyWithdrawVideoTimeGap", dailyWithdrawVideoTimeGap);
            jsonObject.put("isFitDailyWithdraw", accessDailyWithdraw);
            jsonObject.put("isUserClassify", accessWithdrawLayered);


            nativeStatusCallback.sendToScript(SDKBridgeEvent.GetSQSdkConfig.value, jsonObject.toString());
            Log.e(TAG, "xcy-sqsdk-config-" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * The reply goes out under the event name passed in, as {"isShowAd":true|false}.
     */
    private void onGetAdStatus(String event) {

        boolean isShowAd = SQAdManager.INSTANCE.isShowAd();
        Log.e(TAG, "isShowAd:" + isShowAd);

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("isShowAd", isShowAd);
            nativeStatusCallback.sendToScript(event, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    private void onClearUpdateCache() {

        String resDir = CocosHelper.getWritablePath() + "/@update";
        deleteDirWithFile(new File(resDir));

    }

    /**
     * Deletes everything under the writable path, including the folder itself, so the engine has
     * to recreate it before writing there again.
     */
    private void onClearCache() {

        String resDir = CocosHelper.getWritablePath();
        deleteDirWithFile(new File(resDir));

    }

    /**
     * Works depth first: files are deleted, subfolders are handled by recursion, and then the
     * emptied folder is removed. A null, missing or non-directory argument returns without doing
     * anything. The results of delete are not checked.
     */
    private void deleteDirWithFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                Log.e(TAG, "DELETE FILE " + file.getPath());
                file.delete();
            } else if (file.isDirectory())
                deleteDirWithFile(file);
        }
        dir.delete();
    }


    private void onCopyText(JSONObject jsonObject) {


        // optString gives "" when "text" is absent, so an empty string is copied.
        String text = jsonObject.optString("text");
        CocosHelper.copyTextToClipboard(text);


    }

    /**
     * Sends back the request object itself with "calcMd5" added, so the script still has its own
     * "storagePath" to match the reply. When the hash cannot be computed, "calcMd5" is "error".
     */
    private void onMD5(JSONObject jsonObject) {
        String storagePath = jsonObject.optString("storagePath");
        String md5 = getFileMD5(new File(storagePath));


        if (md5 == null) {
            md5 = "error";
        }

        try {
            jsonObject.put("calcMd5", md5);
            nativeStatusCallback.sendToScript(SDKBridgeEvent.MD5.value, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onClearLaunchImage() {
        imageView.setVisibility(View.GONE);
    }

    private void onShowLaunchImage() {
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Streams the file through MD5 in 1024-byte chunks. It returns null for a path that is not a
     * regular file or when any exception is thrown while reading. Otherwise it returns 32
     * lowercase hex characters, because MD5 gives 16 bytes.
     */
    private String getFileMD5(File file) {
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bytesToHexString(digest.digest());
    }

    /**
     * Each byte is masked to 0..255 and written as two lowercase hex digits, with a leading 0
     * added for single-digit values. For example, byte -1 becomes 255 and "ff", and byte 10
     * becomes "a" and then "0a". A null or empty array gives null, not "".
     */
    private String bytesToHexString(byte[] src) {

        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    private void onNativeToast(JSONObject jsonObject) {

        // The toast appears only when DeviceHelper reports a debug build. In other builds the
        // request is ignored and no reply is sent.
        if (DeviceHelper.shared().isApkInDebug()) {
            String message = jsonObject.optString("text");
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * A full-size image is added over the surface view's parent to cover
     * it. It stays until ClearLaunchImage hides it.
     */
    private void initSplashImageView() {

        // This FrameLayout is the same container the feed and splash ad views are later added to.
        // Views added after this image are drawn above it.
        FrameLayout container = (FrameLayout) ((AppActivity) activity).getSurfaceView().getParent();
        imageView = new ImageView(activity);
        imageView.setImageResource(R.mipmap.b1);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(imageView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Chooses the WeChat media object in a fixed priority: a webpage when webUrl is set, otherwise
     * an image when a bitmap could be decoded, otherwise text. For example, with webUrl and imgUrl
     * both set, the message is a webpage with the downloaded image as its thumbnail, and the type
     * is "web". With all four of text, webUrl, imgUrl and imgPath empty, it returns without any
     * reply.
     */
    private void onShareApp(JSONObject jsonObject) {


        String title = jsonObject.optString("title");
        String description = jsonObject.optString("description");
        String text = jsonObject.optString("text");
        String webUrl = jsonObject.optString("webUrl");
        String imgUrl = jsonObject.optString("imgUrl");
        String imgPath = jsonObject.optString("imgPath");
        String extraMsg = jsonObject.optString("extraMsg");

        if (text.isEmpty() && webUrl.isEmpty() && imgUrl.isEmpty() && imgPath.isEmpty()) {
            return;
        }

        // optInt returns 0 when "targetScene" is missing. The value is passed straight into
        // req.scene.
        int scene = jsonObject.optInt("targetScene");


        // The share runs off the UI thread because imgUrl is fetched over the network. Only
        // IOException is caught, and a failure here answers "error". The share result arrives later
        // through onWxShareCallback.
        new Thread() {
            @Override
            public void run() {
                try {

                    String type = "";
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.title = title;
                    msg.description = description;
                    if (!extraMsg.isEmpty()) {
                        msg.messageExt = extraMsg;
                    }

                    Bitmap bmp = null;
                    // imgUrl takes precedence over imgPath. A local path that does not exist, or
                    // that cannot be decoded, leaves bmp null, and the share falls back to a
                    // webpage or text.
                    if (!imgUrl.isEmpty()) {
                        URL netUrl = new URL(imgUrl);
                        try (InputStream is = netUrl.openStream()) {
                            bmp = BitmapFactory.decodeStream(is);
                        }
                    } else {
                        if (!imgPath.isEmpty()) {
                            File f = new File(imgPath);
                            if (f.exists()) {
                                bmp = BitmapFactory.decodeFile(imgPath);
                            }
                        }
                    }

                    if (!webUrl.isEmpty()) {
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = webUrl;
                        msg.mediaObject = webpage;
                        type = "web";
                    }

                    // A text share uses msg.title when "text" is empty. This path can only be
                    // reached with empty text if webUrl is empty and an image source was given but
                    // produced no bitmap.
                    if (bmp == null) {
                        if (msg.mediaObject == null) {
                            WXTextObject textObj = new WXTextObject();
                            if (text.isEmpty()) {
                                textObj.text = msg.title;
                            } else {
                                textObj.text = text;
                            }

                            msg.mediaObject = textObj;
                            type = "text";
                        }
                    } else {
                        if (msg.mediaObject == null) {
                            WXImageObject imgObj = new WXImageObject(bmp);
                            msg.mediaObject = imgObj;
                            type = "img";
                        }
                        // The 150x150 thumbnail is made from bmp before bmp.recycle(), so the
                        // scaling step must stay ahead of the recycle. The thumbnail is attached
                        // in every image case, including webpage shares.
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp,
                                150, 150, true);
                        bmp.recycle();
                        msg.thumbData = DeviceHelper.shared().bmpToByteArray(
                                thumbBmp, true);
                    }

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The transaction id is the type plus the current millisecond time, for
                    // example "img" followed by the timestamp.
                    req.transaction = buildTransaction(type);
                    req.message = msg;
                    req.scene = scene;
                    wxApi.sendReq(req);
                } catch (IOException e) {
                    e.printStackTrace();
                    nativeStatusCallback.sendToScript(SDKBridgeEvent.OnShareApp.value, "error");
                }
            }
        }.start();


    }

    /**
     * The auth code is not returned here. It arrives later through onWxLoginCallback, which sends
     * it under the WxLogin event.
     */
    private void onWxLogin(JSONObject jsonObject) {

        if (!isWXRegister) {
            nativeStatusCallback.sendToScript(SDKBridgeEvent.WxLogin.value, "error");
            return;
        }

        if (wxApi.isWXAppInstalled()) {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_contact";
            req.state = "none";
            wxApi.sendReq(req);
        } else {
            // When WeChat is not installed, a short toast is shown and the script gets "error".
            Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show();
            nativeStatusCallback.sendToScript(SDKBridgeEvent.WxLogin.value, "error");
        }
    }

    private void onWxLogout(JSONObject jsonObject) {

    }

    // Clears the hot-update cache when the installed app version changed
    private void checkReInstall() {
        // The default is the current version name, so the first run and an unchanged version both
        // skip the clear. For example, a stored "1.0.0" against a current "1.0.1" clears the
        // update cache. The current version is then stored either way.
        String last = getPreferenceData("GameVersionCode", DeviceHelper.shared().getVersionName());
        if (!last.equals(DeviceHelper.shared().getVersionName())) {
            onClearUpdateCache();
        }
        setPreferenceData("GameVersionCode", DeviceHelper.shared().getVersionName());
    }

    private void onUMEvent(JSONObject jsonObject) {

        // Analytics events are dropped until isAgreePolicy is set to something other than "0".
        // onInitUmeng sets it to "1".
        if (getPreferenceData("isAgreePolicy", "0").equals("0")) {
            return;
        }

        String eventName = jsonObject.optString("eventName");
        if (eventName.isEmpty()) {
            return;
        }
        // The channel is sent with every event as the third argument of onEvent.
        MobclickAgent.onEvent(activity, eventName, appChannel);
        Log.e(TAG, "xcy-thirdSdk-umeng-" + eventName);
    }

    /**
     * A null type gives only the timestamp.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void onShowFeedExpressAD(String event, JSONObject jsonObject) {

        // Before the ad SDK is ready this returns with no reply, unlike the interstitial and
        // reward handlers, which report a final status.
        if (!isSqSDKInit) {
            return;
        }

        onRemoveFeedExpressAD();
        View convertView = LayoutInflater.from(activity).inflate(R.layout.D, null);
        // The view starts hidden. onRenderSuccess makes it visible, so a feed that never renders
        // stays invisible but still attached until it is removed.
        convertView.setVisibility(View.GONE);
        ((FrameLayout) ((AppActivity) activity).getSurfaceView().getParent()).addView(convertView);
        feedConvertView = convertView;

        LinearLayout feedAdContainer = convertView.findViewById(R.id.o3);
        LinearLayout marginInfo = convertView.findViewById(R.id.q3);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) marginInfo.getLayoutParams();

        // The q3 view's layout height is set to "topMargin" in pixels. A missing value gives 0.
        layoutParams.height = jsonObject.optInt("topMargin");
        marginInfo.setLayoutParams(layoutParams);

        adBridge.startFeed(activity, feedAdContainer, new FeedAdListener() {
            @Override
            public void onAdClick() {

            }

            @Override
            public void onAdShow() {
                sendAdStatusToScript(event, "onAdShow");
            }

            @Override
            public void onDislike() {

            }

            @Override
            public void onRequestExceedLimit(int limit) {

            }

            @Override
            public void onBeforeAdRequest(int reqNo) {

            }

            @Override
            public void onAdPeekFromPool() {

            }

            @Override
            public void onAdLoadedFail() {

            }

            @Override
            public void onRenderSuccess(@NonNull final View view) {
                sendAdStatusToScript(event, "onRenderSuccess");

                // The null check covers a RemoveFeedExpressAD call made before rendering finished,
                // after which there is no view left to show.
                if (feedConvertView != null) {
                    feedConvertView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRenderFail(@NonNull View view) {

            }

            @Override
            public void onSingleLoaded(@NonNull GMNativeAd gmNativeAd) {

            }
        }, "", true, false);
    }

    /**
     * Does nothing when no feed view is attached. Otherwise it detaches the view and clears the
     * field so the next show starts fresh.
     */
    private void onRemoveFeedExpressAD() {
        if (feedConvertView == null) {
            return;
        }

        FrameLayout container = (FrameLayout) ((AppActivity) activity).getSurfaceView().getParent();
        container.removeView(feedConvertView);
        feedConvertView = null;
    }

    private void onShowInterstitial(String event, JSONObject jsonObject) {


        if (!isSqSDKInit) {
            // Without the ad SDK, the script immediately gets "onAdOver", so its flow continues as
            // if the ad had closed.
            sendAdStatusToScript(event, "onAdOver");
            return;
        }

        // The three callbacks report, in turn, "onAdLoaded", "onAdShow" and "onAdOver" under the
        // same event name.
        adBridge.startInterstitial(activity, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                Log.e(TAG, "hyw-insert-loaded");
                sendAdStatusToScript(event, "onAdLoaded");
                return null;
            }
        }, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                Log.e(TAG, "hyw-insert-adshow");
                sendAdStatusToScript(event, "onAdShow");
                return null;
            }
        }, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                Log.e(TAG, "hyw-insert-adclose");
                sendAdStatusToScript(event, "onAdOver");
                return null;
            }
        });


    }

    /**
     * The three preload methods do nothing until the ad SDK is initialised. Each one only asks
     * adBridge to prepare its ad type.
     */
    private void onPreloadFullVideo() {
        if (!isSqSDKInit) {
            return;
        }
        adBridge.prepareFull(activity);
    }

    private void onPreloadInsertVideo() {
        if (!isSqSDKInit) {
            return;
        }
        adBridge.prepareInsert(activity);
    }

    private void onPreloadRewardVideo() {
        if (!isSqSDKInit) {
            return;
        }
        adBridge.prepareVideo(activity);
    }

    private void onShowRewardVideoAD(String event, JSONObject jsonObject) {

        if (!isSqSDKInit) {
            // Without the ad SDK, the script is sent "onReward" at once, so the reward is granted
            // without an ad.
            sendAdStatusToScript(event, "onReward");
            return;
        }
        // The flag is cleared only in the error and reward callbacks. While it is set,
        // onSplashShowInterstitial will not start.
        setPlayRewardVideo(true);
        adBridge.startRewardVideo(activity, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                sendAdStatusToScript(event, "onAdShow");
                return null;
            }
        }, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                setPlayRewardVideo(false);
                sendAdStatusToScript(event, "onAdError");
                return null;
            }
        }, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                setPlayRewardVideo(false);
                sendAdStatusToScript(event, "onReward");
                return null;
            }
        });

    }

    /**
     * The payload is always of the form {"adEvent":"onAdShow"}, sent under the given event name.
     */
    private void sendAdStatusToScript(String event, String adEvent) {

        sendAdStatusToScript(event, adEvent, "");

    }

    private void sendAdStatusToScript(String event, String adEvent, String adPosition) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("adEvent", adEvent);
            nativeStatusCallback.sendToScript(event, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true only if every permission in the current list is granted. It stops at the first
     * one that is not, and returns true for an empty list.
     */
    private boolean checkSelfPermissions() {
        boolean isAllow = true;
        for (int i = 0; i < permissions.size(); i++) {
            int isPermission = ContextCompat.checkSelfPermission(activity, permissions.get(i));
            if (isPermission != PackageManager.PERMISSION_GRANTED) {
                isAllow = false;
                break;
            }
        }
        return isAllow;
    }

    private void requestPermissions() {
        // The request code is 1. The result is handled by onRequestPermissionsResult, which checks
        // the current permissions list instead of the code.
        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), 1);
    }

    /**
     * optJSONArray returns null when "permissionList" is missing. The resulting exception is
     * caught and permissions are still requested with whatever list was built up to that point.
     */
    private void onAskAndroidPermissions(JSONObject jsonObject) {
        try {
            JSONArray permissionList = jsonObject.optJSONArray("permissionList");
            permissions.clear();
            for (int i = 0; i < permissionList.length(); i++) {
                permissions.add(permissionList.get(i).toString());
            }
            requestPermissions();
        } catch (Exception e) {
            requestPermissions();
        }
    }

    /**
     * Replies "success" only when every listed permission is already granted. A JSON error while
     * reading the list replies "error". This handler only checks and never prompts the user.
     */
    private void onCheckAndroidPermissions(JSONObject jsonObject) {

        try {
            JSONArray permissionList = jsonObject.optJSONArray("permissionList");
            permissions.clear();
            for (int i = 0; i < permissionList.length(); i++) {
                permissions.add(permissionList.get(i).toString());
            }
            if (checkSelfPermissions()) {
                nativeStatusCallback.sendToScript(SDKBridgeEvent.CheckAndroidPermissions.value, "success");
            } else {
                nativeStatusCallback.sendToScript(SDKBridgeEvent.CheckAndroidPermissions.value, "error");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            nativeStatusCallback.sendToScript(SDKBridgeEvent.CheckAndroidPermissions.value, "error");
        }
    }


    /**
     * Gathers package, app, device and version details from DeviceHelper and gameConfig into one
     * JSON reply. gameConfig must be set before this event arrives.
     */
    private void onGetSystemInfo() {

        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("packageName", activity.getPackageName());

            jsonObject.put("appName", DeviceHelper.shared().getAppName());
            jsonObject.put("deviceOS", "android");
            jsonObject.put("deviceModel", DeviceHelper.shared().getDeviceModel());
            jsonObject.put("deviceVersion", DeviceHelper.shared().getDeviceVersion());
            jsonObject.put("deviceBrand", DeviceHelper.shared().getDeviceBrand());
            jsonObject.put("deviceName", DeviceHelper.shared().getDeviceName());

            jsonObject.put("cpuCount", 32);
            jsonObject.put("OAID", DeviceHelper.shared().getOAID());

            jsonObject.put("projectId", appProjectId);
            jsonObject.put("realChannel", DeviceHelper.shared().getRealChannel());
            jsonObject.put("appVersion", DeviceHelper.shared().getVersionName());
            jsonObject.put("appVersionCode", DeviceHelper.shared().getAppVersionCode());

            jsonObject.put("policyUrl", gameConfig.getPolicyUrl());
            jsonObject.put("serviceUrl", gameConfig.getServiceUrl());

            nativeStatusCallback.sendToScript(SDKBridgeEvent.GetSystemInfo.value, jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Replies with the client id and the current channel. The channel is the value set through
     * setAppChannel.
     */
    private void onGetChannelInfo() {

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appClient", appClientId);
            jsonObject.put("channel", appChannel);
            jsonObject.put("key1", "YOUR_KEY_1");
            jsonObject.put("key2", "YOUR_KEY_2");
            nativeStatusCallback.sendToScript(SDKBridgeEvent.GetChannelInfo.value, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds one callback for each SDKBridgeEvent value. Each callback runs onOptNative through
     * activity.runOnUiThread with the same event and argument.
     */
    private void registerCallbacks() {
        for (final SDKBridgeEvent event : SDKBridgeEvent.values()) {
            callbackHashMap.put(event.value, new EventCallback() {
                @Override
                public void onTrigger(final JSONObject jsonObject) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onOptNative(event, jsonObject);
                        }
                    });
                }
            });
        }
    }

    /**
     * Routes each event to its handler. Events with no case, such as OnKeyDown, which is only sent
     * from native to script, reach default and are ignored. ExitApp ends the process with
     * System.exit(0).
     */
    final void onOptNative(SDKBridgeEvent event, final JSONObject jsonObject) {

        switch (event) {
            case GetChannelInfo: {
                onGetChannelInfo();
            }
            break;
            case GetSystemInfo: {
                onGetSystemInfo();
            }
            break;
            case CheckAndroidPermissions: {
                onCheckAndroidPermissions(jsonObject);
            }
            break;
            case AskAndroidPermissions: {
                onAskAndroidPermissions(jsonObject);
            }
            break;
            case MD5: {
                onMD5(jsonObject);
            }
            break;
            case InitSdk:
                onInitSdk(jsonObject);
                break;
            case InitUmeng:
                onInitUmeng();
                break;
            case WxLogin:
                onWxLogin(jsonObject);
                break;
            case WxLogout:
                onWxLogout(jsonObject);
                break;
            case OnShareApp:
                onShareApp(jsonObject);
                break;
            case UmengEvent:
                onUMEvent(jsonObject);
                break;
            case OnUserId:
                onUserId(jsonObject);
                break;
            case CopyText:
                onCopyText(jsonObject);
                break;
            case ClearCache:
                onClearCache();
                break;
            case ClearLaunchImage:
                onClearLaunchImage();
                break;
            case ShowLaunchImage:
                onShowLaunchImage();

                break;
            case GetSQSdkConfig:
                onGetSQSdkConfig();
                break;
            case NativeToast:
                onNativeToast(jsonObject);
                break;
            case ShowFeedExpressAD:
                onShowFeedExpressAD(event.value, jsonObject);
                break;
            case ShowInterstitialAD:
                onShowInterstitial(event.value, jsonObject);
                break;
            case ShowRewardVideoAD:
                onShowRewardVideoAD(event.value, jsonObject);
                break;
            case ShowSplashAD:
                onShowSplashAD(event.value, jsonObject);
                break;
            case RemoveFeedExpressAD:
                onRemoveFeedExpressAD();
                break;
            case ExitApp:
                System.exit(0);
                break;
            case GetAdStatus:
                onGetAdStatus(event.value);
                break;
            case PreloadRewardVideo: {
                onPreloadRewardVideo();
            }
            break;
            case PreloadInsertVideo: {
                onPreloadInsertVideo();
            }
            break;
            case PreloadFullVideo: {
                onPreloadFullVideo();
            }
            break;
            case NativeStorage:
                onNativeStorage(jsonObject);
                break;
            default:
                break;
        }


    }


    /**
     * Calling this records policy agreement, which unlocks onUMEvent, and then runs the analytics
     * preInit and init with the stored id and channel.
     */
    private void onInitUmeng() {

        if (getPreferenceData("isAgreePolicy", "0").equals("0")) {
            setPreferenceData("isAgreePolicy", "1");
        }

        Log.e(TAG, "xcy-thirdSdk-umeng-preinit-" + appUMengId);
        UMConfigure.preInit(activity, appUMengId, SDKManager.shared().getAppChannel());

        Log.e(TAG, "xcy-thirdSdk-umeng-init-" + appUMengId);
        UMConfigure.init(activity, appUMengId, appChannel, UMConfigure.DEVICE_TYPE_PHONE, "");

    }


    private void onNativeStorage(JSONObject jsonObject) {

        String name = jsonObject.optString("name");
        String key = jsonObject.optString("key");
        String value = jsonObject.optString("value");
        // Every key and value pair is stored as a string in the package preferences, so
        // getPreferenceData can read it later.
        setPreferenceData(key, value);

        // 是否是初始化
        if (key.equals("doInit") && value.equals("1")) {
            // Storing doInit as "1" lets checkSQSDK start the ad SDK on channels that are not
            // phone platforms, where init left it off.
            checkSQSDK();
        }

    }


    /**
     * The container view is added before the ad starts and removed when the ad ends, cold or hot.
     */
    private void onShowSplashAD(String event, JSONObject jsonObject) {

        // Without the ad SDK, "onAdOver" is sent at once and no container view is added.
        if (!isSqSDKInit) {
            sendAdStatusToScript(event, "onAdOver");
            return;
        }

        // optBoolean returns false when the key is missing, so the cold launch path is taken by
        // default.
        boolean isHotSplash = jsonObject.optBoolean("isHotSplash");

        View parent = LayoutInflater.from(activity).inflate(R.layout.F, null);
        FrameLayout container = ((FrameLayout) ((AppActivity) activity).getSurfaceView().getParent());
        container.addView(parent);

        FrameLayout frameLayout = parent.findViewById(R.id.Zj);
        if (!isHotSplash) { // 冷启动
            // Both branches use the Zj view inside the added container and remove the whole
            // container when the ad ends. Only the adBridge start method differs.
            adBridge.startColdLaunchSplash(
                    activity,
                    frameLayout,
                    new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            sendAdStatusToScript(event, "onAdShow");
                            return null;
                        }
                    },
                    new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            container.removeView(parent);
                            sendAdStatusToScript(event, "onAdOver");
                            return null;
                        }
                    }
            );
        } else { // 热启动
            adBridge.startHotLaunchSplash(
                    activity,
                    frameLayout,
                    new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            sendAdStatusToScript(event, "onAdShow");
                            return null;
                        }
                    },
                    new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            container.removeView(parent);
                            sendAdStatusToScript(event, "onAdOver");
                            return null;
                        }
                    }
            );
        }

    }

    /**
     * wxApi is created and registered even for an empty app id. isWXRegister then records whether
     * the id was non-empty, and only onWxLogin checks it.
     */
    private void onInitSdk(JSONObject jsonObject) {

        String appId = jsonObject.optString("wxAppId");
        wxApi = WXAPIFactory.createWXAPI(activity, appId, true);
        wxApi.registerApp(appId);
        isWXRegister = !appId.isEmpty();

    }

    private void onUserId(JSONObject jsonObject) {
        // A missing userId is stored as "0" under the "UserId" key, which getUserId reads back.
        userId = jsonObject.optString("userId", "0");
        setPreferenceData("UserId", userId);
    }

    /**
     * Runs at most once. app and adConfig must be set before the first call, because SQAdManager
     * is initialised with both. Device system info is set up right after.
     */
    private void initSQAdSdk() {

        if (isSqSDKInit) {
            return;
        }

        SQAdManager.INSTANCE.init(app, adConfig);

        DeviceHelper.shared().initSystemInfo();

        isSqSDKInit = true;
    }

    /**
     * Phone-platform channels start the ad SDK at once. Other channels wait until the stored
     * "doInit" value is "1", which onNativeStorage can set. Both paths go through the once-only
     * guard in initSQAdSdk.
     */
    public void checkSQSDK() {

        if (SDKManager.shared().isPhonePlatform(appChannel)) {
            initSQAdSdk();
        } else {
            String doInit = getPreferenceData("doInit", "0");
            if (doInit.equals("1")) {
                initSQAdSdk();
            }
        }

    }

    /**
     * Lazily creates the single instance on its first call.
     */
    public static SDKManager shared() {
        if (_instance == null) {
            _instance = new SDKManager();
        }
        return _instance;
    }

    /**
     * The order matters. adBridge must exist before checkSQSDK can start ads, and
     * registerCallbacks fills callbackHashMap before JsbBridge can deliver script messages.
     * Because initSplashImageView adds the cover image here, it is the first view placed over the
     * surface.
     */
    public void init(final FragmentActivity activity) {
        this.activity = activity;
        adBridge = new SQAdBridge(activity);

        checkSQSDK();
        checkReInstall();
        initSplashImageView();
        registerCallbacks();
        JsbBridge.setCallback(new JsbBridge.ICallback() {
            @Override
            public void onScript(final String key, final String value) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The key is the script's event name. The callback found here forwards to
                        // onOptNative.
                        EventCallback callback = SDKManager.shared().callbackHashMap.get(key);
                        // An empty value reaches the handler as null. A value that is not valid
                        // JSON is dropped after its stack trace is printed, and the script gets no
                        // reply.
                        if (value.isEmpty()) {
                            callback.onTrigger(null);
                        } else {
                            try {
                                callback.onTrigger(new JSONObject(value));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
    }


    /**
     * Checks the stored permissions list again instead of grantResults. Because
     * shouldShowRequestPermissionRationale is also false for granted permissions, any granted
     * entry in the result sets errAble, just as a permanently denied one does. A denial that can
     * still be asked again is reported as "success".
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (checkSelfPermissions()) {
            nativeStatusCallback.sendToScript(SDKBridgeEvent.AskAndroidPermissions.value, "success");
        } else {
            boolean errAble = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) { // 表示用户勾选了不再询问选项
                    errAble = true;
                    break;
                }
            }
            if (errAble) {
                nativeStatusCallback.sendToScript(SDKBridgeEvent.AskAndroidPermissions.value, "error");
            } else {
                nativeStatusCallback.sendToScript(SDKBridgeEvent.AskAndroidPermissions.value, "success");
            }

        }
    }

    public void onBackPressed() {
    }

    public void onDestroy() {

    }

    public void onWxLoginCallback(BaseResp resp) {
        // The cast assumes the response is a SendAuth.Resp. errCode 0 sends the auth code string,
        // and any other code sends "error".
        SendAuth.Resp authResp = (SendAuth.Resp) resp;
        if (authResp.errCode == 0) {
            nativeStatusCallback.sendToScript(SDKBridgeEvent.WxLogin.value, authResp.code);
        } else {
            nativeStatusCallback.sendToScript(SDKBridgeEvent.WxLogin.value, "error");
        }
    }

    public void onWxShareCallback(BaseResp resp) {
        // The cast assumes the response is a SendMessageToWX.Resp. Only errCode 0 counts as
        // "success".
        SendMessageToWX.Resp response = (SendMessageToWX.Resp) resp;
        if (response.errCode == 0) {
            nativeStatusCallback.sendToScript(SDKBridgeEvent.OnShareApp.value, "success");
        } else {
            nativeStatusCallback.sendToScript(SDKBridgeEvent.OnShareApp.value, "error");
        }
    }

    public void onKeyDown(int keyCode, KeyEvent event) {
        // The key code is sent as a decimal string, for example "4" for the back key.
        nativeStatusCallback.sendToScript(SDKBridgeEvent.OnKeyDown.value, "" + keyCode);
    }


    /**
     * Shows an interstitial with no-op callbacks, so the script is never told about it. It is
     * skipped before the ad SDK starts and while a reward video is playing.
     */
    public void onSplashShowInterstitial() {

        if (!isSqSDKInit) {
            return;
        }

        if (isPlayRewardVideo) {
            return;
        }

        adBridge.startInterstitial(activity, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                return null;
            }
        }, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                return null;
            }
        }, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                return null;
            }
        });
    }

    public void onPause() {
    }

    public void onResume() {

    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    public void onNewIntent(Intent intent) {

    }

    public void onRestart() {

    }

    public void onLowMemory() {


    }

    public void onSaveInstanceState(Bundle outState) {

    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    public void onStart() {

    }

    public void onStop() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public Application getApp() {
        return app;
    }

    public void setApp(Application app) {
        this.app = app;
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }

    public void setWxApi(IWXAPI wxApi) {
        this.wxApi = wxApi;
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }

    public void setAdConfig(AdConfig adConfig) {
        this.adConfig = adConfig;
    }

    public GameConfig getGameConfig() {
        return gameConfig;
    }

    public void setGameConfig(GameConfig gameConfig) {
        this.gameConfig = gameConfig;
    }

    public String getAppClientId() {
        return appClientId;
    }

    public void setAppClientId(String appClientId) {
        this.appClientId = appClientId;
    }

    public String getAppProjectId() {
        return appProjectId;
    }

    public void setAppProjectId(String appProjectId) {
        this.appProjectId = appProjectId;
    }

    public String getAppChannel() {
        return appChannel;
    }

    /**
     * Phone-platform channel codes are kept as given. Any other code is replaced by the value from
     * the a.f call on the application context, and falls back to "000" when that is null or empty.
     * For example, "001" is kept and "005" is replaced. app must be set before a non-phone channel
     * is passed.
     */
    public void setAppChannel(String appChannel) {

        if (isPhonePlatform(appChannel)) {
            this.appChannel = appChannel;
        } else {
            this.appChannel = com.bytedance.hume.readapk.a.f(app.getApplicationContext());
            if (this.appChannel == null || this.appChannel.equals("")) {
                this.appChannel = "000";
            }
        }
    }

    public String getAppUMengId() {
        return appUMengId;
    }

    public void setAppUMengId(String appUMengId) {
        this.appUMengId = appUMengId;
    }

    public Boolean getPlayRewardVideo() {
        return isPlayRewardVideo;
    }

    /**
     * The value is stored boxed. onSplashShowInterstitial unboxes it, so it must not be null.
     */
    public void setPlayRewardVideo(Boolean playRewardVideo) {
        isPlayRewardVideo = playRewardVideo;
    }

    public boolean isPhonePlatform(String channel) {
        // Exact string match against five fixed channel codes. The argument must be non-null.
        return channel.equals("001") || channel.equals("002") || channel.equals("003") || channel.equals("004") || channel.equals("010");
    }

    /**
     * Preferences use a file named after the package, in private mode. All values are
     * stored as strings.
     */
    public String getPreferenceData(String key, String value) {
        String packageName = app.getPackageName();
        SharedPreferences sharedPreferences = app.getSharedPreferences(packageName, Context.MODE_PRIVATE);
        // The second argument is the default returned when the key has never been stored.
        return sharedPreferences.getString(key, value);
    }

    public void setPreferenceData(String key, String value) {
        String packageName = app.getPackageName();
        SharedPreferences sharedPreferences = app.getSharedPreferences(packageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, and its boolean result is not
        // checked.
        editor.commit();
    }

    /**
     * Reads "UserId" from preferences, not from the field set by onUserId, and overwrites the
     * field with what it read. It returns "0" when nothing is stored or when the read throws.
     */
    public String getUserId() {

        userId = "0";
        try {
            userId = getPreferenceData("UserId", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userId;
    }
}
