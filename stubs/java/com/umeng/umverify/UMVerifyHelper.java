// Stand-in for the Umeng carrier one-click sign-in SDK. Instead of asking the carrier, it reads the
// device's own line number and answers with token = Base64(NO_WRAP) of "phone=<number>", which the
// backend stand-in turns into that phone's user.
package com.umeng.umverify;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.view.UMAuthRegisterXmlConfig;
import com.umeng.umverify.view.UMAuthUIConfig;

public class UMVerifyHelper {

    private static final String CODE_SUCCESS = "600000";
    private static final String CODE_NO_SIM = "600007";
    private static final String CODE_NO_MOBILE_NETWORK = "600008";

    private static final String TAG = "UMVerifyHelper";

    private UMTokenResultListener listener;
    private String authSDKInfo;
    private boolean loggerEnable;
    private UMAuthUIConfig uiConfig;
    private UMAuthRegisterXmlConfig xmlConfig;
    // The inflated custom layout while the sign-in page is up.
    private View pageView;

    private UMVerifyHelper(UMTokenResultListener listener) {
        this.listener = listener;
    }

    /** One helper per sign-in screen, so no screen's state outlives it. */
    public static UMVerifyHelper getInstance(Context context, UMTokenResultListener listener) {
        return new UMVerifyHelper(listener);
    }

    public void setAuthSDKInfo(String info) {
        authSDKInfo = info;
    }

    public void setAuthListener(UMTokenResultListener listener) {
        this.listener = listener;
    }

    public void setLoggerEnable(boolean enable) {
        loggerEnable = enable;
    }

    public void setAuthUIConfig(UMAuthUIConfig config) {
        uiConfig = config;
    }

    public void addAuthRegisterXmlConfig(UMAuthRegisterXmlConfig config) {
        xmlConfig = config;
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfig = null;
    }

    /** No custom views are registered apart from the XML one, so there is nothing to drop. */
    public void removeAuthRegisterViewConfig() {
    }

    /**
     * Shows the registered layout on top of the Activity, hands it to its delegate, then answers
     * on the listener from the main looper: "600000" with the token when the active network is
     * connected mobile data and the line number is known, otherwise "600008" (no mobile data)
     * or "600007" (no number).
     */
    public void getLoginToken(Context context, int timeout) {
        if (loggerEnable) {
            Log.d(TAG, "getLoginToken timeout=" + timeout + " sdkInfo=" + authSDKInfo + " ui=" + uiConfig);
        }
        // Unlike the SDK, which opens its own sign-in page showing the masked number, this stub
        // shows a page only when a layout is registered and the context is an Activity. Otherwise
        // it only answers on the listener.
        if (xmlConfig != null && context instanceof Activity) {
            quitLoginPage();
            Activity activity = (Activity) context;
            pageView = LayoutInflater.from(activity).inflate(xmlConfig.getLayoutId(), null);
            activity.addContentView(pageView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            if (xmlConfig.getDelegate() != null) {
                xmlConfig.getDelegate().setRootView(pageView);
                xmlConfig.getDelegate().onViewCreated(pageView);
            }
        }

        JSONObject ret = new JSONObject();
        boolean ok = false;
        if (!isMobileDataConnected(context)) {
            ret.put("code", CODE_NO_MOBILE_NETWORK);
            ret.put("msg", "移动网络未开启");
        } else {
            String number = lineNumber(context);
            if (TextUtils.isEmpty(number)) {
                ret.put("code", CODE_NO_SIM);
                ret.put("msg", "未检测到sim卡");
            } else {
                ok = true;
                ret.put("code", CODE_SUCCESS);
                ret.put("msg", "获取token成功");
                ret.put("token", Base64.encodeToString(("phone=" + number).getBytes(), Base64.NO_WRAP));
            }
        }
        final boolean success = ok;
        final String json = ret.toJSONString();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (success) {
                listener.onTokenSuccess(json);
            } else {
                listener.onTokenFailed(json);
            }
        });
    }

    /** Removes the custom layout shown by getLoginToken. */
    public void quitLoginPage() {
        if (pageView != null && pageView.getParent() instanceof ViewGroup) {
            ((ViewGroup) pageView.getParent()).removeView(pageView);
        }
        pageView = null;
    }

    /** The stand-in's page shows no loading view of its own, so there is nothing to hide. */
    public void hideLoginLoading() {
    }

    private static boolean isMobileDataConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && info.isConnected();
    }

    private static String lineNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }
}
