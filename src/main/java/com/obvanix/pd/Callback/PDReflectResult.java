package com.obvanix.pd.Callback;

import android.os.Bundle;

import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.result.Result;

/**
 * Hands the PD login UI's result (a ResultCode and the user's token, userid, account_id and
 * nickname) to the platform callback.
 */
public class PDReflectResult {
    public static void callBackLogin(int code, Bundle bundle) {
        Result result = code == ResultCode.RESULT_CODE_SUCCESS ? Result.SUCCESS
                : code == ResultCode.RESULT_CODE_CANCEL ? Result.CANCEL : Result.FAILED;
        PlatformCallbackHandle.callBackLogin(result, bundle);
    }
}
