/*
 * WeChat answers arrive in this activity. A fresh start and a reused instance both pass their
 * intent to the shared WeChat API, with this activity as the handler, and the activity closes
 * itself once an answer is handled.
 */
package com.jallenia.xiaoxiaole.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cocos.game.SDKManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat's answers come here: a login answer and a share answer go on to SDKManager.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKManager.shared().getWxApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest answer when the instance is reused.
        setIntent(intent);
        SDKManager.shared().getWxApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SDKManager.shared().onWxLoginCallback(resp);
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            SDKManager.shared().onWxShareCallback(resp);
        }
        // Finishes after any answer type, including types that neither branch passes on.
        finish();
    }
}
