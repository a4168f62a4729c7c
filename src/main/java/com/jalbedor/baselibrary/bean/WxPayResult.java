package com.jalbedor.baselibrary.bean;

/**
 * WeChat order answer: Detail is the JSON text of the app-pay fields (WxPayBean).
 */
public class WxPayResult {
    /**
     * The JSON is held as a string, so it needs a second parse into WxPayBean.
     */
    private String Detail;

    public String getDetail() {
        return Detail;
    }
}
