package com.jalbedor.baselibrary.bean;

/**
 * WeChat login: the auth code WeChat gave.
 */
public class LoginRequest {
    private String Code;

    /**
     * The code is stored unchanged in Code, the only field the login request has.
     */
    public LoginRequest(String code) {
        Code = code;
    }
}
