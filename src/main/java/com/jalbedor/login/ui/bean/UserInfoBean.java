/*
 * Holds a user-info answer: a code plus a Detail with profile fields, the token and two expiry
 * times. Both expiry times are kept as strings and nothing here parses them; readers compare or
 * parse them with the documented pattern. Fields have getters only.
 */
package com.jalbedor.login.ui.bean;

/**
 * A token's user: profile, token expiry and VIP expiry ("yyyy-MM-dd HH:mm:ss"; "" if never VIP).
 */
public class UserInfoBean {
    private int Code;
    private Detail Detail;

    public int getCode() {
        return Code;
    }

    public Detail getDetail() {
        return Detail;
    }

    public static class Detail {
        private String NickName;
        private String Token;
        /**
         * Profile picture address under this answer's own field name, unlike Headimgurl in
         * UserBean.User.
         */
        private String Icon;
        private String Sex;
        private String UserId;
        private String Mobile;
        /**
         * Expiry of the token, kept as text like VIPExpired.
         */
        private String TokenExpired;
        private String VIPExpired;
        private String VIPLevelName;

        public String getNickName() {
            return NickName;
        }

        public String getToken() {
            return Token;
        }

        public String getIcon() {
            return Icon;
        }

        public String getSex() {
            return Sex;
        }

        public String getUserId() {
            return UserId;
        }

        public String getMobile() {
            return Mobile;
        }

        public String getTokenExpired() {
            return TokenExpired;
        }

        public String getVIPExpired() {
            return VIPExpired;
        }

        public String getVIPLevelName() {
            return VIPLevelName;
        }
    }
}
