/*
 * Receives WeChat's callback intent and passes it to the WeChat API object that PDSDKMainActivity
 * holds. A SendAuth response is repackaged as a message for that screen's handler, and the
 * activity then closes.
 */
package com.torbenix.ejoysdk.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat starts this with its answer to a login authorisation; the answer goes to the login
 * screen's handler as message 1 {code, state, errCode}.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no API object, or an intent that object does not handle, the activity closes at
        // once and nothing is relayed.
        if (PDSDKMainActivity.wxApi == null || !PDSDKMainActivity.wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat get no answer; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only SendAuth responses go on, and only while the login screen instance exists; any
        // other response is dropped.
        if (resp instanceof SendAuth.Resp && PDSDKMainActivity.instance != null) {
            Bundle data = new Bundle();
            data.putString("code", ((SendAuth.Resp) resp).code);
            data.putString("state", ((SendAuth.Resp) resp).state);
            data.putInt("errCode", resp.errCode);
            // Message.obtain takes a pooled message; the handler sees what 1 with code, state and
            // errCode in its data Bundle.
            Message msg = Message.obtain();
            msg.what = 1;
            msg.setData(data);
            PDSDKMainActivity.instance.handler.sendMessage(msg);
        }
        // finish runs for every response, so this activity never stays open after relaying.
        finish();
    }
}
