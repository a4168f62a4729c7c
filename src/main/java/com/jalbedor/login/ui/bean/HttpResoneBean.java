package com.jalbedor.login.ui.bean;

/**
 * Plain backend answer: a code (200 on success) and a message.
 */
public class HttpResoneBean {
    private int Code;
    private String Msg;

    public int getCode() {
        return Code;
    }

    public String getMsg() {
        return Msg;
    }
}
