/*
 * Runs the login screen for a verification-code phone login, a WeChat authorization login, and a
 * hand-off to a one-key phone screen. Before any login it needs an anonymous device token:
 * initData loads it from preferences or asks the server for one, and both login requests send it.
 * A successful login request marks the user as logged in and then calls getUserinfo. getUserinfo
 * stores the profile and VIP state, may take the login back, posts EventBus events and sets the
 * activity result before finishing. Each login path first checks the agreement checkbox and, if it
 * is not ticked, shows a consent dialog that ticks it before going on.
 */
package com.jalbedor.login.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.MetaDataUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jalbedor.baselibrary.utils.CommonUtils;
import com.jalbedor.lib.R;
import com.jalbedor.login.ui.base.BaseActivity;
import com.jalbedor.login.ui.base.UiSize;
import com.jalbedor.login.ui.bean.HttpResoneBean;
import com.jalbedor.login.ui.bean.PhoneUserBean;
import com.jalbedor.login.ui.bean.UserAgreementBean;
import com.jalbedor.login.ui.bean.UserAnonyMousBean;
import com.jalbedor.login.ui.bean.UserBean;
import com.jalbedor.login.ui.bean.UserInfoBean;
import com.jalbedor.login.ui.common.Conts;
import com.jalbedor.login.ui.receiver.MessageEvent;
import com.jalbedor.login.ui.utils.ApiReportedUtils;
import com.jalbedor.login.ui.utils.AppLoginUtils;
import com.jalbedor.login.ui.utils.AppUtilsDevices;
import com.jalbedor.login.ui.utils.CountDownTimerUtils;
import com.jalbedor.login.ui.utils.FreenoteClickSpan;
import com.jalbedor.login.ui.utils.LoginUtils;
import com.jalbedor.login.ui.utils.SharedPUtils;
import com.jalbedor.login.ui.view.PyRemindDialog;
import com.weilu.pay.api.RxWxLogin;
import com.weilu.pay.api.wx.WxLoginResult;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * Base-activity hooks fill the views (initViews), load tokens and remote text (initData) and
 * attach handlers (initListener). onClick then sends each tap to the matching login path.
 * isCheckLogin, offlinetoken and the intent-derived fields are shared by every path.
 */
public class UserLoginActivity extends BaseActivity implements View.OnClickListener {
    private CheckBox ckeckbox_login;
    private TextView privacy_agree, agreement_textspan, login_lable;
    private TextView save_btn;
    /**
     * Copy of the agreement checkbox state, written only by the checkbox listener; the login paths
     * read this flag rather than the checkbox itself.
     */
    private boolean isCheckLogin;
    private ProgressDialog mProgressDialog;
    private ToggleButton togglePwd;
    private TextView login_btn,btn_login_top_title_phonenumber,btn_login_top_title,register_btn,code_btn,user_repwd,toolbar_title;
    private EditText user_pwd, user_phone_edit, user_phone_edit1,user_code;
    private RelativeLayout colse_img, colse_img1,togglePwd_menu;
    /**
     * isCheckedtogglePwd tracks whether the password field currently shows plain text; it starts
     * false, so the password starts masked.
     */
    private boolean ischeckEnv, isCheckedtogglePwd;
    /**
     * Built only in initWXLogin when a WeChat app id was passed in; WXLogin hands it to RxWxLogin.
     */
    private RxWxLogin.WXPayBean payBean;
    private ImageView qq_loginbg, wechat_login,privacy_remind_attach;
    /**
     * offlinetoken is the anonymous device token sent with both login requests; the other strings
     * come from intent extras or from the channel requests.
     */
    private String offlinetoken, user_WxAppid,sloganText,verUserToken,AuthSDKInfoStr,isLoaderActivity,privacyPolicyUrl,userAgreementUrl;

    private LinearLayout phone_menu, phone_verifymenu, pwd_menu,ll_login,phone_login,wechat_login_menu;
    private TextView phone_login_text;
    private View btn_login_top_title_phonenumber_view;
    private ImageView iv_back;
    private boolean isShowPhoneLogin,sIsWXAppInstalledAndSupported;
    private List<String> mTitle = Arrays.asList("验证码登录");
    /**
     * Bound to the main looper, so the delayed runnables from initData run on the UI thread and
     * may touch views.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     *  是否是绑定手机号
     */
    private boolean bindAIPhone = false;
    /**
     * When true, initWXLogin hides the WeChat button whatever the app id.
     */
    private boolean hideWechatLogin = false;

    @Override
    public int getLayoutId() {
        // Asks for a translucent status bar only when the caller passed isFullScreen and the
        // device runs KitKat (API 19) or later; on older devices the flag is skipped.
        if (getIntent().getBooleanExtra("isFullScreen",false)&&Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        return R.layout.activity_userlogin_sdk;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // In full-screen mode the header is pushed down by UiSize.SCREEN_TOP so that it does not
        // sit under the translucent status bar; the layout params are cast to MarginLayoutParams,
        // which the header's parent must supply.
        if (getIntent().getBooleanExtra("isFullScreen",false)) {
            View view = findViewById(R.id.userlogin_top);
            if (view != null) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                params.topMargin = UiSize.SCREEN_TOP;
                view.setLayoutParams(params);
            }
        }

        privacy_remind_attach = findViewById(R.id.privacy_remind_attach);
        iv_back = findViewById(R.id.iv_back);
        wechat_login_menu = findViewById(R.id.wechat_login);
        toolbar_title = findViewById(R.id.toolbar_title);
        save_btn = findViewById(R.id.save_btn);
        wechat_login = findViewById(R.id.wechat_loginbg);
        qq_loginbg = findViewById(R.id.qq_loginbg);
        login_btn = findViewById(R.id.login_btn);
        togglePwd = findViewById(R.id.togglePwd);
        user_pwd = findViewById(R.id.user_pwd);
        togglePwd_menu = findViewById(R.id.togglePwd_menu);
        user_repwd = findViewById(R.id.user_repwd);
        phone_menu = findViewById(R.id.phone_menu);
        phone_verifymenu = findViewById(R.id.phone_verifymenu);
        pwd_menu = findViewById(R.id.pwd_menu);
        user_phone_edit = findViewById(R.id.user_phone_edit);
        user_phone_edit1 = findViewById(R.id.user_phone_edit1);
        colse_img = findViewById(R.id.colse_img);
        colse_img1 = findViewById(R.id.colse_img1);
        register_btn = findViewById(R.id.register_btn);
        code_btn = findViewById(R.id.vcode_btn);
        user_code = findViewById(R.id.user_code);
        agreement_textspan = findViewById(R.id.user_agree);
        privacy_agree = findViewById(R.id.privacy_agree);
        login_lable = findViewById(R.id.login_lable);
        phone_login = findViewById(R.id.phone_login);
        ll_login = findViewById(R.id.ll_login);
        btn_login_top_title = findViewById(R.id.btn_login_top_title);
        btn_login_top_title_phonenumber = findViewById(R.id.btn_login_top_title_phonenumber);
        btn_login_top_title_phonenumber_view = findViewById(R.id.btn_login_top_title_phonenumber_view);
        phone_login_text = findViewById(R.id.phone_login_text);
        ckeckbox_login = findViewById(R.id.ckeckbox_login);
        user_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // remind about the agreement once a full code is typed but not yet accepted
                if(!TextUtils.isEmpty(s.toString())&&s.toString().length()==5){
                    if(!ckeckbox_login.isChecked()){
                        privacy_remind_attach.setVisibility(View.VISIBLE);
                    }else{
                        privacy_remind_attach.setVisibility(View.INVISIBLE);
                    }
                }else{
                    // Any other length hides the reminder, so 4 or 6 characters, or an empty
                    // field, clear it again.
                    privacy_remind_attach.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Uses a stored anonymous token if one exists; only an empty one starts the delayed
        // registration below.
        offlinetoken = SharedPUtils.getString(this, "userOfflinetoken");
        if (TextUtils.isEmpty(offlinetoken)) {
            // After 600 ms the preference is read again, and userAnonyMousLogins runs only if it
            // is still empty. If another part of the app stored a token in the meantime, that
            // token is used and no second registration is sent.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(SharedPUtils.getString(UserLoginActivity.this, "userOfflinetoken"))) {
                        userAnonyMousLogins();
                    } else {
                        offlinetoken = SharedPUtils.getString(UserLoginActivity.this, "userOfflinetoken");
                    }
                }
            },600);
        }

        // The agreement spans and the two channel requests do not depend on the intent, so they
        // run before the extras are read.
        initUserSpan();
        initPrivacySpan();
        initHttpChnnallByPkg();
        initHttpChnnallByParam();
        iv_back.setVisibility(View.VISIBLE);
        user_WxAppid = getIntent().getStringExtra("user_WxAppid");
        // These extras decide what the one-key hand-off forwards and whether the bind event is
        // posted; they must be read before any click can reach onClick.
        bindAIPhone = getIntent().getBooleanExtra("bindAIPhone", false);
        hideWechatLogin = getIntent().getBooleanExtra("hideWechatLogin", false);
        AuthSDKInfoStr = getIntent().getStringExtra("AuthSDKInfoStr");
        isLoaderActivity = getIntent().getStringExtra("isLoaderActivity");
        isShowPhoneLogin = getIntent().getBooleanExtra("isShowPhoneLogin",false);
        // Starts in the form mode: code login, "立即登录" on the button, and the one-key switch shown
        // only under the conditions in isShowPhoneLoginMenu.
        isShowPhoneLoginMenu(false);
        // RxWxLogin is set up 600 ms after start, and initWXLogin runs right after it. Until then
        // the WeChat button keeps its layout visibility and payBean is still null.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RxWxLogin.init(getApplication(), AppUtils.getAppName(), AppUtils.getAppVersionName(), AppUtils.getAppPackageName());
                initWXLogin();
            }
        },600);

    }

    /**
     * Registers this device with its Android ID and package name. A 200 reply stores the returned
     * token both in offlinetoken and in preferences, so later launches skip the request. Network
     * errors and other codes are only logged, which leaves offlinetoken empty.
     */
    public void userAnonyMousLogins() {
        HashMap<String, String> paramsAnony = new HashMap<>();
        paramsAnony.put("deviceId", CommonUtils.getAndroidID());
        paramsAnony.put("pkgname", AppUtils.getAppPackageName());
        Log.d("mrs", String.format("userAnonyMousLogins req:%s", GsonUtils.toJson(paramsAnony)));
        OkHttpUtils.post().url(Conts.USERDEVICEREGIST).params(paramsAnony).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                Log.d("mrs", String.format("userAnonyMousLogins err:%s", e.toString()));
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d("mrs", String.format("userAnonyMousLogins resp:%s", response));
                if (!TextUtils.isEmpty(response)) {
                    UserAnonyMousBean bean = GsonUtils.fromJson(response, UserAnonyMousBean.class);
                    // A non-200 code keeps the old offlinetoken, so a failed retry from Wx_Login
                    // does not clear anything.
                    if (bean != null && bean.getCode() == 200) {
                        offlinetoken = bean.getToken();
                        SharedPUtils.putString(UserLoginActivity.this, "userOfflinetoken", offlinetoken);
                        Log.d("mrs", "userAnonyMousLogins token saved");
                    } else {
                        Log.d("mrs", String.format("userAnonyMousLogins token is null"));
                    }
                }

            }
        });
    }


    /**
     * Fetches the agreement and privacy URLs for this package. They are copied into the static
     * Conts fields so that other screens, such as the one opened by
     * LoginUtils.startPrivacyActivity, can read them. Errors are ignored and the previous Conts
     * values remain.
     */
    public void initHttpChnnallByPkg() {
        HashMap<String, String> params = new HashMap<>();
        params.put("pkgName", AppUtils.getAppPackageName());
        OkHttpUtils.get().url(Conts.GETCHANNALBYPKG).params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {


            }

            @Override
            public void onResponse(String response, int id) {
                if (!TextUtils.isEmpty(response)) {
                    UserAgreementBean bean = GsonUtils.fromJson(response, UserAgreementBean.class);
                    if (bean != null && bean.getDetail() != null) {
                        privacyPolicyUrl = bean.getDetail().getPrivacyPolicyUrl();
                        userAgreementUrl = bean.getDetail().getUserAgreementUrl();
                        // These writes replace the shared Conts values for the whole process, even
                        // when the server sends null for a field.
                        Conts.USER_AGREEMENT = userAgreementUrl;
                        Conts.PRIVACY_AGREEMENT = privacyPolicyUrl;
                    }
                }
            }
        });
    }

    /**
     * Switches the screen between the one-key layout (true) and the form layout (false) by
     * visibility alone; within this class it is only called with false.
     */
    public void isShowPhoneLoginMenu(boolean isCheckEnv){
        if (isCheckEnv) {
            Log.d("mrs", "=================支持一键登录-----------");
            login_btn.setText("本机号码一键登录");
            phone_login.setVisibility(View.VISIBLE);
            phone_verifymenu.setVisibility(View.VISIBLE);
            phone_menu.setVisibility(View.GONE);
            btn_login_top_title.setVisibility(View.GONE);
            btn_login_top_title.setVisibility(View.GONE);
            btn_login_top_title_phonenumber.setVisibility(View.INVISIBLE);
            btn_login_top_title_phonenumber_view.setVisibility(View.GONE);
            phone_login_text.setText("其他登录");
        } else {
            btn_login_top_title_phonenumber_view.setVisibility(View.INVISIBLE);
            login_btn.setText("立即登录");
            phone_verifymenu.setVisibility(View.GONE);
            phone_login.setVisibility(View.GONE);
            phone_menu.setVisibility(View.VISIBLE);
            btn_login_top_title.setVisibility(View.VISIBLE);
            btn_login_top_title_phonenumber.setVisibility(View.GONE);
            phone_login_text.setText("一键登录");
            Log.d("mrs", "=================不支持一键登录-----------");
        }
        // The row ll_login stays as it was only when both the one-key and WeChat entries are
        // visible; otherwise it is made invisible. This check runs before the showOneLogin block
        // changes phone_login again.
        if (phone_login.getVisibility()==View.VISIBLE &&wechat_login.getVisibility()==View.VISIBLE){

        }else{
            ll_login.setVisibility(View.INVISIBLE);
        }
        // The one-key entry is shown only when AppLoginUtils.showOneLogin is on and
        // AppUtilsDevices.isMobileEnableReflex returns true. In every other case it is hidden,
        // whatever the layout chosen above.
        if (AppLoginUtils.showOneLogin){
            if (AppUtilsDevices.isWiFiEnable(this) && AppUtilsDevices.isMobileEnableReflex(this) || AppUtilsDevices.isMobileEnableReflex(this)){
                phone_login.setVisibility(View.VISIBLE);
            }else{
                phone_login.setVisibility(View.GONE);
            }

        }else{
            phone_login.setVisibility(View.GONE);
        }
    }

    /**
     * Loads an optional login slogan. The label keeps its layout text unless the reply has a
     * non-empty loginparam, which then fills both the label and sloganText.
     */
    public void initHttpChnnallByParam() {
        HashMap<String, String> params = new HashMap<>();
        params.put("pkgName", AppUtils.getAppPackageName());
        OkHttpUtils.get().url(Conts.GETCHANNALBYPARAM).params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {


            }

            @Override
            public void onResponse(String response, int id) {
                if (!TextUtils.isEmpty(response)) {
                    UserAgreementBean bean = GsonUtils.fromJson(response, UserAgreementBean.class);
                    if (bean != null && bean.getDetail() != null && !TextUtils.isEmpty(bean.getDetail().getLoginparam())) {
                        login_lable.setText(bean.getDetail().getLoginparam());
                        sloganText = bean.getDetail().getLoginparam();
                    }
                }
            }
        });
    }

    /**
     * Makes the whole "《隐私协议》" text one clickable span that opens the privacy page through
     * LoginUtils.startPrivacyActivity.
     */
    private void initPrivacySpan() {
        FreenoteClickSpan span = new FreenoteClickSpan(this, "《隐私协议》");
        span.setSpanTextColor(Color.parseColor("#4B8CED"));
        span.setSpanClickListener(new FreenoteClickSpan.SpanClickListener() {

            @Override
            public void onSpanClick() {

                LoginUtils.startPrivacyActivity(UserLoginActivity.this, "隐私协议");

            }
        });
        SpannableString sp = new SpannableString("《隐私协议》");
        // The span covers index 0 up to the string length, so every character, brackets included,
        // reacts to a tap.
        sp.setSpan(span, 0, "《隐私协议》".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        privacy_agree.setText(sp);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan and the
        // link would not react.
        privacy_agree.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Same setup as initPrivacySpan for the user agreement text; the trailing "、" is inside the
     * span, so it is clickable too.
     */
    private void initUserSpan() {
        FreenoteClickSpan span = new FreenoteClickSpan(this, "《用户协议》、");
        span.setSpanTextColor(Color.parseColor("#4B8CED"));
        span.setSpanClickListener(new FreenoteClickSpan.SpanClickListener() {

            @Override
            public void onSpanClick() {
                LoginUtils.startPrivacyActivity(UserLoginActivity.this, "用户协议");

            }
        });
        SpannableString sp = new SpannableString("《用户协议》、");
        sp.setSpan(span, 0, "《用户协议》、".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        agreement_textspan.setText(sp);
        agreement_textspan.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Every button shares the onClick dispatcher. The phone fields only toggle their clear icons,
     * and the checkbox updates isCheckLogin.
     */
    @Override
    protected void initListener() {
        wechat_login.setOnClickListener(this);
        qq_loginbg.setOnClickListener(this);
        login_btn.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        togglePwd_menu.setOnClickListener(this);
        colse_img.setOnClickListener(this);
        colse_img1.setOnClickListener(this);
        user_repwd.setOnClickListener(this);
        register_btn.setOnClickListener(this);
        code_btn.setOnClickListener(this);
        phone_login.setOnClickListener(this);
        user_phone_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Any change, even one that empties the field, shows the clear icon; only a tap on
                // colse_img hides it again.
                colse_img.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        user_phone_edit1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                colse_img1.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // setChecked(true) from a consent dialog also fires this listener, which is how
        // isCheckLogin becomes true on those paths.
        ckeckbox_login.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCheckLogin = isChecked;
                // Unticking leaves the reminder as it is; only ticking hides it.
                if (isChecked) {
                    privacy_remind_attach.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; ids with no branch here do nothing, so qq_loginbg and user_repwd
        // clicks have no effect in this method.
        int viewId = v.getId();
        if (viewId == R.id.iv_back) {
            // The result carries no "back" extra; only getUserinfo adds back=false. A caller can
            // use that difference to tell a plain close from a login.
            setResult(RESULT_OK, new Intent());
            onBackPressed();
        } else if (viewId == R.id.wechat_loginbg) {
            // Without consent the dialog decides: onSure ticks the box and starts WeChat login,
            // while onCancel does nothing and no login starts.
            if (!isCheckLogin) {
                PyRemindDialog dialog = new PyRemindDialog(UserLoginActivity.this);
                dialog.setPyActionListener(new PyRemindDialog.OnPyActionListener() {

                    @Override
                    public void onSure() {

                        ckeckbox_login.setChecked(true);
                        WXLogin();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
                return;
            }
            WXLogin();
        } else if (viewId == R.id.togglePwd_menu) {
            // Flips the plain-text state; the icon and the transformation method are both chosen
            // from the new value, so they stay in step.
            if (isCheckedtogglePwd) {
                isCheckedtogglePwd = false;
            } else {
                isCheckedtogglePwd = true;
            }
            togglePwd.setBackgroundResource(isCheckedtogglePwd ? R.mipmap.toggle_pwd_open : R.mipmap.toggle_pwd_close);
            if (isCheckedtogglePwd) {
                // HideReturnsTransformationMethod shows the characters as typed;
                // PasswordTransformationMethod masks them again.
                user_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                user_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        } else if (viewId == R.id.colse_img) {
            // Setting "" fires the phone watcher, which shows the icon again, so GONE has to be
            // set after the text is cleared.
            user_phone_edit.setText("");
            colse_img.setVisibility(View.GONE);
        } else if (viewId == R.id.colse_img1) {
            user_phone_edit1.setText("");
            colse_img1.setVisibility(View.GONE);
        } else if (viewId == R.id.register_btn) {
            Intent mIntent = new Intent(UserLoginActivity.this, RegisterActivity.class);
            startActivity(mIntent);
        } else if (viewId == R.id.login_btn) {
            Log.d("mrs", "login_btn");
            // Continues only when AppUtilsDevices.isFastClick() returns true; otherwise the tap is
            // dropped without logging.
            if (AppUtilsDevices.isFastClick()) {
                Log.d("mrs", String.format("fastClick,login_btn = %s", login_btn));
                if (null != login_btn) {
                    try {
                        String btnStr = login_btn.getText().toString();
                        if (!TextUtils.isEmpty(btnStr)) {
                            // Code login runs only when the button reads "立即登录", the form-mode
                            // text. With the one-key text the tap does nothing but log.
                            if ("立即登录".equals(btnStr)) {
                                if (!isCheckLogin) {
                                    PyRemindDialog dialog = new PyRemindDialog(UserLoginActivity.this);
                                    dialog.setPyActionListener(new PyRemindDialog.OnPyActionListener() {

                                        @Override
                                        public void onSure() {
                                            ckeckbox_login.setChecked(true);
                                            userPhoneLogin();
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                                    dialog.show();
                                    return;
                                }
                                userPhoneLogin();
                            }
                        }
                        Log.d("mrs", String.format("login_btn %s", btnStr));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        } else if (viewId == R.id.vcode_btn) {
            final String phone = user_phone_edit1.getText().toString();
            // The number must be non-empty and match the pattern: 11 digits, with the first three
            // drawn from the listed 13x–19x groups. For example, 13812345678 passes and
            // 12012345678 fails.
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.showShort("手机号码不能为空");
            } else if (!Pattern.matches("^(13[0-9]|14[01456879]|15[0-35-9]|16[2567]|17[0-8]|18[0-9]|19[0-35-9])\\d{8}$", phone)) {
                ToastUtils.showShort("手机号码输入有误");
            } else {
                // Both paths start the countdown on code_btn (60000 and 1000 are passed in) before
                // sending the request, so the countdown is already running even if the request
                // later fails.
                if (!isCheckLogin) {
                    PyRemindDialog dialog = new PyRemindDialog(UserLoginActivity.this);
                    dialog.setPyActionListener(new PyRemindDialog.OnPyActionListener() {

                        @Override
                        public void onSure() {
                            ckeckbox_login.setChecked(true);
                            CountDownTimerUtils countDownTimerUtils = new CountDownTimerUtils(code_btn, 60000, 1000, UserLoginActivity.this);
                            countDownTimerUtils.start();
                            getPhoneVCode(phone);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show();
                    return;
                }
                CountDownTimerUtils countDownTimerUtils = new CountDownTimerUtils(code_btn, 60000, 1000, this);
                countDownTimerUtils.start();
                getPhoneVCode(phone);
            }
        } else if (viewId == R.id.phone_login) {
            // Hands over to the one-key screen with the same appid and bind flag, then finishes
            // this activity. The one-key screen's result goes to this screen's caller.
            Intent phone_loginIntent = new Intent(UserLoginActivity.this, UVerifyPhoneActivity.class);
            phone_loginIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            if (!TextUtils.isEmpty(AuthSDKInfoStr)) {
                phone_loginIntent.putExtra("AuthSDKInfoStr", AuthSDKInfoStr);
            }
            phone_loginIntent.putExtra("bindAIPhone", bindAIPhone);
            if (!TextUtils.isEmpty(user_WxAppid)) {
                phone_loginIntent.putExtra("user_WxAppid", user_WxAppid);
            }
            startActivity(phone_loginIntent);
            finish();
        }
    }

    /**
     * 获取手机验证码
     *
     * @param phone
     */
    private void getPhoneVCode(String phone) {


        // Posts the mobile number and package name. A network error toasts a retry message; a 200
        // reply toasts the server's message; other codes or an empty body show nothing.
        HashMap<String, String> params = new HashMap<>();
        params.put("Mobile", phone);
        params.put("pkgName", AppUtils.getAppPackageName());

        OkHttpUtils
                .post()
                .url(Conts.PHONE_GETVCODE)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.d("login_log", e.getMessage());
                        ToastUtils.showShort("获取验证码失败,请重新获取");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (!TextUtils.isEmpty(response)) {
                            LogUtils.i("login_log", "getCode=" + response.toString());
                            HttpResoneBean bean = GsonUtils.fromJson(response, HttpResoneBean.class);
                            if (bean != null && bean.getCode() == 200) {
                                ToastUtils.showShort(bean.getMsg());
                            }
                        }
                    }
                });
    }

    /**
     * 验证码登录
     */
    public void userPhoneLogin() {
        // Checks the same number as the code request, read from user_phone_edit1 and not from
        // user_phone_edit, and then requires a non-empty code. No length check is made here,
        // unlike the 5-character reminder.
        String vphone = user_phone_edit1.getText().toString();
        if (TextUtils.isEmpty(vphone)) {
            ToastUtils.showShort("手机号码不能为空");
            return;
        } else if (!Pattern.matches("^(13[0-9]|14[01456879]|15[0-35-9]|16[2567]|17[0-8]|18[0-9]|19[0-35-9])\\d{8}$", vphone)) {
            ToastUtils.showShort("手机号码输入有误");
            return;
        }
        String vcode = user_code.getText().toString();
        if (TextUtils.isEmpty(vcode)) {
            ToastUtils.showShort("验证码不能为空");
            return;
        }
        // Only reached when all three checks pass; each failure toasts and returns.
        PhoneLogin(vphone, vcode);
    }

    /**
     * 手机登录
     *
     * @param phone
     * @param vcode
     */
    private void PhoneLogin(final String phone, final String vcode) {
        // Shows the spinner, which both callbacks below dismiss before anything else, so it does
        // not stay up after a reply or an error.
        showLoadingDialog("努力加载中，请稍后...");
        ApiReportedUtils.report("userPhoneLogin");
        HashMap<String, String> params = new HashMap<>();
        params.put("Mobile", phone);
        params.put("Vcode", vcode);
        params.put("deviceId", CommonUtils.getAndroidID());
        params.put("Version", AppUtils.getAppVersionName());
        params.put("pkgName", AppUtils.getAppPackageName());
        // Sends offlinetoken as it is at this moment, empty or null if registration has not
        // finished. Unlike Wx_Login, there is no empty check here.
        params.put("offlinetoken", offlinetoken);
        params.put("IsAnony", "1");
        // Only the parameter names are logged, not the phone number or code.
        LogUtils.d("login_log", String.format("login req:%s", params.keySet()));
        OkHttpUtils
                .post()
                .url(Conts.PHONE_LOGIN)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        hideLoadingDialog();
                        e.printStackTrace();
                        ToastUtils.showShort("登录失败,请重新登录");
                        LogUtils.d("login_log", e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        hideLoadingDialog();
                        LogUtils.d("login_log", String.format("login data:%s id:%d", response, id));
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                PhoneUserBean bean = GsonUtils.fromJson(response, PhoneUserBean.class);
                                // The login flag is set before getUserinfo is called, because
                                // getUserinfo reads it back to decide whether to announce success.
                                if (bean != null && bean.getCode() == 200 && bean.getDetail() != null) {
                                    SharedPUtils.setUserSuccess(UserLoginActivity.this, true);
                                    getUserinfo(bean.getDetail().getToken());
                                    ApiReportedUtils.report("userPhoneLoginSuccess");
                                    // "loginSucess" is posted right away, before the profile
                                    // request returns. Listeners can therefore see it even if
                                    // getUserinfo later revokes the login or fails.
                                    EventBus.getDefault().post("loginSucess");
                                    if (bindAIPhone) {
                                        EventBus.getDefault().post("bindSucess");
                                    }
                                } else if (bean != null) {
                                    ToastUtils.showShort(bean.getMsg());
                                }
                            } catch (Exception e) {
                                // A JSON parse exception is reported as a wrong code, whatever the
                                // body was.
                                ToastUtils.showShort("验证码错误!");
                                e.printStackTrace();
                            }

                        }
                    }
                });
    }

    /**
     * 获取用户信息
     *
     * @param token
     */
    public void getUserinfo(String token) {
        // Stores the profile and VIP state, then, unless the token has expired, posts
        // MessageEvent("登录成功") and sets RESULT_OK with back=false. Any response finishes the
        // activity, even an unparsable one. A network error leaves it open.
        OkHttpUtils.get().url(Conts.GETUSERINFO).addParams("token", token).build().execute(new StringCallback() {
            @Override

            public void onError(Call call, Exception e, int id) {
                // A network error here leaves any VIP state from an earlier session untouched and
                // the screen open.
                e.printStackTrace();
                Log.d("mrs", "userinfo_err:" + e);
                // No profile was stored, so the login set by the caller does not stand.
                SharedPUtils.setUserSuccess(UserLoginActivity.this, false);
                ToastUtils.showShort("登录失败,请重新登录");
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d("mrs", "userinfo:" + response);
                // An empty body skips all storage but still reaches finish(), and no RESULT_OK is
                // set.
                if (!TextUtils.isEmpty(response)) {
                    UserInfoBean bean = GsonUtils.fromJson(response, UserInfoBean.class);
                    Log.d("mrs", "userinfo:bean:analysis:" + bean);
                    if (bean != null && bean.getDetail() != null) {
                        // The profile is stored before the expiry checks, so it stays saved even
                        // when the token turns out to be expired.
                        SharedPUtils.setUserLogin(UserLoginActivity.this, bean.getDetail().getNickName(), bean.getDetail().getToken(), bean.getDetail().getIcon(), bean.getDetail().getSex(), bean.getDetail().getUserId(), bean.getDetail().getMobile());
                        Log.d("mrs", "userinfo:bean:analysis:true");
                        // With an empty tokenExpired, the VIP steps and setVipExpire are skipped,
                        // and the login flag set by the caller stays true.
                        if (!TextUtils.isEmpty(bean.getDetail().getTokenExpired())) {
                            if (AppUtilsDevices.DateTimeSP(bean.getDetail().getTokenExpired())) {
                                SharedPUtils.setUserSuccess(UserLoginActivity.this, false);
                                Log.d("mrs", "userinfo:token:timeout");
                            } else {
                                // When DateTimeSP returns true for the VIP date, both VIP flags
                                // are cleared. Otherwise isVip is set, and isVipLife is set only
                                // when DateTimeSPYear also returns true. A false DateTimeSPYear
                                // leaves any earlier isVipLife value in place.
                                String getVIPExpired = bean.getDetail().getVIPExpired();
                                if (!TextUtils.isEmpty(getVIPExpired)) {
                                    if (AppUtilsDevices.DateTimeSP(getVIPExpired)) {
                                        SharedPUtils.setIsVip(UserLoginActivity.this, false);
                                        SharedPUtils.setIsVipLife(UserLoginActivity.this, false);
                                    } else {
                                        SharedPUtils.setIsVip(UserLoginActivity.this, true);
                                        if (AppUtilsDevices.DateTimeSPYear(getVIPExpired)) {
                                            SharedPUtils.setIsVipLife(UserLoginActivity.this, true);
                                        }
                                    }
                                }

                                // Stored even when empty or null, which overwrites any earlier
                                // expiry value.
                                SharedPUtils.setVipExpire(UserLoginActivity.this, getVIPExpired);
                                Log.d("mrs", "userinfo:getVIPExpired:" + getVIPExpired);
                            }
                        }
                        // An expired token revoked the login above; then no success is announced.
                        if (SharedPUtils.getUserSuccess(UserLoginActivity.this)) {
                            EventBus.getDefault().post(new MessageEvent("登录成功"));
                            Intent mIntent = new Intent();
                            mIntent.putExtra("back",false);
                            setResult(RESULT_OK, mIntent);
                        }
                    }
                }
                // Sits outside the response checks, so every reply that reaches this callback
                // closes the screen, with or without a result.
                finish();
            }
        });
    }

    /**
     * 微信授权登录
     */
    private void initWXLogin() {

        // hideWechatLogin has priority. Otherwise the button needs a non-empty app id, and
        // Conts.isH5WxPay hides it even when an id exists.
        if (hideWechatLogin) {
            wechat_login_menu.setVisibility(View.GONE);
        } else {


            if (!TextUtils.isEmpty(user_WxAppid)) {
                // payBean is only created here, so WXLogin relies on this having run first with an
                // app id.
                payBean = new RxWxLogin.WXPayBean(user_WxAppid);
                wechat_login_menu.setVisibility(View.VISIBLE);
            } else {
                wechat_login_menu.setVisibility(View.GONE);
            }

            if (Conts.isH5WxPay) {
                wechat_login_menu.setVisibility(View.GONE);
            }
        }
    }

    private void WXLogin() {

        // Starts WeChat authorization through RxWxLogin with payBean. Each result's user code goes
        // on to Wx_Login, and an error shows its message as a toast.
        ApiReportedUtils.report("WXLogin");
        RxWxLogin.getInstance().withWxPayBean(payBean).requestPay().subscribe(new Observer<WxLoginResult>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(WxLoginResult wxLoginResult) {
                try {
                    Log.d("mrs", "wx onNext");
                    // A null result is ignored without any message; exceptions thrown by Wx_Login
                    // are caught and toasted here.
                    if (null != wxLoginResult) {
                        Wx_Login(wxLoginResult.getUserCode());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShort("我在这里出错了");
                }
            }

            @Override
            public void onError(Throwable e) {
                try {
                    // Log.d throws if the message is null, so the try block also covers that case.
                    Log.d("ErrCode:", e.getMessage());
                    ToastUtils.showShort(e.getMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onComplete() {

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        // Releases RxWxLogin and dismisses a spinner that is still showing, so a pending dialog is
        // not left attached to this activity.
        super.onDestroy();
        RxWxLogin.getInstance().onDestroy();


        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
        }
    }



    /**
     * Exchanges the WeChat user code for an app login token with app version, device ID, channel
     * and package. A 200 reply with detail follows the same order as PhoneLogin: set the login
     * flag, call getUserinfo, then post "loginSucess". Unlike PhoneLogin, no "bindSucess" is
     * posted.
     */
    public void Wx_Login(String userCode) {
        Log.d("mrs", "Wx_Login");
        HashMap<String, String> params = new HashMap<>();
        params.put("appVersion", AppUtils.getAppVersionName());
        params.put("deviceId", CommonUtils.getAndroidID());
        // The channel value is read from the manifest meta-data key UMENG_CHANNEL.
        params.put("appChannel", MetaDataUtils.getMetaDataInApp("UMENG_CHANNEL"));
        params.put("pkgname", AppUtils.getAppPackageName());
        params.put("Code", userCode);
        // Without an anonymous token the WeChat login stops after authorization and no request is
        // sent; the user is told, and the registration is started again for the next try.
        if (TextUtils.isEmpty(offlinetoken)) {
            ToastUtils.showShort("登录失败,请重新登录");
            userAnonyMousLogins();
            return;
        }
        // Reached only with a non-empty token, because of the early return above.
        params.put("offlinetoken", offlinetoken);
        params.put("IsAnony", "1");
        Log.d("mrs", "params:" + params.keySet());
        OkHttpUtils
                .post()
                .url(Conts.WX_LOGIN)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShort("登录失败,请重新登录");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("mrs", "wxInfo:" + response);
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                UserBean bean = GsonUtils.fromJson(response, UserBean.class);
                                // Parse exceptions are caught and only printed, so no toast is
                                // shown for a malformed reply.
                                if (bean != null && bean.getCode() == 200 && bean.getDetail() != null) {
                                    SharedPUtils.setUserSuccess(UserLoginActivity.this, true);
                                    getUserinfo(bean.getDetail().getToken());
                                    EventBus.getDefault().post("loginSucess");
                                    ApiReportedUtils.report("WXLoginSuccess");
                                } else {
                                    ToastUtils.showShort(bean.getMsg());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
    }

    /**
     * Entry point for callers: no full screen and the default request code 10010.
     */
    public static void login(Activity activity, String umId, String wxId) {
        login(activity, umId, wxId, false);
    }

    public static void login(Activity activity, String umId, String wxId, boolean isFullScreen) {
        // Uses request code 10010, so the caller's onActivityResult must check that code unless it
        // uses the five-argument overload.
        login(activity, umId, wxId, isFullScreen, 10010);
    }

    public static void login(Activity activity, String umId, String wxId, boolean isFullScreen, int requestCode) {
        // A null activity makes the call a no-op, with no error.
        if (null == activity) {
            return;
        }
        // umId goes in as AuthSDKInfoStr and wxId as user_WxAppid, the names initData reads. Other
        // flags such as bindAIPhone are not set here and fall back to their defaults.
        Intent mIntent = new Intent(activity, UserLoginActivity.class);
        mIntent.putExtra("AuthSDKInfoStr", umId);
        mIntent.putExtra("user_WxAppid", wxId);
        mIntent.putExtra("isFullScreen", isFullScreen);
        activity.startActivityForResult(mIntent, requestCode);
    }

    /**
     * Creates the spinner once and reuses it, updating only the message. Being cancelable, the
     * user can close it before the request ends; the callbacks' dismiss is then harmless.
     */
    private void showLoadingDialog(String loadDesc) {
        try {
            if (null == mProgressDialog) {
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }

            mProgressDialog.setMessage(loadDesc);
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the spinner if it was ever created and keeps the instance for reuse; exceptions
     * from dismiss are caught and printed.
     */
    private void hideLoadingDialog() {
        try {
            if (null != mProgressDialog) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
