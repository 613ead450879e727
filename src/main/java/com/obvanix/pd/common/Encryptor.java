package com.obvanix.pd.common;

public class Encryptor { // SKELETON
    public static String encrypt(String text) throws Exception { return text; }
}
