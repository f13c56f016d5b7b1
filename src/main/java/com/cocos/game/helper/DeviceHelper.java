/*
 * A lazily created singleton that answers device and app queries. Each query reads through the
 * Application held by SDKManager, so that app must be set before any call. initSystemInfo stores
 * the OAID and the IMEI in MMKV and then asks AdReportUtil for the report plan. The other methods
 * read build fields, package info and display metrics each time they are called, with nothing
 * cached.
 */
package com.cocos.game.helper;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.cocos.game.SDKManager;
import com.device.oaid.OaidService;
import com.jallenia.ad.util.AdReportUtil;
import com.jallenia.ad.util.MMKVUtil;

import java.io.ByteArrayOutputStream;

public class DeviceHelper {
    private static DeviceHelper _instance;

    public static DeviceHelper shared() {
        if (_instance == null) {
            _instance = new DeviceHelper();
        }
        return _instance;
    }

    private Application app() {
        return SDKManager.shared().getApp();
    }

    /**
     * Stores the device ids that the reports read, then starts the report plan request.
     */
    public void initSystemInfo() {
        MMKVUtil.INSTANCE.save("oaid", getOAID());
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (Exception e) {
            // no permission or no telephony: no id
        }
        // A null id, whether from the caught exception or from getDeviceId itself, is stored as
        // "", so the key always gets a string.
        MMKVUtil.INSTANCE.save("imei", imei == null ? "" : imei);
        AdReportUtil.INSTANCE.requestReportPlan();
    }

    public int px2dip(int px) {
        // Rounds to the nearest dp. With density 2.0, 101 px gives 50.5 + 0.5 = 51.0, so 51. With
        // density 3.0, 100 px gives 33.33 + 0.5, which truncates to 33.
        return (int) (px / app().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * True only when the app's flags mark it debuggable.
     */
    public boolean isApkInDebug() {
        return (app().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect. The bitmap is recycled only after
        // compress has written every byte to the stream.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }

    private PackageInfo packageInfo() {
        try {
            return app().getPackageManager().getPackageInfo(app().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for the running app's own package. A lookup failure becomes an
            // unchecked exception, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    public String getVersionName() {
        return packageInfo().versionName;
    }

    public int getAppVersionCode() {
        // Like getVersionName, this asks the package manager again on every call.
        return packageInfo().versionCode;
    }

    public String getAppName() {
        return app().getApplicationInfo().loadLabel(app().getPackageManager()).toString();
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceBrand() {
        return Build.BRAND;
    }

    public String getDeviceName() {
        return Build.DEVICE;
    }

    public String getOAID() {
        return OaidService.getOaid(app());
    }

    public String getRealChannel() {
        String channel = com.bytedance.hume.readapk.a.f(app());
        // A null result becomes "", so callers never get null from this method.
        return channel == null ? "" : channel;
    }
}
