/*
 * Activity that the WeChat SDK opens with a result. In onCreate and onNewIntent the intent goes to
 * IWXAPI.handleIntent, which calls onReq or onResp. Responses are forwarded to WxShareHelper. The
 * activity finishes when handleIntent rejects the intent and after each callback, so it never
 * stays on screen.
 */
package com.example.livingbusiness.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torlario.obnozo_wxshare.WxShareHelper;

/**
 * 微信回调页：微信处理完分享请求后打开本页，结果交给 WxShareHelper.onShareResp
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id comes from WxShareHelper; the false argument turns off the SDK's signature
        // check.
        api = WXAPIFactory.createWXAPI(this, WxShareHelper.getInstance().getWXAppId(), false);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent, not the one that first
        // started the activity.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not handled, only closed.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        WxShareHelper.getInstance().onShareResp(resp);
        finish();
    }
}
