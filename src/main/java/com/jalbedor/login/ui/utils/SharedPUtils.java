/*
 * Keeps the login SDK's state in one private SharedPreferences file, each value under its own key
 * with a getter and setter pair. Every write goes through apply(), so it is visible in memory at
 * once and reaches disk later. Absent values read back as false or "". AppLogOutUtils removes the
 * package-visible keys in one edit to log out. The user's six fields are written in one edit, and
 * read back as a user only while an id is stored.
 */
package com.jalbedor.login.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalbedor.login.ui.bean.UserBean;

/**
 * The login SDK's stored state (one SharedPreferences file): login flag, signed-in user, VIP
 * flags, expiry and name, the anonymous name, and plain strings such as "userOfflinetoken".
 */
public class SharedPUtils {

    /**
     * Renaming the file starts every install on an empty store, so the stored login and VIP state
     * would read as absent.
     */
    private static final String FILE_NAME = "jalbedor_login_sdk";

    /**
     * Keys left package-visible are the ones AppLogOutUtils removes; a new key needs its own
     * remove there to be cleared on log-out.
     */
    static final String KEY_USER_SUCCESS = "user_success";
    static final String KEY_IS_VIP = "is_vip";
    static final String KEY_IS_VIP_LIFE = "is_vip_life";
    static final String KEY_VIP_EXPIRE = "vip_expire";
    static final String KEY_VIP_NAME = "vip_name";
    /**
     * Private and absent from AppLogOutUtils, so the anonymous name outlives a log-out.
     */
    private static final String KEY_ANONYMITY_NAME = "anonymity_name";
    static final String KEY_USER_NICKNAME = "user_nickname";
    static final String KEY_USER_TOKEN = "user_token";
    static final String KEY_USER_ICON = "user_icon";
    static final String KEY_USER_SEX = "user_sex";
    static final String KEY_USER_ID = "user_id";
    static final String KEY_USER_MOBILE = "user_mobile";

    /**
     * The platform hands back one instance per file name in a process, so edits made through
     * separate calls see each other.
     */
    static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as "", so an empty value and no value look the same to callers.
     */
    public static String getString(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static void setUserSuccess(Context context, boolean success) {
        sp(context).edit().putBoolean(KEY_USER_SUCCESS, success).apply();
    }

    public static boolean getUserSuccess(Context context) {
        return sp(context).getBoolean(KEY_USER_SUCCESS, false);
    }

    public static void setIsVip(Context context, boolean isVip) {
        sp(context).edit().putBoolean(KEY_IS_VIP, isVip).apply();
    }

    public static boolean getIsVip(Context context) {
        return sp(context).getBoolean(KEY_IS_VIP, false);
    }

    public static void setIsVipLife(Context context, boolean isVipLife) {
        sp(context).edit().putBoolean(KEY_IS_VIP_LIFE, isVipLife).apply();
    }

    public static boolean getIsVipLife(Context context) {
        return sp(context).getBoolean(KEY_IS_VIP_LIFE, false);
    }

    public static void setVipExpire(Context context, String vipExpire) {
        sp(context).edit().putString(KEY_VIP_EXPIRE, vipExpire).apply();
    }

    public static String getVipExpire(Context context) {
        return sp(context).getString(KEY_VIP_EXPIRE, "");
    }

    public static void setVipName(Context context, String vipName) {
        sp(context).edit().putString(KEY_VIP_NAME, vipName).apply();
    }

    public static String getVipName(Context context) {
        return sp(context).getString(KEY_VIP_NAME, "");
    }

    public static void setAppsetAnonyMityName(Context context, String name) {
        sp(context).edit().putString(KEY_ANONYMITY_NAME, name).apply();
    }

    public static String getAppsetAnonyMityName(Context context) {
        return sp(context).getString(KEY_ANONYMITY_NAME, "");
    }

    /** Stores the user without a mobile: the stored mobile stays when it is the same user, else none. */
    public static void setUserLogin(Context context, String nickName, String token, String icon, String sex, String userId) {
        SharedPreferences sp = sp(context);
        // Stored id "42" with userId "42" keeps the stored mobile; a different id gives "".
        // TextUtils.equals treats two nulls as equal, so no stored id and a null userId also keeps
        // it.
        String mobile = TextUtils.equals(sp.getString(KEY_USER_ID, null), userId)
                ? sp.getString(KEY_USER_MOBILE, "") : "";
        setUserLogin(context, nickName, token, icon, sex, userId, mobile);
    }

    public static void setUserLogin(Context context, String nickName, String token, String icon, String sex, String userId, String mobile) {
        // One edit, so all six user fields change together.
        sp(context).edit()
                .putString(KEY_USER_NICKNAME, nickName)
                .putString(KEY_USER_TOKEN, token)
                .putString(KEY_USER_ICON, icon)
                .putString(KEY_USER_SEX, sex)
                .putString(KEY_USER_ID, userId)
                .putString(KEY_USER_MOBILE, mobile)
                .apply();
    }

    /** The stored user, or null when none is stored. */
    public static UserBean.User getUserLogin(Context context) {
        SharedPreferences sp = sp(context);
        // Only the id key is checked; if it exists while other fields are missing, those fields
        // come back as "".
        if (!sp.contains(KEY_USER_ID)) {
            return null;
        }
        return new UserBean.User(sp.getString(KEY_USER_NICKNAME, ""), sp.getString(KEY_USER_TOKEN, ""),
                sp.getString(KEY_USER_ICON, ""), sp.getString(KEY_USER_SEX, ""),
                sp.getString(KEY_USER_ID, ""), sp.getString(KEY_USER_MOBILE, ""));
    }
}
