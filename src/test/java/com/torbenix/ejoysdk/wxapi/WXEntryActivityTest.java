package com.torbenix.ejoysdk.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    @Test
    public void authAnswerGoesToLoginHandlerAsMessageOne() {
        List<Message> got = new ArrayList<>();
        PDSDKMainActivity.instance = Robolectric.buildActivity(PDSDKMainActivity.class).get();
        PDSDKMainActivity.instance.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(Message.obtain(msg));
            }
        };
        PDSDKMainActivity.wxApi = WXAPIFactory.createWXAPI(RuntimeEnvironment.getApplication(), "wx_pd_app_id");
        SendAuth.Req req = new SendAuth.Req();
        req.state = "wechat_pd_auth";
        assertTrue(PDSDKMainActivity.wxApi.sendReq(req));

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, started).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(entry.isFinishing());
        assertEquals(1, got.size());
        Bundle data = got.get(0).getData();
        assertEquals("1 wxcode_wechat_pd_auth wechat_pd_auth 0",
                got.get(0).what + " " + data.getString("code") + " " + data.getString("state") + " " + data.getInt("errCode"));
    }
}
