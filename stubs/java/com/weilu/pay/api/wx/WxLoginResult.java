// Stand-in for the RxPay Alipay / WeChat payment and WeChat sign-in library: the WeChat sign-in answer, a one-time auth code.
package com.weilu.pay.api.wx;

public class WxLoginResult {

    private final String userCode;

    public WxLoginResult(String userCode) {
        this.userCode = userCode;
    }

    public String getUserCode() {
        return userCode;
    }
}
