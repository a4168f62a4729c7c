package com.jalbedor.login.ui.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.blankj.utilcode.util.SPStaticUtils;
import com.jalbedor.baselibrary.utils.Base64Utils;
import com.jalbedor.baselibrary.utils.CommonUtils;
import com.jalbedor.lib.utils.LibContants;
import com.jalbedor.login.ui.activity.CommonWebViewActivity;
import com.jalbedor.login.ui.common.Conts;

/**
 * Opens the agreement pages.
 */
public class LoginUtils {

    /**
     * Opens CommonWebViewActivity on the agreement named by title: "用户协议", "隐私协议" or
     * "会员协议". The first two use the URLs the backend gave (Conts); without one, and for the
     * VIP agreement, the backend's agreement page for that type (URL_API_PRIVATE) is opened.
     */
    public static void startPrivacyActivity(Activity activity, String title) {
        String url;
        // Titles must match exactly; any other title opens the VIP agreement page.
        if ("用户协议".equals(title)) {
            url = TextUtils.isEmpty(Conts.USER_AGREEMENT) ? privatePage(activity, "service") : Conts.USER_AGREEMENT;
        } else if ("隐私协议".equals(title)) {
            url = TextUtils.isEmpty(Conts.PRIVACY_AGREEMENT) ? privatePage(activity, "privacy") : Conts.PRIVACY_AGREEMENT;
        } else {
            url = privatePage(activity, "vip");
        }
        Intent intent = new Intent(activity, CommonWebViewActivity.class);
        // These extra keys must match what CommonWebViewActivity reads.
        intent.putExtra("title_name", title);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    // The same query as UVerifyPhoneActivity.loadHelpPage builds.
    private static String privatePage(Activity activity, String type) {
        // The stored "common_uid" is preferred; the Android ID is the fallback.
        String did = SPStaticUtils.getString("common_uid");
        if (TextUtils.isEmpty(did)) {
            did = CommonUtils.getAndroidID();
        }
        // Values are not URL-encoded, and userid is always empty. The whole query is
        // Base64-encoded before it is appended.
        String query = "type=" + type
                + "&pkg=" + activity.getPackageName()
                + "&ch=" + AppLoginUtils.getChannel(activity)
                + "&did=" + did
                + "&userid=";
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        return LibContants.URL_API_PRIVATE + Base64Utils.encode(query.getBytes());
    }
}
