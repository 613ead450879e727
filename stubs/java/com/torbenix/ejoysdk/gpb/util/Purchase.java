package com.torbenix.ejoysdk.gpb.util;

public class Purchase { // SKELETON
    public String getPackageName() { return ""; }
    public String getSku() { return ""; }
    public String getSignature() { return ""; }
    public String getOriginalJson() { return "{}"; }
}
