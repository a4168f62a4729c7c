/*
 * Carries the answer of a login call: a code, a message and the user in Detail. User has no
 * setters; its fields come either from parsing or from its constructor, so a changed profile means
 * building a new User.
 */
package com.jalbedor.login.ui.bean;

/**
 * Answer of WeChat login; User is also the signed-in user that SharedPUtils stores.
 */
public class UserBean {
    private int Code;
    private String Msg;
    private User Detail;

    public int getCode() {
        return Code;
    }

    public String getMsg() {
        return Msg;
    }

    public User getDetail() {
        return Detail;
    }

    public static class User {
        private String Nickname;
        private String Token;
        private String Headimgurl;
        private String Sex;
        private String Userid;
        private String Mobile;

        /**
         * Arguments follow the field order and are all strings, including sex, so two swapped
         * arguments still compile.
         */
        public User(String nickname, String token, String headimgurl, String sex, String userid, String mobile) {
            Nickname = nickname;
            Token = token;
            Headimgurl = headimgurl;
            Sex = sex;
            Userid = userid;
            Mobile = mobile;
        }

        public String getNickname() {
            return Nickname;
        }

        public String getToken() {
            return Token;
        }

        public String getHeadimgurl() {
            return Headimgurl;
        }

        public String getSex() {
            return Sex;
        }

        public String getUserid() {
            return Userid;
        }

        public String getMobile() {
            return Mobile;
        }
    }
}
