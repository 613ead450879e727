/*
 * Stores and reads login details in a private SharedPreferences file. setContext must run before
 * any read or save, because both private helpers call getSharedPreferences on the static context,
 * which throws NullPointerException while it is null. saveUserInfo writes the token, account and
 * nickname in one commit. getUserInfo loads the whole file as a map and returns one entry from it.
 */
package com.obvanix.pd.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obvanix.utils.LogUtils.PDLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 这里存放登录游戏时的用户基本信息
 * 存放到SharedPreferences文件中
 */
public class UserInfoStore {

    //sharedRerfence文件,userinfo
    private static final String SAVE_INFO_SP = "pdsdk_userinfo_sp";
    //保存玩家token
    private static final String USER_TOKEN = "token";
    //保存玩家账号
    private static final String USER_ACCOUNT = "account";
    //保存玩家昵称
    private static final String USER_NICKNAME = "nickname";

    //Context
    private static Context context;

    /**
     * 获取SharedReference SAVE_INFO_SP 文件数据
     *
     * @param key 具体key
     * @return SP文件中存在key ，返回value， 否则返回空串
     */
    public static String getUserInfo(String key) {
        // The whole file is loaded on every call, even though only one key is wanted.
        Map<String, Object> userInfoSP = getAllFromPrefs(SAVE_INFO_SP);
        if (userInfoSP != null && userInfoSP.get(key) != null) {
            String value = (String) userInfoSP.get(key);
            // A missing key and an empty stored string both fall through to the log line and
            // return "".
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        PDLog.d("getUserInfoSP Key :" + key + " error");
        return "";
    }

    /**
     * Kept in a static field for the life of the class and shared by every read and write below.
     */
    public static void setContext(Context context) {
        UserInfoStore.context = context;
    }

    /**
     * 保存用户登录基本信息
     *
     * @param token    登录验证token
     * @param userId   用户id
     * @param userName 用户名
     * @param nickName 用户昵称
     */
    public static void saveUserInfo(String token, String userId, String userName, String nickName) {
        // A null argument fails every instanceof test in saveToSharedPrefs and is not written, so
        // that key keeps whatever value it held before.
        Map<String, Object> values = new HashMap<>();
        values.put(USER_TOKEN, token);
        values.put(USER_ACCOUNT, userName);
        values.put(USER_NICKNAME, nickName);
        saveToSharedPrefs(SAVE_INFO_SP, values);
    }

    /**
     * 将值存入SharedPreferences中
     *
     * @param preferencesName SP文件名
     * @param values          值的map
     */
    private static boolean saveToSharedPrefs(
            String preferencesName, Map<String, Object> values) {
        SharedPreferences preferences = context.getSharedPreferences(
                preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object object = entry.getValue();
            // Only Integer, Float, Long, Boolean and String values are written. Any other type is
            // skipped without error.
            if (object instanceof Integer) {
                editor.putInt(entry.getKey(), (int) object);
            } else if (object instanceof Float) {
                editor.putFloat(entry.getKey(), (float) object);
            } else if (object instanceof Long) {
                editor.putLong(entry.getKey(), (long) object);
            } else if (object instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (boolean) object);
            } else if (object instanceof String) {
                editor.putString(entry.getKey(), (String) object);
            }
        }
        // commit writes to disk synchronously and returns true only if the write succeeded.
        return editor.commit();
    }

    /**
     * 从SharedPrefs文件中取Key-value值
     *
     * @param preferencesName SP文件名
     * @return 文件中所有的key-value
     */
    private static Map<String, Object> getAllFromPrefs(String preferencesName) {
        SharedPreferences preferences = context.getSharedPreferences(
                preferencesName, Context.MODE_PRIVATE);
        // getAll returns values of mixed types, so this cast is unchecked; callers cast each value
        // themselves.
        return (Map<String, Object>) preferences.getAll();
    }
}
