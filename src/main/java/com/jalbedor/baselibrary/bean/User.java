/*
 * Holds one signed-in account as plain fields, each with a getter and a setter: the backend's user
 * id, token and invite code, an error code and message, and the WeChat profile (nickname, open and
 * union ids, sex, region, avatar URL, privilege list). A user arrives as the Detail of the WeChat
 * login answer and of the user info call. The static USER keeps the current user, so anything that
 * reads it sees whatever was last assigned.
 */
package com.jalbedor.baselibrary.bean;

import java.util.List;

/**
 * The signed-in user of ApiUtils (WeChat profile fields and the backend token). USER is the current one.
 */
public class User {

    /**
     * This is a plain static field, so every caller reads and writes the same reference. It stays
     * null until something assigns it, so readers must allow for null.
     */
    public static User USER;

    private String Userid;
    /**
     * Errcode and Errmsg travel with the user data, but nothing here checks them, so any check is
     * up to the caller.
     */
    private int Errcode;
    private String Errmsg;
    /**
     * Only gettoken and settoken read and write the token; unlike the other accessors, their names
     * are lower-case.
     */
    private String Token;
    private String Nickname;
    private String Openid;
    private String Sex;
    private String Province;
    private String City;
    private String Country;
    private String Headimgurl;
    /**
     * May be null when the answer had no list. The getter returns this same list object, not a
     * copy.
     */
    private List<String> Privilege;
    private String Unionid;
    private String InviteCode;

    public String getUserid() {
        return Userid;
    }

    public void setUserid(String userid) {
        Userid = userid;
    }

    public int getErrcode() {
        return Errcode;
    }

    public void setErrcode(int errcode) {
        Errcode = errcode;
    }

    public String getErrmsg() {
        return Errmsg;
    }

    public void setErrmsg(String errmsg) {
        Errmsg = errmsg;
    }

    public String gettoken() {
        return Token;
    }

    public void settoken(String token) {
        Token = token;
    }

    public String getNickname() {
        return Nickname;
    }

    public void setNickname(String nickname) {
        Nickname = nickname;
    }

    public String getOpenid() {
        return Openid;
    }

    public void setOpenid(String openid) {
        Openid = openid;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public String getProvince() {
        return Province;
    }

    public void setProvince(String province) {
        Province = province;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public String getHeadimgurl() {
        return Headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        Headimgurl = headimgurl;
    }

    public List<String> getPrivilege() {
        return Privilege;
    }

    public void setPrivilege(List<String> privilege) {
        Privilege = privilege;
    }

    public String getUnionid() {
        return Unionid;
    }

    public void setUnionid(String unionid) {
        Unionid = unionid;
    }

    public String getInviteCode() {
        return InviteCode;
    }

    public void setInviteCode(String inviteCode) {
        InviteCode = inviteCode;
    }
}
