package com.jalbedor.login.ui.utils;

import android.content.Context;

import com.umeng.analytics.AnalyticsConfig;

/**
 * Login switches and app facts for the login screens.
 */
public class AppLoginUtils {

    /** Whether the one-click login entry may show (it also needs mobile data). A host may turn it off. */
    public static boolean showOneLogin = true;

    /** The app's UMENG_CHANNEL meta-data, or "" when it has none. */
    public static String getChannel(Context context) {
        // Read through Umeng's AnalyticsConfig from the manifest meta-data.
        return AnalyticsConfig.getChannel(context);
    }
}
