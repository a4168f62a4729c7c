package com.jalbedor.login.ui.bean;

/**
 * WeChat order answer: the trade number and Detail, a JSON string holding either the app-pay
 * fields (WeChatBean) or, for H5 pay, the pay page URL (Detail).
 */
public class WeChatResponse {
    private String TradeNo;
    private String Detail;

    public String getTradeNo() {
        return TradeNo;
    }

    public String getDetail() {
        return Detail;
    }

    public static class Detail {
        private String mweb_url;

        public String getMweb_url() {
            return mweb_url;
        }
    }

    public static class WeChatBean {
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
}
