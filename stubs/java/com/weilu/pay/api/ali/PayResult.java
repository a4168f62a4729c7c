// Stand-in for the RxPay Alipay / WeChat payment and WeChat sign-in library: a paid Alipay order.
package com.weilu.pay.api.ali;

public class PayResult {

    private final String orderInfo;

    public PayResult(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    @Override
    public String toString() {
        return "PayResult{resultStatus=9000, orderInfo=" + orderInfo + "}";
    }
}
