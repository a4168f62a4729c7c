package com.jalbedor.login.ui.bean;

import com.jalbedor.baselibrary.bean.WxPayBean;

/**
 * WeChat order answer: the trade number and Detail, a JSON string holding either the app-pay
 * fields (WeChatBean) or, for H5 pay, the pay page URL (Detail).
 */
public class WeChatResponse {
    private String TradeNo;
    /**
     * A JSON string, not an object: it must be parsed again, into WeChatBean or Detail.
     */
    private String Detail;

    public String getTradeNo() {
        return TradeNo;
    }

    public String getDetail() {
        return Detail;
    }

    public static class Detail {
        /**
         * A snake-case key, unlike the capitalised keys of the other fields.
         */
        private String mweb_url;

        public String getMweb_url() {
            return mweb_url;
        }
    }

    /** The app-pay fields, as ApiUtils reads them too. */
    public static class WeChatBean extends WxPayBean {
    }
}
