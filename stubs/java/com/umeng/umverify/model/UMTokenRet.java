// Stand-in for the Umeng carrier one-click sign-in SDK: the token answer, read back with fastjson.
package com.umeng.umverify.model;

public class UMTokenRet {

    private String code;
    private String token;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
