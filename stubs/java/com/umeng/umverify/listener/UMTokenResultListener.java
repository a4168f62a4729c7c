// Stand-in for the Umeng carrier one-click sign-in SDK: answers of getLoginToken.
package com.umeng.umverify.listener;

public interface UMTokenResultListener {

    /** ret is a UMTokenRet as JSON. */
    void onTokenSuccess(String ret);

    /** ret is a UMTokenRet as JSON. */
    void onTokenFailed(String ret);
}
