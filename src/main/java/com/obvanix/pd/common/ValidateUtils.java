package com.obvanix.pd.common;

/**
 * Input rules of the login screens and the message for a PD server status.
 */
public class ValidateUtils {
    /** A login name: 4-20 letters, digits or underscores, starting with a letter. */
    public static boolean isValidAccount(String account) {
        return account != null && account.matches("[A-Za-z][A-Za-z0-9_]{3,19}");
    }

    /** A mainland mobile number, the other name an account is known by. */
    public static boolean isValidAltAccount(String account) {
        return account != null && account.matches("1[3-9][0-9]{9}");
    }

    /** The 6-digit SMS code. */
    public static boolean isValidCode(String code) {
        return code != null && code.matches("[0-9]{6}");
    }

    /** 6-20 visible ASCII characters, no spaces. */
    public static boolean isValidPassword(String password) {
        return password != null && password.matches("[\\x21-\\x7e]{6,20}");
    }

    /** The string pd_sdk_status_STATUS, or the general error when there is none for status. */
    public static int getErrorMessageId(int status) {
        int id = ResIdUtil.getStringId("pd_sdk_status_" + status);
        return id != 0 ? id : ResIdUtil.getStringId("pd_sdk_error_toast_other");
    }
}
