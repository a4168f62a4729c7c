/*
 * Holds what WeChat app pay needs to open an order's payment: the app and partner ids, prepay id,
 * nonce, timestamp and signature. There are getters only, so the values come from the JSON in
 * WxPayResult's Detail.
 */
package com.jalbedor.baselibrary.bean;

/**
 * WeChat app-pay fields of an order.
 */
public class WxPayBean {
    private String appid;
    private String partnerid;
    private String noncestr;
    private long timestamp;
    private String prepayid;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getSign() {
        return sign;
    }
}
