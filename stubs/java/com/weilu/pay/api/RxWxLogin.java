// Stand-in for the RxPay Alipay / WeChat payment and WeChat sign-in library.
// Sign-in answers a fresh one-time auth code "wx-<random UUID>" once init has run and a bean
// with an app id was given.
package com.weilu.pay.api;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.weilu.pay.api.wx.WxLoginResult;

import java.util.UUID;

import io.reactivex.Observable;

public class RxWxLogin {

    private static final RxWxLogin INSTANCE = new RxWxLogin();
    private static volatile String appName;

    private WXPayBean payBean;

    /** Registers the host app; sign-in fails until this has run. */
    public static void init(Application application, String name, String version, String pkg) {
        appName = name;
    }

    public static RxWxLogin getInstance() {
        return INSTANCE;
    }

    public RxWxLogin withWxPayBean(WXPayBean bean) {
        payBean = bean;
        return this;
    }

    /** Emits on the main thread: a WxLoginResult with the auth code, else onError. */
    public Observable<WxLoginResult> requestPay() {
        final WXPayBean bean = payBean;
        return Observable.create(emitter -> new Handler(Looper.getMainLooper()).post(() -> {
            if (appName == null || bean == null || TextUtils.isEmpty(bean.appId)) {
                emitter.onError(new IllegalStateException("微信未初始化"));
            } else {
                emitter.onNext(new WxLoginResult("wx-" + UUID.randomUUID()));
                emitter.onComplete();
            }
        }));
    }

    /** Drops the bean of the closing screen. */
    public void onDestroy() {
        payBean = null;
    }

    public static class WXPayBean {
        private final String appId;

        public WXPayBean(String appId) {
            this.appId = appId;
        }
    }
}
