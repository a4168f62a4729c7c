/*
 * Checks the phone number and password typed on the register screen, then posts them with the
 * app's package name to Conts.REGISTER. The submit button is disabled while the request is out and
 * enabled again in either callback, so one tap sends one request. The answer is parsed as
 * HttpResoneBean and its message is shown; code 200 sets RESULT_OK and closes the screen. An empty
 * body or a null parse leaves the screen open without a message.
 */
package com.jalbedor.login.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jalbedor.lib.R;
import com.jalbedor.login.ui.base.BaseActivity;
import com.jalbedor.login.ui.bean.HttpResoneBean;
import com.jalbedor.login.ui.common.Conts;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.regex.Pattern;

import okhttp3.Call;

/**
 * Registers an account with a mobile number and a password; shows the backend's message and
 * finishes with RESULT_OK when it accepts.
 */
public class RegisterActivity extends BaseActivity {

    private EditText register_phone_edit;
    private EditText register_pwd_edit;
    private Button register_submit_btn;

    @Override
    public int getLayoutId() {
        return R.layout.activity_register_sdk;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        register_phone_edit = findViewById(R.id.register_phone_edit);
        register_pwd_edit = findViewById(R.id.register_pwd_edit);
        register_submit_btn = findViewById(R.id.register_submit_btn);
    }

    @Override
    protected void initData() {
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText("注册");
    }

    @Override
    protected void initListener() {
        // Going back sets no result, so the caller sees RESULT_CANCELED.
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        register_submit_btn.setOnClickListener(v -> register());
    }

    private void register() {
        String phone = register_phone_edit.getText().toString();
        String pwd = register_pwd_edit.getText().toString();
        // The checks run in order and stop at the first failure: empty phone, then phone format,
        // then empty password. The password has no length or format rule.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort("手机号码不能为空");
            return;
        } else if (!Pattern.matches("^(13[0-9]|14[01456879]|15[0-35-9]|16[2567]|17[0-8]|18[0-9]|19[0-35-9])\\d{8}$", phone)) {
            ToastUtils.showShort("手机号码输入有误");
            return;
        } else if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showShort("密码不能为空");
            return;
        }
        // Disabled before sending, so repeated taps cannot fire duplicate registrations while the
        // first one is pending.
        register_submit_btn.setEnabled(false);
        OkHttpUtils.post().url(Conts.REGISTER)
                .addParams("Mobile", phone)
                .addParams("Password", pwd)
                .addParams("pkgName", AppUtils.getAppPackageName())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                register_submit_btn.setEnabled(true);
                ToastUtils.showShort("注册失败,请检查网络后重试");
            }

            @Override
            public void onResponse(String response, int id) {
                // Re-enabled first, so an ignored answer still lets the user try again.
                register_submit_btn.setEnabled(true);
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                HttpResoneBean bean = GsonUtils.fromJson(response, HttpResoneBean.class);
                if (bean == null) {
                    return;
                }
                ToastUtils.showShort(bean.getMsg());
                // Only code 200 counts as success. Any other code shows the message and keeps the
                // form filled in.
                if (bean.getCode() == 200) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }
}
