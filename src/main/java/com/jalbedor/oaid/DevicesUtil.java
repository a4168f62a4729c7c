package com.jalbedor.oaid;

import android.text.TextUtils;

import com.jalbedor.baselibrary.utils.CommonUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Device ids for ad tracking. No OAID provider is bundled, so the OAID is a stable id derived
 * from the device's ANDROID_ID (a name-based UUID of it): the same on every call, different from
 * the ANDROID_ID itself, and "" when the device has no ANDROID_ID.
 */
public class DevicesUtil {

    public static String getOaid() {
        String androidId = CommonUtils.getAndroidID();
        if (TextUtils.isEmpty(androidId)) {
            return "";
        }
        // The "oaid:" prefix keeps the result apart from the plain name UUID of the ANDROID_ID.
        // nameUUIDFromBytes hashes deterministically, so one ANDROID_ID always gives the same id.
        return UUID.nameUUIDFromBytes(("oaid:" + androidId).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
