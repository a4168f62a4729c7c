package com.jalbedor.login.ui.bean;

/**
 * The package's switches: login required before paying, VIP open, icon shown.
 */
public class UserIsFreeBean {
    /**
     * The top-level key here is Data, not Detail as in the other answers.
     */
    private Data Data;

    public Data getData() {
        return Data;
    }

    public static class Data {
        /**
         * Each switch reads false when the answer leaves it out.
         */
        private boolean IsLogin;
        private boolean IsOpen;
        private boolean IsShowicon;

        public boolean isLogin() {
            return IsLogin;
        }

        public boolean isOpen() {
            return IsOpen;
        }

        public boolean isShowicon() {
            return IsShowicon;
        }
    }
}
