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
}
