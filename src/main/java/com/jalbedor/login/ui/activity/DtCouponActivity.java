/*
 * Lets the user pick a discount coupon for a purchase and hands the choice back to the calling
 * screen through setResult. The purchase amount, user id and token arrive as intent extras. When a
 * user id is present, getCouponByToken fetches the user's coupons, drops used ones, and splits the
 * rest into coupons that apply now and coupons that do not, then shows them in one list. Tapping
 * an item returns it at once. The back arrow and the back key return the marked coupon, the first
 * applicable one, or flags saying none was chosen. The exchange link opens ExChangeMemberActivity,
 * whose result can either refresh the list or pass an exchanged coupon straight back.
 */
package com.jalbedor.login.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jalbedor.lib.R;
import com.jalbedor.login.ui.adapter.DtCouponAdapter;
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

public class DtCouponActivity extends BaseActivity implements View.OnClickListener {

    private TextView toolbar_title, nonuse_dtcoupon_text;
    // 返回键
    private ImageView iv_back;

    RecyclerView coipon_recycler_view;

    private DtCouponAdapter dtCouponAdapter;

    /**
     * Last select state reported by the adapter; it only matters once isClickItem is true.
     */
    private boolean isSelectItem = false;

    /**
     * Coupon at the last tapped or marked position; back handling returns it when isSelectItem is
     * true.
     */
    private DtCouponBean.DtCoupon dtCoupon_select;

    /**
     * Stays false until the user taps or marks an item; while it is false, back returns the first
     * applicable coupon instead of a user choice.
     */
    private boolean isClickItem = false;

    /**
     * Filled only by getTicketListByPkgName; the list on screen is built from the two lists below,
     * not from this one.
     */
    private List<DtCouponBean.DtCoupon> dtCoupons = new ArrayList<>();

    /**
     * Holds applicable coupons first; once the list is shown, the non-applicable ones are appended
     * after them. Index 0, when present, is therefore always an applicable coupon, and adapter
     * positions index into this combined list.
     */
    private List<DtCouponBean.DtCoupon> saveusser_dtCoupons = new ArrayList<>();

    /**
     * Unused coupons whose trigger amount exceeds goodsMoney or whose end time is not after the
     * current time.
     */
    private List<DtCouponBean.DtCoupon> saveusser_lessdtCoupons = new ArrayList<>();

    private String userToken;

    /**
     * Defaults to 0.0 when the extra is missing, in which case only coupons with a trigger amount
     * of 0 or less can count as applicable.
     */
    private double goodsMoney;

    private String userId;

    private RelativeLayout no_coupontmenu;

    @Override
    public int getLayoutId() {
        return R.layout.activity_dtcoupon_layout;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        iv_back = findViewById(R.id.iv_back);
        nonuse_dtcoupon_text = findViewById(R.id.nonuse_dtcoupon_text);

        coipon_recycler_view = findViewById(R.id.coipon_recycler_view);

        toolbar_title = findViewById(R.id.toolbar_title);
        no_coupontmenu = findViewById(R.id.no_coupontmenu);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        coipon_recycler_view.setLayoutManager(linearLayoutManager);
    }

    @Override
    protected void initData() {
        toolbar_title.setText("选择优惠券");
        goodsMoney = getIntent().getDoubleExtra("goodsMoney",0.0);
        userId = getIntent().getStringExtra("userId");
        userToken = getIntent().getStringExtra("userToken");

        // Without a user id nothing is fetched, so the list stays empty.
        if(!TextUtils.isEmpty(userId)){
            getCouponByToken();
        }
    }

    @Override
    protected void initListener() {
        iv_back.setOnClickListener(this);
        nonuse_dtcoupon_text.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back arrow has the same three-way outcome as onBackPressed, so the two copies have
        // to be changed together.
        if(id == R.id.iv_back){

            if(isClickItem){
                if(isSelectItem){
                    if(dtCoupon_select != null){
                        Intent intent = new Intent();
                        intent.putExtra("back",false);
                        intent.putExtra("resultStr",false);
                        intent.putExtra("TrigerMoney",dtCoupon_select.getTrigerMoney());
                        intent.putExtra("TicketValue",dtCoupon_select.getTicketValue());
                        intent.putExtra("TicketId",dtCoupon_select.getTicketId());
                        intent.putExtra("isBackForExChange",false);
                        setResult(RESULT_OK,intent);
                        finish();
                    }else {
                        // A coupon is marked but none is recorded: the screen finishes without
                        // setting a result here.
                        finish();
                    }

                }else {
                    // The user has unmarked an item, so back is true, resultStr is false and no
                    // coupon fields are sent.
                    Intent intent = new Intent();
                    intent.putExtra("back",true);
                    intent.putExtra("resultStr",false);
                    intent.putExtra("isBackForExChange",false);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }else {
                // No item was touched, so the first applicable coupon becomes the default choice;
                // with none, both back and resultStr are true.
                if(saveusser_dtCoupons != null && saveusser_dtCoupons.size() > 0){
                    Intent intent = new Intent();
                    intent.putExtra("back",false);
                    intent.putExtra("resultStr",false);
                    intent.putExtra("TrigerMoney",saveusser_dtCoupons.get(0).getTrigerMoney());
                    intent.putExtra("TicketValue",saveusser_dtCoupons.get(0).getTicketValue());
                    intent.putExtra("TicketId",saveusser_dtCoupons.get(0).getTicketId());
                    intent.putExtra("isBackForExChange",false);
                    setResult(RESULT_OK,intent);
                    finish();
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("back",true);
                    intent.putExtra("resultStr",true);
                    intent.putExtra("isBackForExChange",false);
                    setResult(RESULT_OK,intent);
                    finish();
                }

            }

        }else if(id == R.id.nonuse_dtcoupon_text){
            // 10088 is the request code that onActivityResult matches when the exchange screen
            // returns.
            Intent intent = new Intent(this, ExChangeMemberActivity.class);
            intent.putExtra("userId",userId);
            intent.putExtra("userToken",userToken);
            intent.putExtra("type","优惠券");
            startActivityForResult(intent,10088);
        }
    }

    @Override
    public void onBackPressed() {
        if(isClickItem){
            if(isSelectItem){
                if(dtCoupon_select != null){
                    Intent intent = new Intent();
                    intent.putExtra("back",false);
                    intent.putExtra("resultStr",false);
                    intent.putExtra("TrigerMoney",dtCoupon_select.getTrigerMoney());
                    intent.putExtra("TicketValue",dtCoupon_select.getTicketValue());
                    intent.putExtra("TicketId",dtCoupon_select.getTicketId());
                    intent.putExtra("isBackForExChange",false);
                    setResult(RESULT_OK,intent);
                    finish();
                }else {
                    finish();
                }

            }else {
                Intent intent = new Intent();
                intent.putExtra("back",true);
                intent.putExtra("resultStr",false);
                intent.putExtra("isBackForExChange",false);
                setResult(RESULT_OK,intent);
                finish();
            }
        }else {
            if(saveusser_dtCoupons != null && saveusser_dtCoupons.size() > 0){
                Intent intent = new Intent();
                intent.putExtra("back",false);
                intent.putExtra("resultStr",false);
                intent.putExtra("TrigerMoney",saveusser_dtCoupons.get(0).getTrigerMoney());
                intent.putExtra("TicketValue",saveusser_dtCoupons.get(0).getTicketValue());
                intent.putExtra("TicketId",saveusser_dtCoupons.get(0).getTicketId());
                intent.putExtra("isBackForExChange",false);
                setResult(RESULT_OK,intent);
                finish();
            }else {
                Intent intent = new Intent();
                intent.putExtra("back",true);
                intent.putExtra("resultStr",true);
                intent.putExtra("isBackForExChange",false);
                setResult(RESULT_OK,intent);
                finish();
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a null data intent, is ignored; resultCode is not checked.
        if(requestCode == 10088){
            if(data != null){
                if(data.getBooleanExtra("isBack",false)){
                    // The list is fetched again, and getCouponByToken rebuilds it from scratch.
                    getCouponByToken();
                }else {
                    // With both isSkipMember and isExChangeDt, the exchanged coupon's amounts and
                    // id are forwarded with isBackForExChange set to true. With isSkipMember
                    // alone, this screen closes without a result. Without isSkipMember, the screen
                    // stays open.
                    if(data.getBooleanExtra("isSkipMember",false)){
                        if(data.getBooleanExtra("isExChangeDt",false) ){
                            Intent intent = new Intent();
                            intent.putExtra("back",false);
                            intent.putExtra("TrigerMoney",data.getDoubleExtra("TrigerMoney",0.00));
                            intent.putExtra("TicketValue",data.getDoubleExtra("TicketValue",0.00));
                            intent.putExtra("TicketId",data.getStringExtra("TicketId"));
                            intent.putExtra("isBackForExChange",true);
                            setResult(RESULT_OK,intent);
                            finish();
                        }else {
                            finish();
                        }

                    }
                }
            }
        }
    }

    /**
     * Posts this app's package name and version and stores the returned list in dtCoupons. If that
     * list has entries it goes on to fetch the user's coupons; an empty list shows the empty view.
     * A network error only shows a toast.
     */
    public void getTicketListByPkgName(){

        HashMap<String, String> map = new HashMap<>();
        map.put("pkgName", AppUtils.getAppPackageName());
        map.put("version", AppUtils.getAppVersionName());
        OkHttpUtils.post().url(Conts.GETTICKETLISTBYPKGNAME)
                .params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShort("获取优惠券失败,请检查网络后重试");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // An empty response body or a null parse result leaves the screen
                        // unchanged.
                        if (!TextUtils.isEmpty(response)) {
                            DtCouponBean dtCouponBean = GsonUtils.fromJson(response, DtCouponBean.class);
                            if(dtCouponBean != null){
                                dtCoupons = dtCouponBean.getDetail();
                                if(dtCoupons != null && dtCoupons.size() > 0){
                                    getCouponByToken();

                                }else {
                                    no_coupontmenu.setVisibility(View.VISIBLE);
                                    coipon_recycler_view.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                });

    }


    /**
     * Posts the user's token under the key userId and rebuilds both coupon lists and the adapter
     * from the reply. A network error only shows a toast and leaves the current list in place.
     */
    public void getCouponByToken(){
        HashMap<String, String> usermap = new HashMap<>();
        usermap.put("userId",userToken);
        OkHttpUtils.post().url(Conts.GETTICKETLISTBYTOKENUSER)
                .params(usermap)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShort("获取优惠券失败,请检查网络后重试");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (!TextUtils.isEmpty(response)) {
                            UserDtCouponBean userDtCouponBean = GsonUtils.fromJson(response, UserDtCouponBean.class);
                            if(userDtCouponBean != null){

                                // A reply without a detail list changes nothing on screen; an
                                // empty detail list shows the empty view further down.
                                if(userDtCouponBean.getDetail() != null){

                                    // Both lists are cleared first, so a refetch after the
                                    // exchange screen replaces the entries instead of adding
                                    // duplicates.
                                    if(saveusser_dtCoupons != null){
                                        saveusser_dtCoupons.clear();
                                    }
                                    if(saveusser_lessdtCoupons != null){
                                        saveusser_lessdtCoupons.clear();
                                    }

                                    Date date = new Date();// 获取当前时间
                                    // The pattern is zero-padded and runs from year down to
                                    // seconds, so string order matches time order as long as
                                    // validEnd uses the same pattern.
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
                                    String nowTime = sdf.format(date); //格式化获取有时分秒

                                    List<UserDtCouponBean.DtCoupon> dtCouponDetail = userDtCouponBean.getDetail();
                                    if(dtCouponDetail != null && dtCouponDetail.size() > 0){
                                        for (int i = 0; i < dtCouponDetail.size(); i++) {
                                            // Used coupons are dropped entirely. The rest are
                                            // copied into the display type, with the face value
                                            // taken from the user coupon's money rather than from
                                            // its ticket info.
                                            if(!dtCouponDetail.get(i).isUsed()){
                                                DtCouponBean.DtCoupon dtCoupon = new DtCouponBean.DtCoupon();
                                                dtCoupon.setVIPLevelId(dtCouponDetail.get(i).getTicketInfos().getVIPLevelId());
                                                dtCoupon.setTrigerMoney(dtCouponDetail.get(i).getTicketInfos().getTrigerMoney());
                                                dtCoupon.setTicketValue(dtCouponDetail.get(i).getMoney());
                                                dtCoupon.setTicketName(dtCouponDetail.get(i).getTicketInfos().getTicketName());
                                                dtCoupon.setValidEnd(dtCouponDetail.get(i).getTicketInfos().getValidEnd());
                                                dtCoupon.setTicketId(dtCouponDetail.get(i).getTicketInfos().getTicketId());
                                                dtCoupon.setGoodsMoneyNow(goodsMoney);
                                                // A coupon applies when goodsMoney reaches its
                                                // trigger amount and now is strictly before
                                                // validEnd. With goodsMoney 50, a coupon with
                                                // trigger 30 and a later end time goes to the first
                                                // list, while trigger 60, or an end time equal to
                                                // now, sends it to the second.
                                                if((goodsMoney >= dtCouponDetail.get(i).getTicketInfos().getTrigerMoney())
                                                        && nowTime.compareTo(dtCouponDetail.get(i).getTicketInfos().getValidEnd()) < 0){
                                                    saveusser_dtCoupons.add(dtCoupon);
                                                }else {
                                                    saveusser_lessdtCoupons.add(dtCoupon);
                                                }
                                            }
                                        }

                                        // When some coupon applies, the others are appended after
                                        // the applicable ones and the adapter shows the combined
                                        // list, applicable coupons on top.
                                        if(saveusser_dtCoupons != null && saveusser_dtCoupons.size() > 0){

                                            no_coupontmenu.setVisibility(View.GONE);
                                            coipon_recycler_view.setVisibility(View.VISIBLE);

                                            if (saveusser_lessdtCoupons != null && saveusser_lessdtCoupons.size() > 0){
                                                // After this append, saveusser_dtCoupons holds every
                                                // unused coupon, so the item callbacks below can
                                                // index it by adapter position.
                                                saveusser_dtCoupons.addAll(saveusser_lessdtCoupons);
                                            }

                                            dtCouponAdapter = new DtCouponAdapter(DtCouponActivity.this,saveusser_dtCoupons);
                                            coipon_recycler_view.setAdapter(dtCouponAdapter);
                                            dtCouponAdapter.setOnItemClickListener(new DtCouponAdapter.OnItemClickListener() {
                                                // Tapping returns the item at once: it reports the
                                                // use through ApiReportedUtils, sets the result and
                                                // finishes, so back handling is never reached on
                                                // this path.
                                                @Override
                                                public void onClick(int position,boolean isSelect) {
                                                    isClickItem = true;
                                                    isSelectItem = isSelect;
                                                    dtCoupon_select = saveusser_dtCoupons.get(position);

                                                    Intent intent = new Intent();
                                                    intent.putExtra("back",false);
                                                    intent.putExtra("TrigerMoney",dtCoupon_select.getTrigerMoney());
                                                    intent.putExtra("TicketValue",dtCoupon_select.getTicketValue());
                                                    intent.putExtra("TicketId",dtCoupon_select.getTicketId());
                                                    intent.putExtra("isBackForExChange",false);

                                                    // 上报优惠券使用
                                                    ApiReportedUtils.SuccessDtcopuonUrl(String.valueOf(dtCoupon_select.getTrigerMoney()),String.valueOf(dtCoupon_select.getTicketValue()),
                                                            dtCoupon_select.getValidEnd(),"点击使用","使用优惠券");

                                                    setResult(RESULT_OK,intent);
                                                    finish();
                                                }

                                                @Override
                                                public void onSelectItemImg(int position,boolean isSelect) {
                                                    // Marking only records the choice and keeps the
                                                    // screen open; a later back returns dtCoupon_select
                                                    // if isSelect is true.
                                                    isClickItem = true;
                                                    isSelectItem = isSelect;
                                                    // back returns the marked coupon
                                                    dtCoupon_select = saveusser_dtCoupons.get(position);

                                                    Log.d("mrs","=======onSelectItemImg============"+isSelectItem);
                                                }
                                            });
                                        }else {
                                            // With no applicable coupon, the non-applicable ones
                                            // are still listed, and a tap still returns the chosen
                                            // one.
                                            if(saveusser_lessdtCoupons != null && saveusser_lessdtCoupons.size() > 0){
                                                no_coupontmenu.setVisibility(View.GONE);
                                                coipon_recycler_view.setVisibility(View.VISIBLE);
                                                dtCouponAdapter = new DtCouponAdapter(DtCouponActivity.this,saveusser_lessdtCoupons);
                                                coipon_recycler_view.setAdapter(dtCouponAdapter);
                                                dtCouponAdapter.setOnItemClickListener(new DtCouponAdapter.OnItemClickListener() {
                                                    @Override
                                                    public void onClick(int position,boolean isSelect) {
                                                        isClickItem = true;
                                                        isSelectItem = isSelect;
                                                        // Same flow as the applicable branch, but positions
                                                        // index saveusser_lessdtCoupons.
                                                        dtCoupon_select = saveusser_lessdtCoupons.get(position);

                                                        Intent intent = new Intent();
                                                        intent.putExtra("back",false);
                                                        intent.putExtra("TrigerMoney",dtCoupon_select.getTrigerMoney());
                                                        intent.putExtra("TicketValue",dtCoupon_select.getTicketValue());
                                                        intent.putExtra("TicketId",dtCoupon_select.getTicketId());
                                                        intent.putExtra("isBackForExChange",false);

                                                        // 上报优惠券使用
                                                        ApiReportedUtils.SuccessDtcopuonUrl(String.valueOf(dtCoupon_select.getTrigerMoney()),String.valueOf(dtCoupon_select.getTicketValue()),
                                                                dtCoupon_select.getValidEnd(),"点击使用","使用优惠券");

                                                        setResult(RESULT_OK,intent);
                                                        finish();
                                                    }

                                                    @Override
                                                    public void onSelectItemImg(int position,boolean isSelect) {
                                                        // Only the flags change here; dtCoupon_select keeps
                                                        // whatever value it already held, and back handling
                                                        // acts on that value.
                                                        isSelectItem = isSelect;
                                                        isClickItem = true;
                                                    }
                                                });


                                            }else {
                                                // No unused coupon at all, so the empty view
                                                // replaces the list.
                                                no_coupontmenu.setVisibility(View.VISIBLE);
                                                coipon_recycler_view.setVisibility(View.GONE);
                                            }
                                        }

                                    }else {
                                        no_coupontmenu.setVisibility(View.VISIBLE);
                                        coipon_recycler_view.setVisibility(View.GONE);
                                    }
                                }

                            }
                        }
                    }
                });
    }
}
