package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public class WXAPIFactory { // SKELETON
    public static IWXAPI createWXAPI(Context context, String appId) { return null; }
}
