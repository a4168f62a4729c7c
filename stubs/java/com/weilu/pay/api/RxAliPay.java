// Stand-in for the RxPay Alipay / WeChat payment and WeChat sign-in library.
// Answers UNPAID (code 6001) unless a test has called setPaidForTest(true).
package com.weilu.pay.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.weilu.pay.api.ali.PayResult;
import com.weilu.pay.api.exception.PayFailedException;

import io.reactivex.Observable;

public class RxAliPay {

    private static volatile boolean paidForTest;

    private String orderInfo;

    /** Test hook: only a test may make payments answer paid. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public RxAliPay with(Activity activity, String orderInfo) {
        this.orderInfo = orderInfo;
        return this;
    }

    /** Emits on the main thread: a PayResult when paid, else onError with a PayFailedException. */
    public Observable<PayResult> requestPay() {
        final String order = orderInfo;
        return Observable.create(emitter -> new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(order)) {
                emitter.onError(new PayFailedException("4000", "订单支付失败"));
            } else if (paidForTest) {
                emitter.onNext(new PayResult());
                emitter.onComplete();
            } else {
                emitter.onError(new PayFailedException("6001", "支付未完成"));
            }
        }));
    }
}
