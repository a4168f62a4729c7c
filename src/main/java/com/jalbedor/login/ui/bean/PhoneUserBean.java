package com.jalbedor.login.ui.bean;

/**
 * Answer of SMS and one-click login: the phone user's token.
 */
public class PhoneUserBean {
    private int Code;
    private String Msg;
    /**
     * The field and its type are both named Detail. Inside this class the type name means the
     * nested class.
     */
    private Detail Detail;

    public int getCode() {
        return Code;
    }

    public String getMsg() {
        return Msg;
    }

    public Detail getDetail() {
        return Detail;
    }

    public static class Detail {
        private String Token;

        public String getToken() {
            return Token;
        }
    }
}
