package com.obvanix.pd.common;

public class ValidateUtils { // SKELETON
    public static boolean isValidAccount(String account) { return false; }
    public static boolean isValidAltAccount(String account) { return false; }
    public static boolean isValidCode(String code) { return false; }
    public static boolean isValidPassword(String password) { return false; }
    public static int getErrorMessageId(int status) { return 0; }
}
