/*
 * Login result codes; PDReflectResult maps 0 and 2, and anything else fails.
 */
package com.obvanix.pd.Callback;

public class ResultCode {
    public static final int RESULT_CODE_SUCCESS = 0;
    public static final int RESULT_CODE_FAIL = 1;
    public static final int RESULT_CODE_CANCEL = 2;
}
