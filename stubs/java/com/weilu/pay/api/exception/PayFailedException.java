// Stand-in for the RxPay Alipay / WeChat payment and WeChat sign-in library: a payment that did not go through.
package com.weilu.pay.api.exception;

public class PayFailedException extends Exception {

    private final String errCode;

    public PayFailedException(String errCode, String message) {
        super(message);
        this.errCode = errCode;
    }

    public String getErrCode() {
        return errCode;
    }
}
