/*
 * Shows the user's unused, unexpired coupons from a server and hands the chosen one back to the
 * caller as an activity result. initViews binds the views and gives the list a vertical layout
 * manager. initData reads userId and userToken from the launching intent and calls
 * getCouponByToken, which posts a request, filters the reply and either fills the list or shows
 * the empty panel. Tapping a coupon, or returning from ExChangeMemberActivity after an exchange,
 * ends this screen with RESULT_OK and the coupon's trigger amount, value and id. Request code
 * 10088 and the shared extra keys tie the two screens together.
 */
package com.jalbedor.login.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jalbedor.lib.R;
import com.jalbedor.login.ui.adapter.UserDtCouponAdapter;
import com.jalbedor.login.ui.base.BaseActivity;
import com.jalbedor.login.ui.bean.DtCouponBean;
import com.jalbedor.login.ui.bean.UserDtCouponBean;
import com.jalbedor.login.ui.common.Conts;
import com.jalbedor.login.ui.utils.ApiReportedUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class UserMemberActivity extends BaseActivity {


    private ImageView iv_back;

    private TextView toolbar_title;
    private TextView nonuse_dtcoupon_text;

    private RelativeLayout no_coupontmenu;

    private RecyclerView coipon_recycler_view;


    /**
     * userId decides whether the first fetch runs, and both values are passed on to the exchange
     * screen unchanged.
     */
    private String userId;
    private String userToken;

    /**
     * Set only inside the item click handler, just before its fields are copied into the result
     * intent.
     */
    private DtCouponBean.DtCoupon dtCoupon_select;

    private UserDtCouponAdapter userDtCouponAdapter;

    /**
     * Rebuilt on every fetch and passed to the adapter; the click handler reads it by adapter
     * position, so the list and the adapter must stay in step.
     */
    private List<DtCouponBean.DtCoupon> saveusser_dtCoupons = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_usermemer_layout;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        iv_back = findViewById(R.id.iv_back);
        toolbar_title = findViewById(R.id.toolbar_title);
        nonuse_dtcoupon_text = findViewById(R.id.nonuse_dtcoupon_text);
        no_coupontmenu = findViewById(R.id.no_coupontmenu);
        coipon_recycler_view = findViewById(R.id.coipon_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        coipon_recycler_view.setLayoutManager(linearLayoutManager);
    }

    @Override
    protected void initData() {
        toolbar_title.setText("优惠券中心");
        userId = getIntent().getStringExtra("userId");
        userToken = getIntent().getStringExtra("userToken");
        // With a null or empty userId nothing is requested and no visibility is changed, so the
        // list area keeps whatever state the layout gives it.
        if (!TextUtils.isEmpty(userId)) {
            getCouponByToken();
        }
    }

    @Override
    protected void initListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        nonuse_dtcoupon_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserMemberActivity.this, ExChangeMemberActivity.class);
                intent.putExtra("userId", userId);
                intent.putExtra("userToken", userToken);
                intent.putExtra("type", "优惠券");
                // The same request code is checked in onActivityResult to pick out this screen's
                // reply.
                startActivityForResult(intent, 10088);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent is ignored. isBack true reloads the list. Otherwise, only when
        // isSkipMember is set does this screen close, either forwarding the exchanged coupon or
        // finishing with no result of its own.
        if (requestCode == 10088) {
            if (data != null) {
                boolean isBack = data.getBooleanExtra("isBack", false);
                if (isBack) {
                    getCouponByToken();
                } else {
                    boolean isSkipMember = data.getBooleanExtra("isSkipMember", false);
                    if (isSkipMember) {
                        boolean isExChangeDt = data.getBooleanExtra("isExChangeDt", false);
                        if (isExChangeDt) {
                            Intent intent = new Intent();
                            intent.putExtra("back", false);
                            // The exchanged coupon's extras are copied through unchanged, with 0
                            // for missing amounts. isBackForExChange true tells the caller this
                            // coupon came from the exchange path.
                            intent.putExtra("TrigerMoney", data.getDoubleExtra("TrigerMoney", 0));
                            intent.putExtra("TicketValue", data.getDoubleExtra("TicketValue", 0));
                            intent.putExtra("TicketId", data.getStringExtra("TicketId"));
                            intent.putExtra("isBackForExChange", true);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            finish();
                        }
                    }
                }
            }
        }
    }

    public void getCouponByToken() {

        HashMap<String, String> params = new HashMap<>();
        // The request's userId parameter is filled from userToken, not userId.
        params.put("userId", userToken);
        OkHttpUtils.post().
                url(Conts.GETTICKETLISTBYTOKENUSER).
                params(params).
                build().
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure only a toast is shown; the list and panel keep their current
                        // state.
                        ToastUtils.showShort("获取优惠券失败,请检查网络后重试");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (!TextUtils.isEmpty(response)) {
                            UserDtCouponBean userDtCouponBean = GsonUtils.fromJson(response, UserDtCouponBean.class);
                            // An empty body, a failed parse or a missing detail list leaves the
                            // screen as it was.
                            if (userDtCouponBean != null && userDtCouponBean.getDetail() != null) {
                                if (saveusser_dtCoupons != null) {
                                    // Cleared first so a reload, for example after isBack, does
                                    // not append the same coupons a second time.
                                    saveusser_dtCoupons.clear();
                                }
                                Date currentTime = new Date();
                                // The current time is formatted as a string so it can be compared
                                // with ValidEnd as text.
                                SimpleDateFormat formatter_current = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
                                String dateString_current = formatter_current.format(currentTime);
                                List<UserDtCouponBean.DtCoupon> dtCoupons = userDtCouponBean.getDetail();
                                if (dtCoupons != null && dtCoupons.size() > 0) {
                                    for (int i = 0; i < dtCoupons.size(); i++) {
                                        // A coupon is kept only if it is unused and the current
                                        // time string sorts strictly before its ValidEnd. This
                                        // ordering is correct only when ValidEnd uses the same
                                        // zero-padded "yyyyMMdd HH:mm:ss" layout: "yyyyMMdd" dates
                                        // sort by year, then month, then day. An end time equal to
                                        // now is dropped.
                                        if (!dtCoupons.get(i).isUsed() && dateString_current.compareTo(dtCoupons.get(i).getTicketInfos().getValidEnd()) < 0) {
                                            DtCouponBean.DtCoupon dtCoupon = new DtCouponBean.DtCoupon();
                                            dtCoupon.setVIPLevelId(dtCoupons.get(i).getTicketInfos().getVIPLevelId());
                                            dtCoupon.setTrigerMoney(dtCoupons.get(i).getTicketInfos().getTrigerMoney());
                                            // The value comes from the user's own coupon record
                                            // (getMoney), while every other field comes from the
                                            // shared ticket info.
                                            dtCoupon.setTicketValue(dtCoupons.get(i).getMoney());
                                            dtCoupon.setTicketName(dtCoupons.get(i).getTicketInfos().getTicketName());
                                            dtCoupon.setValidEnd(dtCoupons.get(i).getTicketInfos().getValidEnd());
                                            dtCoupon.setTicketId(dtCoupons.get(i).getTicketInfos().getTicketId());
                                            saveusser_dtCoupons.add(dtCoupon);
                                        }
                                    }

                                    if (saveusser_dtCoupons != null && saveusser_dtCoupons.size() > 0) {
                                        no_coupontmenu.setVisibility(View.GONE);
                                        coipon_recycler_view.setVisibility(View.VISIBLE);
                                        // A new adapter and listener are attached on every
                                        // successful fetch instead of updating the old adapter.
                                        userDtCouponAdapter = new UserDtCouponAdapter(UserMemberActivity.this, saveusser_dtCoupons);
                                        coipon_recycler_view.setAdapter(userDtCouponAdapter);
                                        userDtCouponAdapter.setOnItemClickListener(new UserDtCouponAdapter.OnItemClickListener() {
                                            @Override
                                            public void onClick(int position) {
                                                // The position indexes saveusser_dtCoupons, which is
                                                // the same list the adapter was built from.
                                                dtCoupon_select = saveusser_dtCoupons.get(position);
                                                Intent intent = new Intent();
                                                // isBackForExChange false marks a direct pick from
                                                // this list, as opposed to the exchange path in
                                                // onActivityResult.
                                                intent.putExtra("back", false);
                                                intent.putExtra("TrigerMoney", dtCoupon_select.getTrigerMoney());
                                                intent.putExtra("TicketValue", dtCoupon_select.getTicketValue());
                                                intent.putExtra("TicketId", dtCoupon_select.getTicketId());
                                                intent.putExtra("isBackForExChange", false);
                                                //上报券选中跳转
                                                ApiReportedUtils.SuccessDtcopuonUrl(String.valueOf(dtCoupon_select.getTrigerMoney()),
                                                        String.valueOf(dtCoupon_select.getTicketValue()), dtCoupon_select.getValidEnd(), "优惠券中心点击使用", "点击优惠券");
                                                // The selection is reported before the result is
                                                // set. finish then returns these extras to the
                                                // caller.
                                                setResult(RESULT_OK, intent);
                                                finish();
                                            }
                                        });
                                    } else {
                                        // Coupons were returned, but all of them were used or
                                        // expired, so the empty panel replaces the list.
                                        no_coupontmenu.setVisibility(View.VISIBLE);
                                        coipon_recycler_view.setVisibility(View.GONE);
                                    }
                                } else {
                                    // The server returned an empty coupon list.
                                    no_coupontmenu.setVisibility(View.VISIBLE);
                                    coipon_recycler_view.setVisibility(View.GONE);
                                }
                            }

                        }
                    }
                });
    }
}
