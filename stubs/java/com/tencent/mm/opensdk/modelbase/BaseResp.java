package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp { // SKELETON
    public int errCode;
    public String errStr;
}
