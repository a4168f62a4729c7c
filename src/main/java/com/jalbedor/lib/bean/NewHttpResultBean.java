package com.jalbedor.lib.bean;

import java.util.List;

/** The backend's ad order answer (URL_AD): {"code":200,"msg":"ok","data":[{"sdktype":3},...]}. */
public class NewHttpResultBean {

    /**
     * An unset code stays 0 and an unset data stays null, so check both before walking the list.
     */
    private int code;
    private List<IsOrderData> data;

    public int getCode() {
        return code;
    }

    public List<IsOrderData> getData() {
        return data;
    }

    /** One ad source in order: 1 none, 2 GDT, 3 CSJ, 6 KS. */
    public static class IsOrderData {
        private int sdktype;

        public int getSdktype() {
            return sdktype;
        }

        public void setSdktype(int sdktype) {
            this.sdktype = sdktype;
        }
    }
}
