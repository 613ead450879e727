/*
 * Builds password-change and generic post requests and hands them to BaseApi's request and post
 * methods, but only after a connectivity check. When the device is offline, or encrypting the
 * passwords throws, it shows a toast and calls callback.onFailed(404, "", null) instead of sending
 * anything. changePassword uses a URL from AppConfig.getBaseUrl, while postRequest uses one from
 * AppConfig.getUrl.
 */
package com.obvanix.pd.password;

import android.content.Context;

import com.obvanix.pd.bean.ApiResult;
import com.obvanix.pd.common.Encryptor;
import com.obvanix.pd.common.ResIdUtil;
import com.obvanix.pd.common.ToastUtil;
import com.obvanix.pd.config.AppConfig;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.network.NetWorkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码接口
 */

public class ChangePasswordApi extends BaseApi {

    /**
     * 修改密码接口
     */
    public static void changePassword(Context context, String oldPwd, String newPwd, String token, String userid, final RequestCallback<ApiResult> callback) {
        if (NetWorkUtils.isNetworkConnected(context)) {
            //组装请求body，密码均加密
            Map<String, Object> postbody = new HashMap<>();
            try {
                // Both passwords are encrypted before sending. An exception from either call skips
                // the rest of the body and the network call entirely.
                postbody.put("oldpwd", Encryptor.encrypt(oldPwd));
                postbody.put("newpwd", Encryptor.encrypt(newPwd));
                postbody.put("token", token);
                postbody.put("userid", userid);

            } catch (Exception e) {
                PDLog.e("组装postbody失败 Exception＝");
                PDLog.e(e);
                ToastUtil.show(context, context.getString(ResIdUtil.getStringId("pd_sdk_error_toast_other")));
                // Code 404 is reported here and in the offline branch below, so the code alone
                // does not tell a caller which local failure happened.
                callback.onFailed(404, "", null);
                return;
            }
            String url = AppConfig.getBaseUrl(AppConfig.CHANGE_PASSWORD);
            // Reached only with a fully built body containing oldpwd, newpwd, token and userid.
            request(context, url, postbody, callback);
        } else {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtil.show(context, context.getString(ResIdUtil.getStringId("pd_sdk_error_connect_check")));
            callback.onFailed(404, "", null);
        }
    }

    /**
     * 接口请求
     *
     * @param postbody 请求body
     * @param callback 接口回调
     */
    public static void postRequest(Context context, Map<String, Object> postbody, final RequestCallback<String> callback) {
        // The body is sent as given, with no encryption or added fields.
        if (NetWorkUtils.isNetworkConnected(context)) {
            String url = AppConfig.getUrl(AppConfig.POST_REQUEST);
            post(context, url, postbody, callback);
        } else {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtil.show(context, context.getString(ResIdUtil.getStringId("pd_sdk_error_connect_check")));
            callback.onFailed(404, "", null);
        }
    }


}
