package com.jalbedor.login.ui.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Login switches and app facts for the login screens.
 */
public class AppLoginUtils {

    /** Whether the one-click login entry may show (it also needs mobile data). A host may turn it off. */
    public static boolean showOneLogin = true;

    /** The app's UMENG_CHANNEL meta-data, or "" when it has none. */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
