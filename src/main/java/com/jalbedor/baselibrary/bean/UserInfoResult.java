package com.jalbedor.baselibrary.bean;

/**
 * Answer of WeChat login: the signed-in user.
 */
public class UserInfoResult {
    /**
     * This stays null when the answer has no Detail, so check it before reading any user field.
     */
    private User Detail;

    public User getDetail() {
        return Detail;
    }
}
