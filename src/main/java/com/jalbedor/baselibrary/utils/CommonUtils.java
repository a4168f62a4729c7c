package com.jalbedor.baselibrary.utils;

import android.provider.Settings;

import com.blankj.utilcode.util.Utils;

/**
 * Device helpers that need no Context argument (they use utilcode's Utils.getApp()).
 */
public class CommonUtils {

    /** The device's ANDROID_ID, or "" when there is none. */
    public static String getAndroidID() {
        String id = Settings.Secure.getString(Utils.getApp().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Because null becomes "", callers can put the id straight into maps and query strings.
        return id == null ? "" : id;
    }
}
