package com.jalbedor.login.ui.bean;

/**
 * Alipay order answer: the trade number and the order string (or the H5 pay page URL).
 */
public class AilPayResultBean {
    /**
     * An int, so an answer without a code reads as 0.
     */
    private int Code;
    private String Msg;
    private String TradeNo;
    private String Detail;

    public int getCode() {
        return Code;
    }

    public String getMsg() {
        return Msg;
    }

    public String getTradeNo() {
        return TradeNo;
    }

    public String getDetail() {
        return Detail;
    }
}
