package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler { // SKELETON
    void onReq(BaseReq req);
    void onResp(BaseResp resp);
}
