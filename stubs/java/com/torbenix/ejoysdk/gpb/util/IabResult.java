package com.torbenix.ejoysdk.gpb.util;

public class IabResult { // SKELETON
    public int getResponse() { return 0; }
    public String getMessage() { return ""; }
    public boolean isFailure() { return true; }
}
