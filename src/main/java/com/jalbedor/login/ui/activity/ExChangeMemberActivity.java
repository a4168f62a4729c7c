/*
 * Posts the entered code, the user's token and the type extra to Conts.EXCHANGE, then routes the
 * answer by its shape. A failure code or a null parse shows a message and keeps the screen open. A
 * code 200 answer is parsed a second time as DtInitCouponBean, and a non-null Detail means a
 * coupon whose terms go back to the caller at once. Without a Detail, the VIP path fetches user
 * info from Conts.GETUSERINFO, rewrites the VIP flags in SharedPUtils, and then finishes through
 * finishVip whatever that fetch returns.
 */
package com.jalbedor.login.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jalbedor.lib.R;
import com.jalbedor.login.ui.base.BaseActivity;
import com.jalbedor.login.ui.bean.DtInitCouponBean;
import com.jalbedor.login.ui.bean.HttpResoneBean;
import com.jalbedor.login.ui.bean.UserInfoBean;
import com.jalbedor.login.ui.common.Conts;
import com.jalbedor.login.ui.utils.AppUtilsDevices;
import com.jalbedor.login.ui.utils.SharedPUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * Redeems an exchange code (extras userId, userToken, type "会员" or "优惠券").
 * A coupon code returns isSkipMember=true, isExChangeDt=true and the coupon's TrigerMoney,
 * TicketValue and TicketId; a VIP code refreshes the stored VIP state and returns
 * isSkipMember=true, isExChangeDt=false; leaving returns isBack=true.
 */
public class ExChangeMemberActivity extends BaseActivity {

    private EditText exchange_code_edit;
    private Button exchange_btn;
    /**
     * Read from the intent in initData and sent with both the exchange request and the user info
     * request.
     */
    private String userToken;
    /**
     * Shown in the title and sent as the exchange's type parameter; when it is empty, the title is
     * just 兑换.
     */
    private String type;

    @Override
    public int getLayoutId() {
        return R.layout.activity_exchangemember_sdk;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        exchange_code_edit = findViewById(R.id.exchange_code_edit);
        exchange_btn = findViewById(R.id.exchange_btn);
    }

    @Override
    protected void initData() {
        userToken = getIntent().getStringExtra("userToken");
        type = getIntent().getStringExtra("type");
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText("兑换" + (TextUtils.isEmpty(type) ? "" : type));
    }

    @Override
    protected void initListener() {
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        exchange_btn.setOnClickListener(v -> {
            // The code is trimmed, so one made only of spaces counts as empty and is never sent.
            String code = exchange_code_edit.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                ToastUtils.showShort("兑换码不能为空");
                return;
            }
            exchange(code);
        });
    }

    @Override
    public void onBackPressed() {
        // Every back press, including the toolbar arrow, ends with RESULT_OK and isBack=true
        // rather than RESULT_CANCELED, so callers must check isBack to tell leaving apart from
        // success.
        Intent intent = new Intent();
        intent.putExtra("isBack", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void exchange(String code) {
        // Re-enabled as soon as either exchange callback runs, which is before any VIP refresh
        // starts.
        exchange_btn.setEnabled(false);
        OkHttpUtils.post().url(Conts.EXCHANGE)
                .addParams("Token", userToken)
                .addParams("Code", code)
                .addParams("type", type)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                exchange_btn.setEnabled(true);
                ToastUtils.showShort("兑换失败,请检查网络后重试");
            }

            @Override
            public void onResponse(String response, int id) {
                exchange_btn.setEnabled(true);
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                HttpResoneBean bean = GsonUtils.fromJson(response, HttpResoneBean.class);
                // A null parse and a non-200 code are handled alike; they differ only in the
                // message shown.
                if (bean == null || bean.getCode() != 200) {
                    ToastUtils.showShort(bean == null ? "兑换失败" : bean.getMsg());
                    return;
                }
                // a coupon code answers the granted ticket as Detail, a VIP code none
                DtInitCouponBean ticket = GsonUtils.fromJson(response, DtInitCouponBean.class);
                // This check decides coupon versus VIP. When the same body has a Detail object,
                // its ticket id, ticket value and trigger money go back to the caller as extras.
                if (ticket.getDetail() != null) {
                    ToastUtils.showShort(bean.getMsg());
                    DtInitCouponBean.DtCoupon coupon = ticket.getDetail();
                    Intent intent = new Intent();
                    intent.putExtra("isSkipMember", true);
                    intent.putExtra("isExChangeDt", true);
                    intent.putExtra("TrigerMoney", coupon.getTrigerMoney());
                    intent.putExtra("TicketValue", coupon.getTicketValue());
                    intent.putExtra("TicketId", coupon.getTicketId());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // The exchange message is held until the refresh ends, so it shows just before
                    // the screen closes.
                    refreshVip(bean.getMsg());
                }
            }
        });
    }

    /** Stores the user's new VIP state as the VIP centre does, then returns. */
    private void refreshVip(String msg) {
        OkHttpUtils.get().url(Conts.GETUSERINFO)
                .addParams("token", userToken)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed refresh still finishes as a VIP exchange, and the stored VIP flags stay
                // as they were.
                finishVip(msg);
            }

            @Override
            public void onResponse(String response, int id) {
                UserInfoBean bean = TextUtils.isEmpty(response) ? null
                        : GsonUtils.fromJson(response, UserInfoBean.class);
                // Stored state changes only when the answer has a non-empty VIPExpired; otherwise
                // the flags are left alone and the screen still closes.
                if (bean != null && bean.getDetail() != null
                        && !TextUtils.isEmpty(bean.getDetail().getVIPExpired())) {
                    String expired = bean.getDetail().getVIPExpired();
                    // When DateTimeSP is true, the user is stored as neither VIP nor lifelong VIP.
                    // When it is false, the expiry, the VIP flag and a 您已经是 name are stored, with
                    // 会员 used when there is no level name.
                    if (AppUtilsDevices.DateTimeSP(expired)) {
                        SharedPUtils.setIsVip(ExChangeMemberActivity.this, false);
                        SharedPUtils.setIsVipLife(ExChangeMemberActivity.this, false);
                    } else {
                        String levelName = bean.getDetail().getVIPLevelName();
                        SharedPUtils.setVipExpire(ExChangeMemberActivity.this, expired);
                        SharedPUtils.setIsVip(ExChangeMemberActivity.this, true);
                        SharedPUtils.setVipName(ExChangeMemberActivity.this,
                                "您已经是" + (TextUtils.isEmpty(levelName) ? "会员" : levelName));
                        // This branch only ever sets the lifelong flag and never clears it, so a
                        // stored true survives when DateTimeSPYear is false.
                        if (AppUtilsDevices.DateTimeSPYear(expired)) {
                            SharedPUtils.setIsVipLife(ExChangeMemberActivity.this, true);
                        }
                    }
                }
                finishVip(msg);
            }
        });
    }

    /**
     * Both refresh callbacks end here, so the caller gets isSkipMember=true and isExChangeDt=false
     * even when the refresh failed.
     */
    private void finishVip(String msg) {
        ToastUtils.showShort(msg);
        Intent intent = new Intent();
        intent.putExtra("isSkipMember", true);
        intent.putExtra("isExChangeDt", false);
        setResult(RESULT_OK, intent);
        finish();
    }
}
