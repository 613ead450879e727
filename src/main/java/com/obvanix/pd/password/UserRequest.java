/*
 * Static helpers that send two password-recovery requests: one asks the server to send a code for
 * an account, and the other submits that code with a new password. Both check connectivity first,
 * build a string parameter map and post it through BaseApi's postRequest to a URL from AppConfig.
 * Requesting a code also needs the device id and a signature built from a time-based sequence. The
 * signature values are kept in static fields shared by all callers and overwritten on each call.
 */
package com.obvanix.pd.password;

import android.content.Context;
import android.widget.Toast;

import com.obvanix.pd.bean.ApiResult;
import com.obvanix.pd.common.CipherHelper;
import com.obvanix.pd.common.Encryptor;
import com.obvanix.pd.common.ResIdUtil;
import com.obvanix.pd.common.ToastUtil;
import com.obvanix.pd.common.ValidateUtils;
import com.obvanix.pd.config.AppConfig;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.network.NetWorkUtils;

import java.util.HashMap;
import java.util.Map;

public class UserRequest extends BaseApi {
    /**
     * Rebuilt on each code request from the key that matches the account type.
     */
    private static CipherHelper cipherA;
    private static CipherHelper cipherB;
    private static String signSeq;// 请求参数 pdseq
    private static String sign;// 请求参数 pdsign，接口请求签名

    /**
     * Local failures (no network, an encryption error or an exception while posting) show a toast
     * and return without invoking the callback.
     */
    public static void retrievePassword(Context context, String account, String code, String password, RequestCallback<ApiResult> paramRequestCallback) {
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtil.show(context, context.getString(ResIdUtil.getStringId("pd_sdk_error_connect_check")));
            return;
        }
        Map<String, String> params = new HashMap();
        try {
            params.put("account", account);
            params.put("code", code);
            // Only the password is encrypted; the account and code are sent as typed.
            params.put("password", Encryptor.encrypt(password));
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtil.show(context, context.getString(ResIdUtil.getStringId("pd_sdk_error_toast_other")));
            return;
        }
        try {
            postRequest(context, AppConfig.getUrl(AppConfig.retrievePwdPath), params, paramRequestCallback);
        } catch (Exception e) {
            Toast.makeText(context, context.getString(ResIdUtil.getStringId("pd_sdk_error_connect_net")), Toast.LENGTH_SHORT).show();
        }
    }

    public static void requestRetrieveCode(Context context, String account,
                         RequestCallback<ApiResult> paramRequestCallback) {
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtil.show(context, context.getString(ResIdUtil.getStringId("pd_sdk_error_connect_check")));
            // Each local failure in this method reports status 404 with an empty message and a
            // null result, so callers can undo UI state such as a running countdown.
            paramRequestCallback.onFailed(404, "", null);
            return;
        }
        String deviceId = SystemUtils.getDeviceId(context);
        if (deviceId.isEmpty()) {
            PDLog.e("获取手机信息失败");
            ToastUtil.show(context, context.getString(ResIdUtil.getStringId("pd_sdk_error_device_check")));
            paramRequestCallback.onFailed(404, "", null);
            return;
        }
        try {
            // The alternate format is tested first, so an account accepted by both validators
            // takes the alternate-key branch. The two branches differ only in their key and fixed
            // string.
            if(ValidateUtils.isValidAltAccount(account)){
                cipherA = new CipherHelper(AppConfig.ALT_ACCOUNT_KEY);
                // For a current time t in milliseconds, accessCode is cipherA.encrypt of t as a
                // decimal string, followed by "|a1". pdseq is cipherB.encrypt of that result.
                // pdsign is Encryptor.encrypt of account, the fixed string, deviceId and
                // Encryptor.encrypt(key + pdseq), joined in that order.
                String accessCode = "" + System.currentTimeMillis();
                accessCode = cipherA.encrypt(accessCode) + "|a1";//由当前时间生成访问码并加密
                cipherB = new CipherHelper("SIGN_SALT_PLACEHOLDER_1");
                signSeq = cipherB.encrypt(accessCode);//加密后的序列码（发送到服务端）
                sign = Encryptor.encrypt(account + "SIGN_SALT_PLACEHOLDER_1" + deviceId
                        + Encryptor.encrypt(AppConfig.ALT_ACCOUNT_KEY + signSeq));//接口请求签名
            }else if(ValidateUtils.isValidAccount(account)){
                cipherA = new CipherHelper(AppConfig.ACCOUNT_KEY);
                String accessCode = "" + System.currentTimeMillis();
                accessCode = cipherA.encrypt(accessCode) + "|a1";//由当前时间生成访问码并加密
                cipherB = new CipherHelper("SIGN_SALT_PLACEHOLDER_2");
                signSeq = cipherB.encrypt(accessCode);//加密后的序列码（发送到服务端）
                sign = Encryptor.encrypt(account + "SIGN_SALT_PLACEHOLDER_2" + deviceId
                        + Encryptor.encrypt(AppConfig.ACCOUNT_KEY + signSeq));//接口请求签名
            }else {
                ToastUtil.show(context, context.getString(ResIdUtil.getStringId("pd_sdk_error_toast_account")));
                paramRequestCallback.onFailed(404, "", null);
                return;
            }
        } catch (Exception e) {
            // A cipher error is printed and reported as a failure before anything is posted.
            e.printStackTrace();
            paramRequestCallback.onFailed(404, "", null);
            return;
        }
        // Sends the account and device id as given, with the sequence as pdseq and the signature
        // as pdsign, both read from the static fields set above.
        Map<String, String> params = new HashMap();
        try {
            params.put("account", account);
            params.put("pdseq", signSeq);
            params.put("pdsign", sign);
            params.put("device", deviceId);
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtil.show(context, context.getString(ResIdUtil.getStringId("pd_sdk_error_toast_other")));
            paramRequestCallback.onFailed(404, "", null);
            return;
        }
        try {
            postRequest(context, AppConfig.getUrl(AppConfig.retrieveCodePath), params, paramRequestCallback);
        } catch (Exception e) {
            Toast.makeText(context, context.getString(ResIdUtil.getStringId("pd_sdk_error_connect_net")), Toast.LENGTH_SHORT).show();
            paramRequestCallback.onFailed(404, "", null);
        }
    }
}
