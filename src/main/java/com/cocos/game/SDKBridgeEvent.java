package com.cocos.game;

/**
 * The events between script and SDKManager. value is the key that script sends: the constant's
 * own name.
 */
public enum SDKBridgeEvent {
    GetChannelInfo, GetSystemInfo, CheckAndroidPermissions, AskAndroidPermissions, MD5, InitSdk,
    InitUmeng, WxLogin, WxLogout, OnShareApp, UmengEvent, OnUserId, CopyText, ClearCache,
    ClearLaunchImage, ShowLaunchImage, GetSQSdkConfig, NativeToast, ShowFeedExpressAD,
    ShowInterstitialAD, ShowRewardVideoAD, ShowSplashAD, RemoveFeedExpressAD, ExitApp, GetAdStatus,
    PreloadRewardVideo, PreloadInsertVideo, PreloadFullVideo, NativeStorage, OnKeyDown;

    public final String value = name();
}
