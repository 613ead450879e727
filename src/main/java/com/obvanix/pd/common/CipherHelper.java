package com.obvanix.pd.common;

public class CipherHelper { // SKELETON
    public CipherHelper(String key) { }
    public String encrypt(String text) throws Exception { return text; }
}
