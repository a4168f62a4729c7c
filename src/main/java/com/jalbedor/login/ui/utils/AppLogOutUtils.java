package com.jalbedor.login.ui.utils;

import android.content.Context;

/**
 * Local log-out.
 */
public class AppLogOutUtils {

    /** Clears the stored login and VIP state: login flag, user, VIP flags, expiry and VIP name. */
    public static void AppLogOut(Context context) {
        // One editor and one apply, so all keys go together; the anonymous name and plain strings
        // such as "userOfflinetoken" are kept.
        SharedPUtils.sp(context).edit()
                .remove(SharedPUtils.KEY_USER_SUCCESS)
                .remove(SharedPUtils.KEY_USER_NICKNAME)
                .remove(SharedPUtils.KEY_USER_TOKEN)
                .remove(SharedPUtils.KEY_USER_ICON)
                .remove(SharedPUtils.KEY_USER_SEX)
                .remove(SharedPUtils.KEY_USER_ID)
                .remove(SharedPUtils.KEY_USER_MOBILE)
                .remove(SharedPUtils.KEY_IS_VIP)
                .remove(SharedPUtils.KEY_IS_VIP_LIFE)
                .remove(SharedPUtils.KEY_VIP_EXPIRE)
                .remove(SharedPUtils.KEY_VIP_NAME)
                .apply();
    }
}
