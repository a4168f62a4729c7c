package com.jalbedor.login.ui.bean;

/**
 * Answer of the device registration: the anonymous user's token and id.
 */
public class UserAnonyMousBean {
    private int Code;
    /**
     * Token and Userid sit at the top level here, not inside a Detail as in the other answers.
     */
    private String Token;
    private String Userid;

    public int getCode() {
        return Code;
    }

    public String getToken() {
        return Token;
    }

    public String getUserid() {
        return Userid;
    }
}
