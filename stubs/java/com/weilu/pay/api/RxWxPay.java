// Stand-in for the RxPay Alipay / WeChat payment and WeChat sign-in library.
// Answers UNPAID (errCode -2, cancelled) unless a test has called setPaidForTest(true).
package com.weilu.pay.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.weilu.pay.api.wx.WxPayResult;

import io.reactivex.Observable;

public class RxWxPay {

    private static final RxWxPay INSTANCE = new RxWxPay();
    private static volatile boolean paidForTest;

    private WXPayBean payBean;

    public static RxWxPay getInstance() {
        return INSTANCE;
    }

    /** Test hook: only a test may make payments answer paid. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public RxWxPay withWxPayBean(WXPayBean bean) {
        payBean = bean;
        return this;
    }

    /** Emits one WxPayResult on the main thread: 0 when paid, -1 for a bean without a prepay id, else -2. */
    public Observable<WxPayResult> requestPay() {
        final WXPayBean bean = payBean;
        return Observable.create(emitter -> new Handler(Looper.getMainLooper()).post(() -> {
            if (bean == null || TextUtils.isEmpty(bean.prepayid)) {
                emitter.onNext(new WxPayResult(-1, "支付参数错误"));
            } else if (paidForTest) {
                emitter.onNext(new WxPayResult(0, "支付成功"));
            } else {
                emitter.onNext(new WxPayResult(-2, "支付取消"));
            }
            emitter.onComplete();
        }));
    }

    /** Of the app-pay fields only the prepay id is checked. */
    public static class WXPayBean {
        private final String prepayid;

        public WXPayBean(String appid, String partnerid, String noncestr, String timestamp, String prepayid, String sign) {
            this.prepayid = prepayid;
        }
    }
}
