/*
 * Runs a one-click phone-number login through the UMVerify SDK, with WeChat login and a separate
 * UserLoginActivity screen as fallbacks. initData first sends an app-config request, and that
 * request's callback, on success or error, calls initVerify. initVerify builds the SDK helper,
 * configures the auth page and asks for a login token. A token with code "600000" goes to the
 * one-click login endpoint, then getUserinfo stores the profile and VIP state and finishes with a
 * result. An anonymous device registration supplies offlinetoken, which is cached under
 * "userOfflinetoken" and needed for WeChat login. Results carry a "back" extra telling the caller
 * whether the user left without logging in.
 */
package com.jalbedor.login.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.MetaDataUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jalbedor.baselibrary.utils.CommonUtils;
import com.jalbedor.lib.R;
import com.jalbedor.lib.utils.LibContants;
import com.jalbedor.login.ui.base.BaseActivity;
import com.jalbedor.login.ui.base.UiSize;
import com.jalbedor.login.ui.bean.PhoneUserBean;
import com.jalbedor.login.ui.bean.UserAgreementBean;
import com.jalbedor.login.ui.bean.UserAnonyMousBean;
import com.jalbedor.login.ui.bean.UserBean;
import com.jalbedor.login.ui.bean.UserInfoBean;
import com.jalbedor.login.ui.common.Conts;
import com.jalbedor.login.ui.receiver.MessageEvent;
import com.jalbedor.login.ui.utils.AppLoginUtils;
import com.jalbedor.login.ui.utils.AppUtilsDevices;
import com.jalbedor.baselibrary.utils.Base64Utils;
import com.jalbedor.login.ui.utils.SharedPUtils;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.model.UMTokenRet;
import com.umeng.umverify.view.UMAbstractPnsViewDelegate;
import com.umeng.umverify.view.UMAuthRegisterXmlConfig;
import com.umeng.umverify.view.UMAuthUIConfig;
import com.weilu.pay.api.RxWxLogin;
import com.weilu.pay.api.wx.WxLoginResult;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.UUID;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UVerifyPhoneActivity extends BaseActivity{
    /**
     * Stays null until initVerify runs from the config callback; onDestroy checks for null before
     * clearing its listener.
     */
    private UMVerifyHelper umVerifyHelper;
    /**
     * Kept as a field so the same listener can be set again through setAuthListener and cleared in
     * onDestroy.
     */
    private UMTokenResultListener mTokenListener;
    private String user_WxAppid;
    /**
     * Built only when a WeChat app id came in the intent; WXLogin hands it to RxWxLogin.
     */
    private RxWxLogin.WXPayBean payBean;
    /**
     * Comes from the SharedPUtils cache or from userAnonyMousLogins; Wx_Login sends no request
     * while it is empty.
     */
    private String offlinetoken;
    /**
     * Created once by showLoadingDialog and reused for every later message.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Written by the token callback for every parsed result whose code is not "600001".
     */
    private String verUserToken;
    /**
     * Stays null unless the config response carries a non-empty loginparam; it is passed to
     * setSloganText as it is.
     */
    private String sloganText; //slogan
    //用户协议页面
    private String userAgreementUrl;
    //隐私协议页面
    private String privacyPolicyUrl;
    /**
     * Taken from the intent and handed to setAuthSDKInfo before any token request.
     */
    private String AuthSDKInfoStr;
    /**
     * Forwarded to UserLoginActivity; after a one-click success it also causes an extra
     * "bindSucess" event.
     */
    private boolean bindAIPhone;
    private boolean ischeckEnv;
    /**
     * When true, the WeChat button on the custom bottom layout stays hidden even if an app id was
     * given.
     */
    private boolean hideWechatLogin=false;


    @Override
    public int getLayoutId() {
         // With the "isFullScreen" extra, the status bar is made translucent on API 19 and later.
         if (getIntent().getBooleanExtra("isFullScreen",false)) {
             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                 getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
             }
         }
        return R.layout.activity_uverifyphone_sdk;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        if (getIntent().getBooleanExtra("isFullScreen",false)) {
            // Under a translucent status bar the content starts at the top of the screen, so the
            // top view gets a margin of UiSize.SCREEN_TOP to clear it.
            View view = findViewById(R.id.userlogin_top);
            if (view!=null){
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                params.topMargin = UiSize.SCREEN_TOP;
                view.setLayoutParams(params);
            }
        }
      // The dialog stays up until a token callback or a failure hides it.
      showLoadingDialog("努力加载中，请稍后...");
    }

    @Override
    protected void initData() {
        // Registered so that Event receives MessageEvent posts; onDestroy unregisters only if this
        // registration took place.
        EventBus.getDefault().register(this);
        user_WxAppid=getIntent().getStringExtra("user_WxAppid");
        AuthSDKInfoStr = getIntent().getStringExtra("AuthSDKInfoStr");
        bindAIPhone=getIntent().getBooleanExtra("bindAIPhone",false);
        hideWechatLogin=getIntent().getBooleanExtra("hideWechatLogin",false);

        // The config request goes first because its callback starts initVerify. The agreement URLs
        // are built synchronously further down, while initVerify waits for that asynchronous
        // callback.
        initHttpChnnallByParam();
        // RxWxLogin is initialised with the app's name, version and package before any WXLogin
        // call can happen.
        RxWxLogin.init(getApplication(), AppUtils.getAppName(), AppUtils.getAppVersionName(), AppUtils.getAppPackageName());
        initWXLogin();
        // A cached offline token is reused; otherwise anonymous registration fills offlinetoken
        // later and asynchronously.
        if (TextUtils.isEmpty(SharedPUtils.getString(UVerifyPhoneActivity.this,"userOfflinetoken"))){
            userAnonyMousLogins();
        }else{
            offlinetoken=SharedPUtils.getString(UVerifyPhoneActivity.this,"userOfflinetoken");
        }
        //加载app配置
        initHttpChnnallByPkg();
    }

    @Override
    protected void initListener() {

    }

    // 当有MessageEvent事件发出时执行,登录成功则关闭授权页
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
         // Only the exact message "登录成功" closes the page; it returns RESULT_OK with an empty
         // intent, so no "back" extra is sent.
         if (!TextUtils.isEmpty(event.getMessage()) && "登录成功".equals(event.getMessage())){
             umVerifyHelper.quitLoginPage();
             setResult(RESULT_OK,new Intent());
             finish();
         }
    }

    /***
     微信登录
     */
    private void initWXLogin(){
        // With no app id, payBean stays null and the WeChat button is hidden in onViewCreated.
        if (!TextUtils.isEmpty(user_WxAppid)){
            payBean = new RxWxLogin.WXPayBean(user_WxAppid);
        }
    }

    /****
     * verify
     */
    private void initVerify() {
        // It runs from the config answer, which can arrive after the user has left this page.
        if (isFinishing()) {
            return;
        }
        //获取AuthHelper对象
        umVerifyHelper = UMVerifyHelper.getInstance(this, mTokenListener = new UMTokenResultListener() {
            @Override
            public void onTokenSuccess(final String ret) {
                // Both token callbacks move to the UI thread before touching the dialogs, the SDK
                // page or the activity result.
                UVerifyPhoneActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.d( "umenglog" , "onTokenSuccess");
                        UMTokenRet tokenRet = null;
                        try {
                            // If parsing throws, tokenRet stays null and the only step taken is
                            // hiding the dialog.
                            tokenRet = JSON.parseObject(ret, UMTokenRet.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (tokenRet != null && !"600001".equals(tokenRet.getCode())) {
                            verUserToken=tokenRet.getToken();
                        }
                        hideLoadingDialog();
                        // Only code "600000" goes on to the server. The token is also saved under
                        // "token" in the "one_click_config" preferences, and the dialog is shown
                        // again while the request runs.
                        if ( tokenRet != null && StringUtils.equals("600000", tokenRet.getCode())) {
                            SPUtils.getInstance("one_click_config").put("token", tokenRet.getToken());
                            showLoadingDialog("努力加载中，请稍后...");
                            moblieoneckickLogin(tokenRet.getToken());
                        }
                    }
                });
            }

            @Override
            public void onTokenFailed(final String s) {
                LogUtils.d( "umenglog" , "onTokenFailed:" + s);
                UVerifyPhoneActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UMTokenRet tokenRet = null;

                        try {
                            tokenRet = JSON.parseObject(s, UMTokenRet.class);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The SDK spinner and the auth page are closed first, whatever the failure
                        // code is.
                        umVerifyHelper.hideLoginLoading();
                        umVerifyHelper.quitLoginPage();
                        hideLoadingDialog();

                        // Codes "600011", "600015" and "600008" each show their own toast; any
                        // other code shows none of these.
                        if ("600011".equals(tokenRet.getCode())) {
                            ToastUtils.showShort("网络未连接!");
                        }
                        if ("600015".equals(tokenRet.getCode())) {
                            ToastUtils.showShort("请求超时,请重试!!");
                        }
                        if ("600008".equals(tokenRet.getCode())) {
                            ToastUtils.showShort("移动网络未开启");
                        }

                        // "700000" only shows a cancel toast. Every other failure code opens
                        // UserLoginActivity with the three flags forwarded.
                        if ("700000".equals(tokenRet.getCode())) {
                            ToastUtils.showShort("取消一键登录!");
                        }else{
                            Intent   intent =new Intent(UVerifyPhoneActivity.this,UserLoginActivity.class);
                            intent.putExtra("user_WxAppid",user_WxAppid);
                            intent.putExtra("bindAIPhone",bindAIPhone);
                            intent.putExtra("hideWechatLogin",hideWechatLogin);
                            startActivity(intent);
                        }
                        // In both branches the activity ends with RESULT_OK and "back"=true.
                        Intent intent =new Intent();
                        intent.putExtra("back",true);
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                });
            }
        });

        // The SDK info, the listener and the UI config must all be set before getLoginToken.
        umVerifyHelper.setAuthSDKInfo(AuthSDKInfoStr);
        //设置tokenListener的监听
        umVerifyHelper.setAuthListener(mTokenListener);
        //debug开关
        umVerifyHelper.setLoggerEnable(true);
        //配置登录授权页
        configLoginTokenPort();
        // getLoginToken is given this activity and a timeout of 5000; its result arrives through
        // mTokenListener.
        umVerifyHelper.getLoginToken(this, 5000);
    }

    /****
     * 一键登录
     * @param token
     */
    public void moblieoneckickLogin(String token){
        // The server gets the package name, the SDK token as "auth", and the Android id as
        // "deviceId".
        HashMap<String, String> map= new HashMap<>();
        map.put("pkgName", AppUtils.getAppPackageName());
        map.put("auth",token);
        map.put("deviceId", AppUtilsDevices.getAndroidId(UVerifyPhoneActivity.this));
        OkHttpUtils.post().url(Conts.MOBLIEONECLICKLOGIN).params(map)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                LogUtils.d("umenglog" , "============onError===========" + e.getMessage());
                // The auth page stays up, so the user can try again or pick SMS or WeChat login.
                hideLoadingDialog();
                // The SDK's spinner on the auth page is hidden so the login button can be pressed
                // again.
                umVerifyHelper.hideLoginLoading();
                ToastUtils.showShort("登录失败,请重新登录");
            }

            @Override
            public void onResponse(String res, int i) {
                LogUtils.d("umenglog" ,"==========onResponse============");
                //手机号登录
                if (!TextUtils.isEmpty(res)) {
                    hideLoadingDialog();
                    try {
                        PhoneUserBean userBean = GsonUtils.fromJson(res, PhoneUserBean.class);
                        // Code 200 with a detail first marks the user as logged in, then fetches
                        // the profile with the server token. The String "loginSucess" posted here
                        // is a different type from the MessageEvent that Event receives.
                        if (userBean != null && userBean.getCode() == 200 && userBean.getDetail() != null) {
                            SharedPUtils.setUserSuccess(UVerifyPhoneActivity.this, true);
                            getUserinfo(userBean.getDetail().getToken());
                            EventBus.getDefault().post("loginSucess");
                            if (bindAIPhone){
                                EventBus.getDefault().post("bindSucess");
                            }
                        } else {
                            // Any other answer shows the server message and closes the auth page,
                            // while this activity stays open.
                            ToastUtils.showShort(userBean.getMsg());
                            umVerifyHelper.quitLoginPage();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back press reports RESULT_OK with "back"=true, the same result as an SDK failure.
        Intent intent = new Intent();
        intent.putExtra("back",true);
        setResult(RESULT_OK, intent);
        finish();
    }

    /***
     * 获取用户信息
     * @param userToken
     */
    public  void getUserinfo(String userToken){
        // The token from either login path is sent as the "token" query parameter.
        OkHttpUtils.get().url(Conts.GETUSERINFO).addParams("token",userToken)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                // No profile was stored, so the login set by the caller does not stand.
                SharedPUtils.setUserSuccess(UVerifyPhoneActivity.this, false);
                ToastUtils.showShort("登录失败,请重新登录");
            }

            @Override
            public void onResponse(String response, int i) {
                //登录
                if (!TextUtils.isEmpty(response)){
                    ToastUtils.showShort("登录成功");
                    UserInfoBean  infoBean = GsonUtils.fromJson(response,UserInfoBean.class);
                    // With no bean or no detail, nothing is stored and the activity stays open.
                    if (infoBean!=null&& infoBean.getDetail()!=null){
                        // Nickname, token, icon, sex and user id are stored before any expiry
                        // check, so they remain stored even if the login is revoked below.
                        SharedPUtils.setUserLogin(UVerifyPhoneActivity.this,infoBean.getDetail().getNickName(),
                                infoBean.getDetail().getToken(),infoBean.getDetail().getIcon(),
                                infoBean.getDetail().getSex(),infoBean.getDetail().getUserId());
                        //判断登录和vip 是否过期
                        if (!TextUtils.isEmpty(infoBean.getDetail().getTokenExpired())) {
                            // When DateTimeSP returns true for the token expiry, the login flag is
                            // cleared and the VIP values keep whatever they held before.
                            if (AppUtilsDevices.DateTimeSP(infoBean.getDetail().getTokenExpired())) {
                                SharedPUtils.setUserSuccess(UVerifyPhoneActivity.this, false);
                            } else {
                                if (!TextUtils.isEmpty(infoBean.getDetail().getVIPExpired())) {
                                    // If the VIP expiry is true for DateTimeSP, both VIP flags are
                                    // cleared. Otherwise isVip is set, and the lifetime flag is
                                    // set only when DateTimeSPYear is true; that branch never
                                    // clears it.
                                    if (AppUtilsDevices.DateTimeSP(infoBean.getDetail().getVIPExpired())) {
                                        SharedPUtils.setIsVip(UVerifyPhoneActivity.this, false);
                                        SharedPUtils.setIsVipLife(UVerifyPhoneActivity.this, false);
                                    } else {
                                        SharedPUtils.setIsVip(UVerifyPhoneActivity.this, true);
                                        if (AppUtilsDevices.DateTimeSPYear(infoBean.getDetail().getVIPExpired())) {
                                            //终身vip
                                            SharedPUtils.setIsVipLife(UVerifyPhoneActivity.this, true);
                                        }
                                    }
                                    //设置vip 过期时间
                                    SharedPUtils.setVipExpire(UVerifyPhoneActivity.this, infoBean.getDetail().getVIPExpired());
                                }
                            }
                        }

                        // The auth page is closed whether or not the login survived the expiry
                        // check.
                        umVerifyHelper.quitLoginPage();
                        // An expired token revoked the login above, so no success result is given.
                        if (SharedPUtils.getUserSuccess(UVerifyPhoneActivity.this)) {
                            Intent intent =new Intent();
                            intent.putExtra("back",false);
                            setResult(RESULT_OK,intent);
                        }
                        // Without the success flag no result is set here before finishing.
                        finish();
                    }
                }
            }
        });
    }

    /**
     * 加载协议等配置页面
     */
     public void initHttpChnnallByPkg() {
        //网络协议
        userAgreementUrl=loadHelpPage("useryagreement");
        // Both agreement URLs are built locally by loadHelpPage; no request is sent.
        privacyPolicyUrl=loadHelpPage("privacyagreement");
    }

    /**
     * 获取app 配置信息
     */
    public  void initHttpChnnallByParam(){
        // Only the package name is sent to ask for this app's configuration.
        HashMap<String, String> map= new HashMap<>();
        map.put("pkgName", AppUtils.getAppPackageName());
        OkHttpUtils.get().url(Conts.GETCHANNALBYPARAM).params(map)
                .build().execute(new StringCallback() {
            // The auth page is configured with sloganText, so the one-click flow starts only once
            // this request has answered, whether or not it succeeded.
            @Override
            public void onError(Call call, Exception e, int i) {
                initVerify();
            }

            @Override
            public void onResponse(String response, int i) {
                // sloganText is replaced only when loginparam is non-empty, so a failed or empty
                // answer leaves it null.
                if (!TextUtils.isEmpty(response)){
                    UserAgreementBean infoBean = GsonUtils.fromJson(response, UserAgreementBean.class);
                    if (infoBean!=null && infoBean.getDetail()!=null && !TextUtils.isEmpty(infoBean.getDetail().getLoginparam())){
                        sloganText= infoBean.getDetail().getLoginparam();
                    }
                }
                initVerify();
            }
        });
    }

    private void configLoginTokenPort() {
        // Earlier custom XML and view registrations are removed, so calling this again does not
        // add the bottom layout a second time.
        umVerifyHelper.removeAuthRegisterXmlConfig();
        umVerifyHelper.removeAuthRegisterViewConfig();
        // On API 26 exactly, the page follows the orientation of the activity behind it; on every
        // other level it uses sensor portrait.
        int screenOrientation =  Build.VERSION.SDK_INT==Build.VERSION_CODES.O?ActivityInfo.SCREEN_ORIENTATION_BEHIND:ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        // The privacy checkbox is shown and starts unticked. The two agreement links use the URLs
        // from initHttpChnnallByPkg, and the slogan uses sloganText, which may be null.
        UMAuthUIConfig uiConfig=new UMAuthUIConfig.Builder()
                .setAppPrivacyOne("《用户协议》", userAgreementUrl)
                .setAppPrivacyTwo("《隐私协议》", privacyPolicyUrl)
                .setAppPrivacyColor(Color.GRAY, Color.parseColor("#0079FE"))
                .setNumberSize(19)
                .setPrivacyState(false)
                .setCheckboxHidden(false)
                .setNavColor(Color.TRANSPARENT)
                .setWebNavColor(Color.BLUE)
                .setStatusBarColor(Color.TRANSPARENT)
                .setLightColor(true)
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setLogoImgPath("verify_login_bgsdk")
                .setLogoOffsetY(50)
                .setSloganText(sloganText)

                .setLogBtnBackgroundPath("login_btn_background_sdk")
                .setSloganTextSize(19)
                .setSloganTextColor(Color.parseColor("#3B3B3B"))
                .setSloganOffsetY(40)
                .setLogoOffsetY(80)
                .setLogBtnOffsetY(330)
                .setNumFieldOffsetY(250)
                .setLogoWidth(200)
                .setLogoHeight(130)
                .setLogBtnWidth(240)
                .setLogBtnHeight(40)
                .setLogBtnText("本机号码一键登录")
                .setSwitchAccHidden(true)
                .setLogoScaleType(ImageView.ScaleType.FIT_CENTER)
                .setScreenOrientation(screenOrientation)
                .setWebNavColor(Color.BLACK)
                .setNavReturnImgPath("uv_back")
                .create();
        // The UI config is set before the bottom layout is registered, and both are set before
        // getLoginToken in initVerify.
        umVerifyHelper.setAuthUIConfig(uiConfig);

        //添加自定义按钮
        umVerifyHelper.addAuthRegisterXmlConfig(new UMAuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.activity_bottomlogin_sdk, new UMAbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        //第三方登录
                        if (!TextUtils.isEmpty(user_WxAppid) && !hideWechatLogin){
                            // The WeChat button is visible only with an app id and hideWechatLogin
                            // false.
                            findViewById(R.id.wechat_login).setVisibility(View.VISIBLE);
                        }else{
                            findViewById(R.id.wechat_login).setVisibility(View.GONE);
                        }
                        // Phone login starts UserLoginActivity with request code 10010, which
                        // onActivityResult checks; the auth page is left open.
                        findViewById(R.id.phone_login).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.d("mrs","===========手机登录==============");
                                Intent   intent =new Intent(UVerifyPhoneActivity.this,UserLoginActivity.class);
                                intent.putExtra("user_WxAppid",user_WxAppid);
                                intent.putExtra("bindAIPhone",bindAIPhone);
                                intent.putExtra("hideWechatLogin",hideWechatLogin);
                                startActivityForResult(intent,10010);
                            }
                        });
                        findViewById(R.id.wechat_login).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.d("mrs","===========微信登录==============");
                                // The click goes on only when AppUtilsDevices.isFastClick()
                                // returns true and the network is connected.
                                if (AppUtilsDevices.isFastClick()){
                                    if (!NetworkUtils.isConnected()){
                                        ToastUtils.showShort("当前网络较差,请稍候再试~");
                                        return;
                                    }
                                    //微信登录
                                    WXLogin();
                                }
                            }
                        });
                    }
                }).build());
    }

    /****
     * 隐私等H5页面
     * @param type
     * @return
     */
    private String  loadHelpPage(String type) {
        // Builds "type=…&pkg=…&ch=…&did=…&userid=", Base64-encodes it and appends it to
        // LibContants.URL_API_PRIVATE. For example, "privacyagreement" becomes
        // "type=privacy&pkg=<package>&ch=<channel>&did=<uid>&userid=" before encoding.
        String res="";
        StringBuilder builder = new StringBuilder();
        // The three known keys are mapped to privacy, service and vip; any other key is sent as
        // its own type value.
        if ("privacyagreement".equals(type) ){
            builder.append("type=privacy");
            builder.append("&pkg=").append(getPackageName());
            builder.append("&ch=").append(AppLoginUtils.getChannel(UVerifyPhoneActivity.this));
            builder.append("&did=").append(getUid());
            builder.append("&userid=").append("");
        }else if ("useryagreement".equals(type)){
            builder.append("type=service");
            builder.append("&pkg=").append(getPackageName());
            builder.append("&ch=").append(AppLoginUtils.getChannel(UVerifyPhoneActivity.this));
            builder.append("&did=").append(getUid());
            builder.append("&userid=").append("");
        }  else if ("vipagreement".equals(type)){
            builder.append("type=vip");
            builder.append("&pkg=").append(getPackageName());
            builder.append("&ch=").append(AppLoginUtils.getChannel(UVerifyPhoneActivity.this));
            builder.append("&did=").append(getUid());
            builder.append("&userid=").append("");
        }else{ //其他参数
            builder.append("type=").append(type);
            builder.append("&pkg=").append(getPackageName());
            builder.append("&ch=").append(AppLoginUtils.getChannel(UVerifyPhoneActivity.this));
            builder.append("&did=").append(getUid());
            builder.append("&userid=").append("");
        }
        String privacyUrl =builder.toString();
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        String param = Base64Utils.encode(privacyUrl.getBytes());
        Log.d("snmitest", "privacy_loadHelpPage:" + privacyUrl+"   "+param);
        String privacyUrlbyType =LibContants.URL_API_PRIVATE + param;
        Log.d("snmitest", "privacyUrlbyType:" + privacyUrlbyType);
        res = privacyUrlbyType;
        return res;
    }

    /***
     * 获取设备ID
     *
     * @return
     */
    private String getUid() {
        // The stored id is used first, then the Android id; if that is empty too, a random UUID is
        // saved. Because the value is written to "common_uid", later calls return the same id, for
        // example the same UUID every time.
        if (TextUtils.isEmpty(SPStaticUtils.getString("common_uid"))) {
            SPStaticUtils.put("common_uid", CommonUtils.getAndroidID());
        }
        if (TextUtils.isEmpty(SPStaticUtils.getString("common_uid"))) {
            SPStaticUtils.put("common_uid", UUID.randomUUID().toString());
        }
        return SPStaticUtils.getString("common_uid");
    }

    private void showLoadingDialog(String content) {
        try {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
            mProgressDialog.setMessage(content);
            // Cancelable, so the user can close the spinner with back even while a request is
            // still running.
            mProgressDialog.setCancelable(true);
            // Exceptions from show, such as those on a window that is going away, are caught and
            // only printed.
            mProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideLoadingDialog() {
        try {
            if (mProgressDialog!=null){
                // A dialog that was never created is skipped.
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*****
     * 微信登录
     */
    private void  WXLogin(){
        // requestPay here starts WeChat authorization with payBean, which is null when no app id
        // was passed; in that case the button is hidden.
        RxWxLogin.getInstance()
                .withWxPayBean(payBean)
                .requestPay()   // 调起微信客户端授权
                .subscribe(new Observer<WxLoginResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(WxLoginResult result) {
                        // 通过授权 code 登录
                        Toast.makeText(UVerifyPhoneActivity.this, "微信授权成功", Toast.LENGTH_SHORT).show();
                        // The authorization code goes to the server along with the anonymous
                        // offlinetoken. The toast shows before the server has confirmed the login,
                        // so it reports the authorization only.
                        Wx_Login(result.getUserCode());
                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            Log.d("ErrCode:", e.getMessage());
                            // The toast sits inside a try, so a failure while showing it is only
                            // printed.
                            Toast.makeText(UVerifyPhoneActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();    //显示错误
                        }catch (Exception e2){
                            e2.printStackTrace();
                        }
                    }
                    @Override
                    public void onComplete() {

                    }
                });
    }

    /****
     * 微信登录
     * @param wx_userCode
     */
    public void  Wx_Login(String wx_userCode){
        HashMap<String, String> map= new HashMap<>();
        // App version, Android id, the UMENG_CHANNEL metadata and the package name are sent with
        // every WeChat login.
        map.put("appVersion", AppUtils.getAppVersionName());
        map.put("deviceId", AppUtilsDevices.getAndroidId(UVerifyPhoneActivity.this));
        map.put("appChannel", MetaDataUtils.getMetaDataInApp("UMENG_CHANNEL"));
        map.put("pkgname", AppUtils.getAppPackageName());
        // The server key "Code" and the value "IsAnony" = "1" are sent as written. Without an
        // offlinetoken (registration not returned yet, or failed) no request is sent, and the
        // registration is started again for the next try.
        if (TextUtils.isEmpty(offlinetoken)) {
            ToastUtils.showShort("登录失败,请重新登录");
            userAnonyMousLogins();
            return;
        }
        map.put("Code",wx_userCode);
        map.put("offlinetoken",offlinetoken);
        map.put("IsAnony","1");
        OkHttpUtils.post().url(Conts.WX_LOGIN).params(map)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                ToastUtils.showShort("登录失败,请重新登录");
            }

            @Override
            public void onResponse(String response, int i) {
                if (!TextUtils.isEmpty(response)){
                    try {
                        UserBean userBean= GsonUtils.fromJson(response,UserBean.class);
                        // Success follows the one-click path: set the login flag, fetch the
                        // profile, post "loginSucess". No "bindSucess" is posted, and a non-200
                        // answer shows no message.
                        if (userBean!=null&&userBean.getCode()==200&&userBean.getDetail()!=null){
                            SharedPUtils.setUserSuccess(UVerifyPhoneActivity.this,true);
                            getUserinfo(userBean.getDetail().getToken());
                            EventBus.getDefault().post("loginSucess");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The WeChat helper and the SDK's token listener are released, EventBus is unregistered
        // only when registered, and the dialog is dismissed so the window does not leak.
        super.onDestroy();
        RxWxLogin.getInstance().onDestroy();  // 微信销毁
        if (umVerifyHelper != null) {
            umVerifyHelper.setAuthListener(null);
        }
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        if (mProgressDialog!=null){
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("mrs","=========我进来了========");
         // This runs only when UserLoginActivity returns RESULT_OK. Both sides of the condition
         // require isMobileEnableReflex, so whether the activity finishes depends on that call;
         // the WiFi check does not change the outcome.
         if (requestCode==10010&&resultCode==RESULT_OK){
               //判断支持一键登录
             if ((AppUtilsDevices.isWiFiEnable(UVerifyPhoneActivity.this)&& AppUtilsDevices.isMobileEnableReflex(UVerifyPhoneActivity.this))
                     || AppUtilsDevices.isMobileEnableReflex(UVerifyPhoneActivity.this)){
                 Log.d("mrs","===========支持一键登录==========");
             }else{
                 Log.d("mrs","===========不支持一键登录==========");
                 UVerifyPhoneActivity.this.finish();
             }
         }
    }
    /***
     * 匿名登录
     */
   public  void userAnonyMousLogins(){
        // The device registers with its Android id and package name; no result is set and errors
        // are ignored, and Wx_Login starts this again when it finds no token.
        HashMap<String, String> map= new HashMap<>();
        map.put("deviceId", AppUtilsDevices.getAndroidId(UVerifyPhoneActivity.this));
        map.put("pkgname", AppUtils.getAppPackageName());
        OkHttpUtils.post().url(Conts.USERDEVICEREGIST).params(map)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {

            }

            @Override
            public void onResponse(String res, int i) {
                if (!TextUtils.isEmpty(res)) {
                    UserAnonyMousBean userAnonyMousBean = GsonUtils.fromJson(res, UserAnonyMousBean.class);
                    // On code 200 the token goes to the field and to SharedPUtils, so later
                    // launches skip registration in initData.
                    if (userAnonyMousBean != null && userAnonyMousBean.getCode() == 200) {
                        offlinetoken=userAnonyMousBean.getToken();
                        SharedPUtils.putString(UVerifyPhoneActivity.this,"userOfflinetoken",offlinetoken);
                    }
                }
            }
        });
    }
}
