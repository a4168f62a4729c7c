// Stand-in for the RxPay Alipay / WeChat payment and WeChat sign-in library: the WeChat pay answer (errCode 0 = paid, -1 = error, -2 = cancelled by the user).
package com.weilu.pay.api.wx;

public class WxPayResult {

    private final int errCode;
    private final String errInfo;

    public WxPayResult(int errCode, String errInfo) {
        this.errCode = errCode;
        this.errInfo = errInfo;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrInfo() {
        return errInfo;
    }
}
