/*
 * Feeds WeChat answers into WXEntryActivity the way WeChat would, then checks what reaches script
 * under WxLogin and OnShareApp. It also covers a login tried with no app id and one tried when
 * WeChat is not installed.
 */
package com.cocos.game;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Bundle;

import com.jallenia.xiaoxiaole.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

public class WxTest extends AppTestBase {

    /** WeChat's answer as WeChat sends it: the response's bundle in an intent that handleIntent accepts. */
    private void answer(BaseResp resp) {
        Bundle b = new Bundle();
        resp.toBundle(b);
        // The intent carries the token, the content, the SDK version, the package and a checksum
        // over that same content, version and package, so handleIntent accepts it.
        String content = "weixin://sendresp", pkg = "com.tencent.mm";
        Intent intent = new Intent(activity, WXEntryActivity.class).putExtras(b)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.CONTENT, content).putExtra(ConstantsAPI.SDK_VERSION, 1)
                .putExtra(ConstantsAPI.APP_PACKAGE, pkg)
                .putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.b.a(content, 1, pkg));
        // Only create runs, so the answer goes through onCreate's handleIntent, and the pump lets
        // the result reach script.
        Robolectric.buildActivity(WXEntryActivity.class, intent).create();
        pump(1);
    }

    @Test
    public void wxLoginFailsWithoutAppIdOrWeChat() {
        send("InitSdk", "{\"wxAppId\":\"\"}");
        send("WxLogin", "{}");
        // With an empty app id, the login answers error and shows no toast. With an app id but no
        // WeChat installed, it shows the install toast and also answers error.
        assertEquals(0, ShadowToast.shownToastCount());
        send("InitSdk", "{\"wxAppId\":\"wx123\"}");
        send("WxLogin", "{}");
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("error", "error"), sent("WxLogin"));
    }

    @Test
    public void loginAnswer() {
        send("InitSdk", "{\"wxAppId\":\"wx123\"}");
        SendAuth.Resp ok = new SendAuth.Resp();
        ok.code = "auth-code";
        answer(ok);
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        answer(denied);
        // A successful auth answer passes its code to script, and a denied one answers error.
        assertEquals(Arrays.asList("auth-code", "error"), sent("WxLogin"));
    }

    @Test
    public void shareAnswer() {
        send("InitSdk", "{\"wxAppId\":\"wx123\"}");
        answer(new SendMessageToWX.Resp());
        SendMessageToWX.Resp failed = new SendMessageToWX.Resp();
        failed.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
        answer(failed);
        assertEquals(Arrays.asList("success", "error"), sent("OnShareApp"));
    }

    @Test
    public void shareWithNothingToShareHasNoAnswer() {
        send("InitSdk", "{\"wxAppId\":\"wx123\"}");
        send("OnShareApp", "{\"title\":\"t\",\"description\":\"d\"}");
        pump(2);
        // A share message with only a title and a description gets no answer at all, even after
        // two more seconds.
        assertEquals(Collections.emptyList(), sent("OnShareApp"));
    }
}
