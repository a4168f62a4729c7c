/*
 * Runs a membership purchase screen: it resolves a user id and token, downloads price packages,
 * privileges and coupons through chained asynchronous HTTP callbacks, and sends a WeChat or Alipay
 * order through either the payment SDK or an H5 page. The selected package, coupon id, discount
 * and discounted amount live in shared fields. comparisonMeber and onActivityResult write them,
 * and Wx_Pay and alpay read them when building the order. A payment counts only after getQueryTran
 * confirms the trade number. That then refreshes the stored membership flags through getUserinfo
 * and redraws the page via initUserDate.
 */
package com.jalbedor.login.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.MetaDataUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalbedor.lib.R;
import com.jalbedor.lib.utils.LibContants;
import com.jalbedor.login.ui.activity.CommonWebViewActivity;
import com.jalbedor.login.ui.activity.DtCouponActivity;
import com.jalbedor.login.ui.activity.ExChangeMemberActivity;
import com.jalbedor.login.ui.activity.H5PayActivity;
import com.jalbedor.login.ui.adapter.ByVipAdapter;
import com.jalbedor.login.ui.adapter.PrerogativeVipAdapter;
import com.jalbedor.login.ui.base.BaseActivity;
import com.jalbedor.login.ui.bean.AilPayResultBean;
import com.jalbedor.login.ui.bean.DtCouponBean;
import com.jalbedor.login.ui.bean.DtInitCouponBean;
import com.jalbedor.login.ui.bean.HttpResoneBean;
import com.jalbedor.login.ui.bean.MealMebMoneyBean;
import com.jalbedor.login.ui.bean.PrerogativeBean;
import com.jalbedor.login.ui.bean.UserAgreementBean;
import com.jalbedor.login.ui.bean.UserAnonyMousBean;
import com.jalbedor.login.ui.bean.UserBean;
import com.jalbedor.login.ui.bean.UserDtCouponBean;
import com.jalbedor.login.ui.bean.UserInfoBean;
import com.jalbedor.login.ui.bean.UserIsFreeBean;
import com.jalbedor.login.ui.bean.VipPrices;
import com.jalbedor.login.ui.bean.WeChatResponse;
import com.jalbedor.login.ui.common.Conts;
import com.jalbedor.login.ui.interFace.SlVideoSDKInterface;
import com.jalbedor.login.ui.utils.ApiReportedUtils;
import com.jalbedor.login.ui.utils.AppUtilsDevices;
import com.jalbedor.login.ui.utils.DisplayUtil;
import com.jalbedor.login.ui.utils.FreenoteClickSpan;
import com.jalbedor.login.ui.utils.LoginUtils;
import com.jalbedor.login.ui.utils.OrderSortByUserDtMoneyUtil;
import com.jalbedor.login.ui.utils.OrderSortByUserDtUtil;
import com.jalbedor.login.ui.utils.OrderSortUtil;
import com.jalbedor.login.ui.utils.SharedPUtils;
import com.jalbedor.login.ui.utils.StatusBarUtilSDK;
import com.jalbedor.login.ui.view.AdvisoryKfDialog;
import com.jalbedor.login.ui.view.DisCountMberOpenDialog;
import com.jalbedor.login.ui.view.GetVideoVipDialog;
import com.jalbedor.login.ui.view.GiveUpVipDialog;
import com.jalbedor.login.ui.view.StimulateVideoDialog;
import com.weilu.pay.api.RxAliPay;
import com.weilu.pay.api.RxWxPay;
import com.weilu.pay.api.ali.PayResult;
import com.weilu.pay.api.exception.PayFailedException;
import com.weilu.pay.api.wx.WxPayResult;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

/**
 * Implements the BaseActivity hooks getLayoutId, initViews, initData and initListener, and keeps
 * all page and payment state in instance fields that the network callbacks below read and
 * overwrite.
 */
public class MemberVipActivity extends BaseActivity{
    private RecyclerView recycler_view;
    private TextView agreement_textspan;
    private TextView privacy_agree;//隐私协议
    private TextView toolbar_title;
    private TextView agreement_textspan1;
    private TextView privacy_agree1;//隐私协议
    /**
     * Package list from the last successful getSelectVip response, replaced as a whole on each
     * response; index 0 is the default package whenever no package has been picked yet.
     */
    private List<VipPrices.Prices> vipPrices_list=new ArrayList<>();
    /**
     * Packages whose current price reaches a coupon's threshold, sorted with OrderSortUtil so that
     * element 0 is the one recommended and selected; the activity-result paths clear it before
     * refilling.
     */
    private List<VipPrices.Prices> sub_vipPrices_list=new ArrayList<>();
    private List<PrerogativeBean.Prerogative> prerogativeList=new ArrayList<>();
   /**
    * Set from the getUserIsFree response, and forced to true on a network error; while true and no
    * user is logged in, the pay button opens the login screen instead of paying.
    */
   private boolean isLogin;
   /**
    * Written together with isLogin and isShowicon from the same getUserIsFree response, and reset
    * to false on error or parse failure.
    */
   private boolean isOpen;
   /**
    * False means no package has been chosen yet, so Wx_Pay and alpay fall back to the first
    * package; it becomes true on a list tap or when a coupon recommendation switches the package.
    */
   private boolean isOnItem;
   private boolean isShowicon;
   /**
    * True once the user has chosen to pay without a coupon; comparisonMeber(true) then applies no
    * coupon and leaves the coupon label untouched, and a list tap resets it to false.
    */
   private boolean isUseMember;
    private ImageView privacy_img;//反馈信息
    private ViewTreeObserver viewTreeObserver;
    private RecyclerView recycler_prerogativeview;
    private RelativeLayout recycler_prerogativeview_menu;
    /**
     * Height of the privileges list, captured by the one-shot layout listeners after a new adapter
     * is attached.
     */
    private int RecHeight=0;
    private RadioButton wechat_radibtn;
    private RadioButton alpay_radibtn;
    private ImageView user_img;
    private TextView user_name;
    private RelativeLayout user_login_menu;
    /**
     * Class name taken from the launching intent and handed to paySuccess after a lifetime
     * purchase is confirmed.
     */
    private String clsName;
    private String msgClsName;
    private String userToken;
    private String userId;
    private String selectGoodsName;
    private String channel;
    private String selectMoney;
   private DisCountMberOpenDialog disCountMberOpenDialog;
    private ByVipAdapter byVipAdapter;
    private LinearLayout month_menu;
    private TextView vip_title_text;
    private ImageView iv_back;
    private TextView vip_money_number;
    private TextView vip_time;
    private View wechat_menu_view;
    private View alpay_menu_view;
    private View view_isvgone;
    private TextView text_line_1;
    private Button buy_vip_btn;
    private String AuthSDKInfoStr;
    /**
     * Stays true unless the launching intent carries a showVideoAd extra.
     */
    private boolean showVideoAd=true;
    private UserBean.User mUser;

    /**
     * Page-level view of the VIP state; onResume rebuilds the page only while this is false and
     * the stored flag says the user is now VIP.
     */
    private boolean userIsVip=false;
    /**
     * Trade number of the most recent order, taken from the pay response and used by getQueryTran
     * to confirm payment.
     */
    private String tranNumber;
    private RelativeLayout alpay_menu;
    /**
     * The package that the next order will be placed for; the coupon logic and the pay methods
     * both read and replace it.
     */
    private VipPrices.Prices select_vipPrices;
    private RelativeLayout wechat_menu;
    private RelativeLayout zsvip_title_menu;
    private StimulateVideoDialog stimulateVideoDialog;
    private GiveUpVipDialog giveUpVipDialog;
    private LinearLayout vipdate_list_menu;
    private LinearLayout bottom_pay_menu;
    private LinearLayout zsvip_bottom_menu;
    private RelativeLayout dt_coupon_menu;
    private RelativeLayout title_menu;
    /**
     * New-user coupon granted by initTicketUser; comparisonMeber(false) uses its threshold and
     * value to recommend a package. It is set to null when the user's coupon list comes back
     * empty.
     */
    private DtInitCouponBean.DtCoupon showDtCoupon;
    private ImageView ex_members_text;
    private TextView meber_number_text;
    /**
     * App-wide coupon list from getTicketListByPkgName; only whether it is non-empty matters,
     * because that decides whether the user's own coupons are fetched.
     */
    private List<DtCouponBean.DtCoupon> dtCoupons;

    /**
     * Id of the coupon to apply, sent as the order's remark; null means no coupon and is sent as
     * an empty remark.
     */
    private String selectTicktId;

    /**
     * Spending threshold of the applied coupon, used only in the label texts.
     */
    private double trigerMoneyt;
    /**
     * Discount of the applied coupon; any value above 0 makes Wx_Pay and alpay send actualMoney
     * instead of the list price.
     */
    private double trigervalue;

    private String PrivacyPolicyUrl;//隐私政策协议url  动态配置
    private String VipAgreementUrl;//会员协议url  动态配置
    private String kfNumber;//客服电话
    //是否比较会员和优惠券的推荐套餐
    private boolean isComparisonMeber;
    private String user_WxAppid="";
    /**
     * Discount amounts gathered during one comparisonMeber(true) pass; it is cleared at the start
     * of every pass and in onDestroy.
     */
    private List<Double> trigerMoney=new ArrayList<>();
    private List<HashMap<String,MealMebMoneyBean>> goods_mebe=new ArrayList<>();
    /**
     * The user's coupons that are unused and not yet past their end time, rebuilt on each
     * GetTicketListByUserId response.
     */
    private List<UserDtCouponBean.DtCoupon> user_dtCoupons=new ArrayList<>();
    /**
     * Package that was selected when an H5 payment was abandoned, restored if the user declines
     * the package the retention dialog switched to.
     */
    private VipPrices.Prices canclePayVipProces;
    /**
     * Subset of user_dtCoupons whose threshold the abandoned package's price meets, used to pick
     * the coupon offered in the retention dialog.
     */
    private List<UserDtCouponBean.DtCoupon> sub_user_dtCoupons=new ArrayList<>();
    /**
     * Discounted amount as a decimal string, or "0.01" when the discount covers the whole price;
     * it is sent as the order money only while trigervalue is above 0.
     */
    private String actualMoney;
    private ScrollView scrollView_menu;

    @Override
    public int getLayoutId() {
        return R.layout.activity_membervip_sdk;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Pushes the title bar down by the status-bar height that getActionBarHight returns; if
        // the system dimension is missing, the margin stays 0.
        StatusBarUtilSDK.addActionBar(this);
        title_menu=findViewById(R.id.title_menu);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) title_menu.getLayoutParams();//重新调整框架布局的高度
        layoutParams.setMargins(0, getActionBarHight(), 0, 0);
        title_menu.setLayoutParams(layoutParams);

        toolbar_title=findViewById(R.id.toolbar_title);
        recycler_view=findViewById(R.id.recycler_view);
        recycler_prerogativeview=findViewById(R.id.recycler_prerogativeview);
        agreement_textspan=findViewById(R.id.user_agree);
        agreement_textspan1=findViewById(R.id.user_agree1);

        privacy_agree=findViewById(R.id.privacy_agree);
        privacy_agree1=findViewById(R.id.privacy_agree1);

        wechat_radibtn=findViewById(R.id.wechat_radibtn);
        alpay_radibtn=findViewById(R.id.alpay_radibtn);
        privacy_img=findViewById(R.id.privacy_img);
        user_img=findViewById(R.id.user_img);
        user_name=findViewById(R.id.user_goodsName);
        user_login_menu=findViewById(R.id.user_login_menu);
        month_menu=findViewById(R.id.month_vip_menu);
        vip_title_text=findViewById(R.id.vip_title_text);
        vip_money_number=findViewById(R.id.vip_money_number);
        text_line_1=findViewById(R.id.text_line_1);
        buy_vip_btn=findViewById(R.id.buy_vip_btn);
        wechat_menu_view=findViewById(R.id.wechat_menu_view);
        alpay_menu_view=findViewById(R.id.alpay_menu_view);
        scrollView_menu=findViewById(R.id.scrollView_menu);
        dt_coupon_menu=findViewById(R.id.dt_coupon_menu);
        ex_members_text=findViewById(R.id.ex_members_text);
        meber_number_text=findViewById(R.id.meber_number_text);
        vip_time=findViewById(R.id.vip_time);
        iv_back=findViewById(R.id.iv_back);
        vipdate_list_menu=findViewById(R.id.vipdate_list_menu);
        zsvip_title_menu=findViewById(R.id.zsvip_title_menu);
        bottom_pay_menu=findViewById(R.id.bottom_pay_menu);
        zsvip_bottom_menu=findViewById(R.id.zsvip_bottom_menu);
        recycler_prerogativeview_menu=findViewById(R.id.recycler_prerogativeview_menu);
        alpay_menu=findViewById(R.id.alpay_menu);
        wechat_menu=findViewById(R.id.wechat_menu);
        view_isvgone=findViewById(R.id.view_isvgone);

        // The package list scrolls horizontally, with one card per price package.
        LinearLayoutManager mgr = new LinearLayoutManager(MemberVipActivity.this);
        mgr.setOrientation(RecyclerView.HORIZONTAL);
        recycler_view.setLayoutManager(mgr);
    }
    @Override
    protected void initData() {
        // Reports the page visit, then starts the asynchronous login-requirement query; its result
        // is only consulted later, when the pay button is tapped.
        ApiReportedUtils.SuccessMemberPayUrl();
        getUserIsFree();
        // getStringExtra returns null for absent extras, so user_WxAppid can become null here;
        // every later check uses TextUtils.isEmpty, which treats null and "" alike.
        Intent intent=getIntent();
        channel=intent.getStringExtra("channel");
        user_WxAppid=intent.getStringExtra("user_WxAppid");
        AuthSDKInfoStr=intent.getStringExtra("AuthSDKInfoStr");
        kfNumber=intent.getStringExtra("kfNumber");
        clsName=intent.getStringExtra("clsName");
        msgClsName=intent.getStringExtra("msgClsName");
        // Checking hasExtra keeps the field's default of true when the caller sends nothing.
        if (intent.hasExtra("showVideoAd")) {
            showVideoAd = intent.getBooleanExtra("showVideoAd",true);
        }
        //如果未登录
        if(!SharedPUtils.getUserSuccess(this)){
            // Without a logged-in user, the stored offline token and member id are reused only if
            // both exist; otherwise a fresh anonymous registration stores them. Either path ends
            // in getTicketListByPkgName.
            if(!TextUtils.isEmpty(SharedPUtils.getString(this,"userOfflinetoken"))&&
                    !TextUtils.isEmpty(SharedPUtils.getString(this,"userMemberId"))){
                userToken=SharedPUtils.getString(this,"userOfflinetoken");
                userId=SharedPUtils.getString(this,"userMemberId");
                getTicketListByPkgName();
            }else {
                userAnonyMousLogins();
            }
        }else {
           // A logged-in user supplies only the id here; initUserDate, called just below, fills
           // userToken from the same stored user.
           mUser = SharedPUtils.getUserLogin(this);
            if(mUser!=null){
                userId=mUser.getUserid();
                getTicketListByPkgName();
            }
        }

        // Draws the header and membership sections from stored flags and starts the package and
        // user-info requests; initHttpChnnallByPkg fetches the agreement URL before any tap on the
        // agreement link.
        initUserDate();
        initHttpChnnallByPkg();
        toolbar_title.setText("会员中心");


        // Disabling vertical scrolling in the layout manager, together with turning off nested
        // scrolling, makes the privileges list lay out at full height inside the page's ScrollView
        // instead of scrolling on its own.
        LinearLayoutManager mgrPrerogative = new LinearLayoutManager(this){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mgrPrerogative.setOrientation(LinearLayoutManager.VERTICAL);
        recycler_prerogativeview.setLayoutManager(mgrPrerogative);
        recycler_prerogativeview.setNestedScrollingEnabled(false);
        initPrivacySpan();//设置隐私协议
        initUserSpan();
        // The two radio buttons sit in separate rows rather than one RadioGroup, so each click
        // listener clears the other button by hand to keep the choice exclusive.
        wechat_radibtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alpay_radibtn.setChecked(false);
            }
        });
        alpay_radibtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                wechat_radibtn.setChecked(false);
            }
        });

        user_login_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Pay flow: report the tap, require a network, send users to login when the server demands
        // it, then pay with WeChat if that button is checked and the client is installed, or else
        // with Alipay.
        buy_vip_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApiReportedUtils.report("vip_pay");
                // Continues only when AppUtilsDevices.isFastClick() returns true; otherwise the
                // tap does nothing at all.
                if(AppUtilsDevices.isFastClick()){
                    if (!NetworkUtils.isConnected())  { // 如果网络不可用
                        ToastUtils.showShort("当前网络不可用~");
                        return;
                    }
                    // Login is required only when the getUserIsFree response set isLogin and no
                    // user is stored as logged in; the login screen receives the WeChat app id.
                    if(isLogin&&!SharedPUtils.getUserSuccess(MemberVipActivity.this)){
                        Intent intent1 = new Intent(MemberVipActivity.this, UserLoginActivity.class);
                        intent1.putExtra("user_WxAppid", user_WxAppid);
                        startActivity(intent1);
                    }else{
                        // Shows the payment rows again before paying, hiding the WeChat row when
                        // no WeChat app id was supplied.
                        if(TextUtils.isEmpty(user_WxAppid)){
                            wechat_menu.setVisibility(View.GONE);
                        }else{
                            wechat_menu.setVisibility(View.VISIBLE);
                        }
                        alpay_menu.setVisibility(View.VISIBLE);
                        wechat_menu_view.setVisibility(View.VISIBLE);
                        alpay_menu_view.setVisibility(View.VISIBLE);
                        // Tests for the WeChat client's package before calling Wx_Pay; if it is
                        // missing, a long toast explains this and no order is created.
                        if(wechat_radibtn.isChecked()){
                            if(AppUtilsDevices.isAppInstalled(MemberVipActivity.this,"com.tencent.mm")){
                                Wx_Pay();
                            }else{
                                Toast.makeText(MemberVipActivity.this,"检查到您手机没有安装微信客户端，请安装后使用该功能",Toast.LENGTH_LONG).show();
                            }
                        }else{
                            alpay();
                        }
                    }
                }
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        wechat_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wechat_radibtn.setChecked(true);
                alpay_radibtn.setChecked(false);
            }
        });
        alpay_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wechat_radibtn.setChecked(false);
                alpay_radibtn.setChecked(true);
            }
        });
        // The coupon picker needs the selected package's price to judge which coupons apply, so it
        // is blocked with a toast until getSelectVip has chosen a package; the result returns
        // under request code 10099.
        dt_coupon_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(select_vipPrices==null){
                    ToastUtils.showShort("请稍候再试哦");
                    return;
                }
                Intent intent1=new Intent(MemberVipActivity.this, DtCouponActivity.class);
                intent1.putExtra("goodsMoney",select_vipPrices.getPriceNow());
                intent1.putExtra("userId",userId);
                intent1.putExtra("userToken",userToken);
                MemberVipActivity.this.startActivityForResult(intent1,10099);
            }
        });
        // Opens the customer-service dialog with the number passed in by the launching intent.
        privacy_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AdvisoryKfDialog(MemberVipActivity.this,kfNumber).showDialog(MemberVipActivity.this);
                ApiReportedUtils.report("vip_feedback");
            }
        });
        // With no WeChat app id, Alipay is forced on and both radio buttons are hidden, leaving
        // the Alipay row as the only visible choice.
        if(TextUtils.isEmpty(user_WxAppid)){
            wechat_menu.setVisibility(View.GONE);
            wechat_radibtn.setChecked(false);
            alpay_radibtn.setChecked(true);
            wechat_radibtn.setVisibility(View.INVISIBLE);
            alpay_radibtn.setVisibility(View.INVISIBLE);
        }else{
            wechat_menu.setVisibility(View.VISIBLE);
        }
        alpay_menu.setVisibility(View.VISIBLE);
        wechat_menu_view.setVisibility(View.VISIBLE);
        alpay_menu_view.setVisibility(View.VISIBLE);



    }
    /**
     * Posts the app name, version, package and channel metadata; the response decides whether
     * paying needs a login. Until a response arrives, isLogin keeps its default of false.
     */
    public void getUserIsFree(){
        Log.i("snmitest","getUserIsFree");
        OkHttpUtils.post().url(LibContants.BASE_URL_APPIN+"api/WifiTask/getAppUserIsFreeEncry")
                .addParams("AppName",AppUtils.getAppName())
                .addParams("AppVersion",AppUtils.getAppVersionName())
                .addParams("PackageName",AppUtils.getAppPackageName())
                .addParams("Channel", MetaDataUtils.getMetaDataInApp("UMENG_CHANNEL"))
                .build().execute(new StringCallback() {
            // A failed request makes paying require login.
            @Override
            public void onError(Call call, Exception e, int i) {
                Log.i("snmitest","getUserIsFree onError");
                isLogin=true;//true 标示未登录
                isOpen=false;
            }

            // An empty body leaves isLogin, isOpen and isShowicon unchanged.
            @Override
            public void onResponse(String s, int i) {
                Log.d("mrs","======response========="+s);
                Log.i("snmitest","getUserIsFree onResponse"+s);
                try {
                    if(!TextUtils.isEmpty(s)){
                        // A body that fails to parse, or has no data object, throws into the catch
                        // below, which sets all three flags to false.
                        UserIsFreeBean userIsFreeBean= GsonUtils.fromJson(s,UserIsFreeBean.class);
                        Log.i("snmitest","getUserIsFree UserIsFreeBean"+userIsFreeBean.toString());
                        isLogin=userIsFreeBean.getData().isLogin();
                        isOpen=userIsFreeBean.getData().isOpen();
                        isShowicon=userIsFreeBean.getData().isShowicon();
                    }

                }catch (Exception e){
                    Log.i("snmitest","getUserIsFree catch"+s);
                    e.printStackTrace();
                    isLogin=false;//true 标示未登录
                    isOpen=false;
                    isShowicon=false;
                }
            }
        });
    }

    /**
     * Looks up the platform dimension status_bar_height by name; getIdentifier returns 0 when no
     * such resource exists, and the method then returns 0.
     */
    private int getActionBarHight(){
        int result = 0;
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = this.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    @Override
    protected void initListener() {
        // Opens the exchange screen with the current id and token; returning under 10088 rebuilds
        // the page and reloads coupons.
        ex_members_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1=new Intent(MemberVipActivity.this,ExChangeMemberActivity.class);
                intent1.putExtra("userId",userId);
                intent1.putExtra("userToken",userToken);
                intent1.putExtra("type","会员");
                startActivityForResult(intent1,10088);
            }
        });
    }

    private void initPrivacySpan(){
        // The span covers characters 0 to 11, the whole eleven-character label, so every part of
        // the agreement text is tappable.
        FreenoteClickSpan protocolspan=new FreenoteClickSpan(this,"《VIP会员服务协议》");
        protocolspan.setSpanTextColor(Color.parseColor("#C6A07A"));
        protocolspan.setSpanClickListener(new FreenoteClickSpan.SpanClickListener() {
            @Override
            public void onSpanClick() {
                // Uses the agreement URL from initHttpChnnallByPkg if that request has finished;
                // otherwise it opens the built-in agreement screen.
                if(!TextUtils.isEmpty(VipAgreementUrl)){
                    Intent intent = new Intent();
                    intent.setClass(MemberVipActivity.this, CommonWebViewActivity.class);
                    intent.putExtra("title_name","VIP会员服务协议");
                    intent.putExtra("url", VipAgreementUrl);
                    startActivity(intent);
                }else {
                    LoginUtils.startPrivacyActivity(MemberVipActivity.this,"会员协议");
                }
            }
        });
        // The same SpannableString object is set on both agreement TextViews, one for each layout
        // section.
        SpannableString spannablestring=new SpannableString("《VIP会员服务协议》");
        spannablestring.setSpan(protocolspan,0,11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        agreement_textspan.setText(spannablestring);
        agreement_textspan1.setText(spannablestring);
        // LinkMovementMethod is what makes the TextView pass taps on the text to the span's click
        // listener.
        agreement_textspan.setMovementMethod(LinkMovementMethod.getInstance());
        agreement_textspan1.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initUserSpan(){
        // The privacy link always opens the built-in privacy screen; its span covers all six
        // characters of the label.
        FreenoteClickSpan userSpan=new FreenoteClickSpan(this,"《隐私政策》");
        userSpan.setSpanTextColor(Color.parseColor("#C6A07A"));
        userSpan.setSpanClickListener(new FreenoteClickSpan.SpanClickListener() {
            @Override
            public void onSpanClick() {

                LoginUtils.startPrivacyActivity(MemberVipActivity.this,"隐私协议");
            }
        });
        SpannableString spannablestring=new SpannableString("《隐私政策》");
        spannablestring.setSpan(userSpan,0,6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        privacy_agree.setText(spannablestring);
        privacy_agree1.setText(spannablestring);
        privacy_agree.setMovementMethod(LinkMovementMethod.getInstance());
        privacy_agree1.setMovementMethod(LinkMovementMethod.getInstance());
    }
//用户没登录，走匿名登录，然后把生成的用户信息保存到本地
    public void userAnonyMousLogins(){
        // Registers this device anonymously by Android id and package name; on code 200 it stores
        // the returned token and id under the same preference keys that initData and initUserDate
        // read. Failures and other codes are ignored silently.
        HashMap hashMap=new HashMap<>();
        hashMap.put("deviceId", AppUtilsDevices.getAndroidId(this));
        hashMap.put("pkgname",AppUtils.getAppPackageName());
        OkHttpUtils.post().url(Conts.USERDEVICEREGIST)
                .params(hashMap)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if(!TextUtils.isEmpty(response)){
                            UserAnonyMousBean userAnonyMousBean= GsonUtils.fromJson(response, UserAnonyMousBean.class);
                            if(userAnonyMousBean!=null&&userAnonyMousBean.getCode()==200){
                                userToken=userAnonyMousBean.getToken();
                                userId=userAnonyMousBean.getUserid();
                                SharedPUtils.putString(MemberVipActivity.this,"userOfflinetoken",userToken);
                                SharedPUtils.putString(MemberVipActivity.this,"userMemberId",userId);
                                getTicketListByPkgName();
                            }
                        }
                    }
                });
    }

    /**
     * Fetches the price packages for this app version and makes the first one the selection. With
     * a single package it fills a fixed card; with several it builds the horizontal list, whose
     * taps change the selection.
     */
    public void getSelectVip(){
        HashMap hashMap=new HashMap<>();
        hashMap.put("appVersion", AppUtils.getAppVersionName());
        hashMap.put("pkgname",AppUtils.getAppPackageName());
        OkHttpUtils.post().url(Conts.GETPRICES).params(hashMap).build().execute(new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) { }

        @Override
        public void onResponse(String response, int id) {
            if(!TextUtils.isEmpty(response)){
                VipPrices vipPrices= GsonUtils.fromJson(response, VipPrices.class);
                if(vipPrices!=null){
                    if(vipPrices.getCode()==200&&vipPrices.getDetail()!=null){
                        if(vipPrices.getDetail().size()>0){
                            // Replaces the list reference instead of copying into it; adapters
                            // built earlier keep the old list.
                            vipPrices_list=vipPrices.getDetail();
                            select_vipPrices=vipPrices_list.get(0);
                            buy_vip_btn.setText("立即支付"+vipPrices_list.get(0).getPriceNow()+"元");
                            // Reached only when the list is non-empty, so this branch means
                            // exactly one package, shown as a fixed card with the original price
                            // struck through.
                            if(vipPrices_list.size()<=1){
                                   month_menu.setVisibility(View.VISIBLE);
                                   recycler_view.setVisibility(View.GONE);
                                   vip_title_text.setText(vipPrices_list.get(0).getGoodsDescription());
                                   vip_money_number.setText(""+vipPrices_list.get(0).getPriceNow());
                                   text_line_1.setText(vipPrices_list.get(0).getPrice()+"");
                                   // setFlags replaces the whole flag set of the paint with the
                                   // strike-through flag rather than adding it to the flags
                                   // already there.
                                   text_line_1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间划线
                            }else{
                                month_menu.setVisibility(View.GONE);
                                recycler_view.setVisibility(View.VISIBLE);
                                byVipAdapter = new ByVipAdapter(MemberVipActivity.this, vipPrices_list);
                                recycler_view.setAdapter(byVipAdapter);
                                // A tap marks the choice as manual, cancels any earlier no-coupon
                                // choice, loads that package's privileges and re-applies the best
                                // matching user coupon to the new price.
                                byVipAdapter.setOnItemClickListener(new ByVipAdapter.OnItemClickListener() {
                                    @Override
                                    public void onClick(int pos) {//点击回调更新选中状态
                                         isOnItem=true;
                                         isUseMember=false;
                                        select_vipPrices=vipPrices_list.get(pos);
                                        buy_vip_btn.setText("立即支付"+vipPrices_list.get(pos).getPriceNow()+"元");
                                        getPrivileges(vipPrices_list.get(pos).getGoodsId());
                                        comparisonMeber(true);
                                        ApiReportedUtils.report("vip_"+vipPrices_list.get(pos).getGoodsDescription());
                                    }
                                });
                            }
                            // Lifetime members get their privileges from getVipPermendeatil
                            // instead, so the first package's privileges are loaded only for
                            // others.
                            if(!SharedPUtils.getIsVipLife(MemberVipActivity.this)){
                                getPrivileges( vipPrices.getDetail().get(0).getGoodsId());
                            }

                        }

                    }
                }
            }
        }
    });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(trigerMoney!=null){
            trigerMoney.clear();
        }
    }

    /** The price less a coupon, exact in decimals (a double subtraction gives 14.899999999999999 for 19.9 - 5). */
    private static BigDecimal minus(double price, double coupon){
        // BigDecimal.valueOf goes through Double.toString, so each operand keeps its short decimal
        // form instead of the long binary expansion that new BigDecimal(double) would produce.
        return BigDecimal.valueOf(price).subtract(BigDecimal.valueOf(coupon));
    }

    /**
     * With isClicke true, applies a user coupon to the current package. With false, picks a
     * package for the new-user coupon in showDtCoupon. Both modes set trigervalue, selectTicktId,
     * actualMoney and the button and label texts read by the pay methods.
     */
    public void comparisonMeber(boolean isClicke){
                if(trigerMoney!=null){
                    trigerMoney.clear();
                }
                  // Loops over the user's coupons in list order and stops at the first one whose
                  // threshold the current price reaches. For example, price 19.9 with coupons
                  // (threshold 30, value 10) and (threshold 10, value 5): the first fails, the
                  // second gives a discount of 5 and an amount of "14.9".
                  if(isClicke){
                      if(user_dtCoupons!=null&&user_dtCoupons.size()>0&&select_vipPrices!=null&&!isUseMember){
                          for(int i=0;i<user_dtCoupons.size();i++){
                              // Thresholds and prices are doubles compared directly, so a price of
                              // exactly 10.0 meets a threshold of 10.0.
                              if(select_vipPrices.getPriceNow()>=user_dtCoupons.get(i).getTicketInfos().getTrigerMoney()){
                                  trigerMoneyt=user_dtCoupons.get(i).getTicketInfos().getTrigerMoney();
                                  if(select_vipPrices.getPriceNow()>=trigerMoneyt){
                                      trigervalue=user_dtCoupons.get(i).getMoney();
                                      Log.d("ii","===========trigervalue========="+trigervalue);
                                      selectTicktId=user_dtCoupons.get(i).getTicketInfos().getTicketId();
                                      trigerMoney.add(trigervalue);
                                      if(trigerMoney!=null&&trigerMoney.size()>=2){
                                          trigervalue= Collections.max(trigerMoney);
                                      }
                                      // A discount at or above the price leaves "0.01" as the
                                      // amount to pay, so the order is never zero or negative; for
                                      // example, price 5 with discount 10 pays 0.01.
                                      actualMoney=(trigervalue>=select_vipPrices.getPriceNow())?"0.01":""+minus(select_vipPrices.getPriceNow(),trigervalue);
                                      buy_vip_btn.setText("立即支付"+actualMoney+"元");
                                      meber_number_text.setText("满"+trigerMoneyt+"元减"+trigervalue+"元");
                                  }else{
                                      trigervalue=0;
                                      selectTicktId=null;
                                      meber_number_text.setText("当前优惠券不可用");
                                  }
                                  break;
                              }else{
                                  // A coupon that does not fit clears the coupon fields and shows
                                  // the no-coupon label; a later coupon that fits overwrites both,
                                  // so the label ends up reflecting the last coupon checked.
                                  trigervalue=0;
                                  selectTicktId=null;
                                  meber_number_text.setText("当前暂无可用优惠券");
                              }
                          }
                      }else{
                          // No coupons, no package yet, or an opt-out all leave no coupon applied;
                          // the label is updated only when the user has not opted out.
                          trigervalue=0;
                          selectTicktId=null;
                          if(!isUseMember){
                              meber_number_text.setText("当前暂无可用优惠券");
                          }
                      }
                  }else{
                      // Recommendation mode: keeps the packages whose price reaches the new-user
                      // coupon's threshold, sorts them, selects the first, highlights it in the
                      // list by matching goodsId and applies the coupon's value.
                      if(showDtCoupon!=null){
                          trigerMoneyt=showDtCoupon.getTrigerMoney();
                          if(vipPrices_list!=null&&vipPrices_list.size()>0){
                              for(int i=0;i<vipPrices_list.size();i++){
                                  if((vipPrices_list.get(i).getPriceNow())>=trigerMoneyt){
                                      sub_vipPrices_list.add(vipPrices_list.get(i));
                                  }
                              }
                              if(sub_vipPrices_list!=null&&sub_vipPrices_list.size()>0){
                                  Collections.sort(sub_vipPrices_list,new OrderSortUtil());
                                  getPrivileges( sub_vipPrices_list.get(0).getGoodsId());
                                  // The adapter highlight uses the index in the full list, so the
                                  // recommended goodsId is searched for there rather than in the
                                  // filtered list.
                                  for(int i=0;i<vipPrices_list.size();i++){
                                      if(vipPrices_list.get(i).getGoodsId().equals(sub_vipPrices_list.get(0).getGoodsId())){
                                          if(byVipAdapter!=null){byVipAdapter.setisClicks(true,i);}
                                          break;
                                      }
                                  }
                                  // Setting isOnItem keeps Wx_Pay and alpay from swapping the
                                  // recommended package back to the first one.
                                  select_vipPrices=sub_vipPrices_list.get(0);
                                  isOnItem=true;
                                  trigervalue=showDtCoupon.getTicketValue();
                                  selectTicktId=showDtCoupon.getTicketId();
                                  actualMoney=(trigervalue>=sub_vipPrices_list.get(0).getPriceNow())?"0.01":""+minus(sub_vipPrices_list.get(0).getPriceNow(),trigervalue);
                                  buy_vip_btn.setText("立即支付"+actualMoney+"元");
                                  meber_number_text.setText("满"+trigerMoneyt+"元减"+trigervalue+"元");
                              }else{
                                  //直接获取原价
                                      getPrivileges(vipPrices_list.get(0).getGoodsId());
                                  // No package reaches the threshold: the first card is
                                  // highlighted and the coupon is dropped, but select_vipPrices is
                                  // left as it was, and the button shows that package's price.
                                  if(byVipAdapter!=null){byVipAdapter.setisClicks(true,0);}
                                    meber_number_text.setText("不使用优惠券");
                                    trigervalue=0;
                                    selectTicktId=null;
                                    isUseMember=true;
                                    buy_vip_btn.setText("立即支付"+select_vipPrices.getPriceNow()+"元");
                                }
                            }
                        }else{
                            // Without a new-user coupon, nothing is applied and the label changes
                            // only when the user has not opted out.
                            trigervalue=0;
                            selectTicktId=null;
                            if(!isUseMember){
                            meber_number_text.setText("当前套餐暂无可用优惠券");
                            }
                        }
                  }
    }

    /**
     * Loads the privileges of one level id, removes two entries by their exact detail names, shows
     * the rest in a new adapter and records the list height after the next layout.
     */
    public void getPrivileges(String viplevelid){
        HashMap hashMap=new HashMap<>();
        hashMap.put("levelid",viplevelid);
            OkHttpUtils.post().url(Conts.GETVIPDETAIBYLEVEID).params(hashMap).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {

                }

                @Override
                public void onResponse(String response, int id) {
                    if(!TextUtils.isEmpty(response)){
                        PrerogativeBean prerogativeBean= GsonUtils.fromJson(response,PrerogativeBean.class);
                        if(prerogativeBean!=null&&prerogativeBean.getDetail()!=null){
                            prerogativeList=prerogativeBean.getDetail();
                            //删除预览会员界面的"赠送全网视频三个月"和"优先客服服务"
                            Iterator<PrerogativeBean.Prerogative> it=prerogativeList.iterator();
                            // Removing through the iterator avoids the
                            // ConcurrentModificationException that removing from the list inside a
                            // for-each loop would throw.
                            while (it.hasNext()){
                                PrerogativeBean.Prerogative prerogative=it.next();
                                if(prerogative.getDetailName().equals("赠送全网视频三个月")||prerogative.getDetailName().equals("优先客服服务")){
                                    it.remove();
                                }
                            }
                            PrerogativeVipAdapter prerogativeVipAdapter = new PrerogativeVipAdapter(MemberVipActivity.this,prerogativeList);
                            recycler_prerogativeview.setAdapter(prerogativeVipAdapter);
                            viewTreeObserver = recycler_prerogativeview.getViewTreeObserver();
                            // The listener removes itself on its first call, so the height is read
                            // once, after the new adapter has been laid out.
                            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    recycler_prerogativeview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    RecHeight = recycler_prerogativeview.getHeight();
                                    Log.d("zz","============="+"获取到的高度是"+"==========="+RecHeight);
                                }
                            });
                        }
                    }
                }
            });
    }
    //查询可用优惠券
    public void GetTicketListByUserId(){
        // Runs only when both the id and the token are known; otherwise there is no request and
        // the coupon state stays as it was.
        if(!TextUtils.isEmpty(userId)&&!TextUtils.isEmpty(userToken)){
        HashMap hashMap=new HashMap<>();
        // The server parameter named userId is given the token value here; the id itself is only
        // logged.
        hashMap.put("userId",userToken);
        Log.i("snmitest","userId==="+userId);
        OkHttpUtils.post().url(Conts.GETTICKETLISTBYTOKENUSER).params(hashMap).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                if(!TextUtils.isEmpty(response)){
                    // Clearing before each refill keeps repeated calls from stacking duplicate
                    // coupons.
                    if(user_dtCoupons!=null){
                        user_dtCoupons.clear();
                    }
                    //获取系统当前时间
                    Date d = new Date();
                    // The fixed-width pattern puts the fields most significant first with zero
                    // padding, so comparing the strings orders them like the times they encode; a
                    // coupon is kept only while now sorts strictly before its end time in the same
                    // format.
                    String currtime = new SimpleDateFormat("yyyyMMdd HH:mm:ss").format(d); // 当前时间
                    UserDtCouponBean dtCouponListBean= GsonUtils.fromJson(response, UserDtCouponBean.class);
                    if(dtCouponListBean!=null&&dtCouponListBean.getDetail()!=null){
                        List<UserDtCouponBean.DtCoupon> dtCoupons=dtCouponListBean.getDetail();
                        if(dtCoupons!=null&&dtCoupons.size()>0){
                            for(int i=0;i<dtCoupons.size();i++){
                                if(!dtCoupons.get(i).isUsed()){//剔除已经使用的券
                                    if(currtime.compareTo(dtCoupons.get(i).getTicketInfos().getValidEnd()) < 0){
                                        user_dtCoupons.add(dtCoupons.get(i));//过滤掉已经过期的优惠券
                                    }
                                }
                            }
                        }else {
                            // An empty coupon list also drops any pending new-user coupon.
                            showDtCoupon=null;
                        }

                       // isComparisonMeber is set after a coupon has been applied from an activity
                       // result; skipping the automatic comparison keeps that coupon instead of
                       // replacing it with the first matching one.
                       if(isComparisonMeber){
                           return;
                       }
                        //比较价格，如果选择的套餐可以和优惠劵相匹配，默认推荐使用优惠券
                        comparisonMeber(true);
                    }
                }
            }
        });
        }
    }

    //获取会员协议和隐私政策地址
    public void initHttpChnnallByPkg(){
        // Stores the agreement and privacy URLs for the link spans; on failure they stay null, and
        // the agreement link falls back to the built-in screen.
        HashMap hashMap=new HashMap<>();
        hashMap.put("pkgName",AppUtils.getAppPackageName());
        OkHttpUtils.get().url(Conts.GETCHANNALBYPKG).params(hashMap).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                if(!TextUtils.isEmpty(response)){
                    Log.d("zzz","============response========"+response);
                    UserAgreementBean userAgreementBean= GsonUtils.fromJson(response, UserAgreementBean.class);
                    if(userAgreementBean!=null&&userAgreementBean.getDetail()!=null){
                        VipAgreementUrl= userAgreementBean.getDetail().getServiceTerms();
                        PrivacyPolicyUrl= userAgreementBean.getDetail().getPrivacyPolicyUrl();
                    }
                }
            }
        });
    }


    public void Wx_Pay(){
       try{
           // Builds a WeChat order for the selected package. If no package was picked, the first
           // one is used, and it returns silently when there is none.
           String wx_pkg= AppUtils.getAppPackageName();
           if(vipPrices_list!=null&&!isOnItem){
               select_vipPrices=vipPrices_list.get(0);
           }
           if(select_vipPrices==null){
               return;
           }
           selectGoodsName=select_vipPrices.getGoodsName();
           if(select_vipPrices!=null){
               String goodsId= select_vipPrices.getGoodsId();
               String goodsName=select_vipPrices.getGoodsName();
               String token=this.userToken;
               String money=""+select_vipPrices.getPriceNow();

               selectMoney=money;
               // An empty goods id, name or token aborts without any message, for example while
               // anonymous registration has not yet returned a token.
               if(TextUtils.isEmpty(goodsId)||TextUtils.isEmpty(goodsName)||TextUtils.isEmpty(token)||TextUtils.isEmpty(money)){
                   return;
               }
               HashMap hashMap=new HashMap();
               hashMap.put("goodsId",goodsId);
               hashMap.put("pkgname",wx_pkg);
               hashMap.put("goodsName",goodsName);
               hashMap.put("token",token);
               // In H5 mode the server is asked for an H5 trade, whose response carries a web
               // payment URL instead of SDK parameters.
               if(Conts.isH5WxPay){
                   hashMap.put("tradetype","H5");
               }
               // The coupon id travels as the remark; an empty remark means no coupon.
               if(!TextUtils.isEmpty(selectTicktId)){
                   hashMap.put("remark",selectTicktId);
               }else{
                   hashMap.put("remark","");
               }
               // With a coupon applied, the discounted amount replaces the list price and the
               // coupon use is reported with both amounts.
               if(trigervalue>0){
                     selectMoney=actualMoney;
                   ApiReportedUtils.SuccessDtcopuonUrl(String.valueOf(selectMoney),String.valueOf(trigervalue),"","微信选择优惠券支付","微信支付使用");
               }
               // When Conts.isTest is set, every WeChat order is for 0.01 regardless of the
               // package or coupon.
               if(!Conts.isTest){
                   hashMap.put("money",selectMoney);
               }else{
                   hashMap.put("money","0.01");
               }
                Log.i("snmitest","payinfo----wx:packageName:"+wx_pkg+"  goodsId:"+goodsId+"    goodsName:"+goodsName+"  money:"+money);

               OkHttpUtils.post().url(Conts.WXVIPPAY).params(hashMap).build().execute(new StringCallback() {
                   @Override
                   public void onError(Call call, Exception e, int id) {
                       Log.d("mrs","============Wx_PayonError===========");
                       ToastUtils.showShort("当前网络不佳,请重新支付");

                   }

                   @Override
                   public void onResponse(String response, int id) {
                       Log.d("mrs","============Wx_PayonSuccess==========="+response);
                       if(!TextUtils.isEmpty(response)){
                           WeChatResponse weChatResponse=GsonUtils.fromJson(response, WeChatResponse.class);
                           if(weChatResponse!=null&&weChatResponse.getDetail()!=null){
                            tranNumber=weChatResponse.getTradeNo();//保存交易单号
                               // H5 path: a redirect_url parameter pointing to an order page with
                               // this trade number is appended only if the payment URL lacks one,
                               // and the page opens under request code 888, whose result goes to
                               // onActivityResult.
                               if(Conts.isH5WxPay){
                                   WeChatResponse.Detail detailBean=GsonUtils.fromJson(weChatResponse.getDetail(), WeChatResponse.Detail.class);
                                   String payUri = detailBean.getMweb_url();
                                   if(!TextUtils.isEmpty(payUri)&&!payUri.contains("redirect_url")){
                                       payUri=payUri+"&redirect_url="+"https://shop.example/order?orderid="+weChatResponse.getTradeNo();
                                   }
                                   Intent intent=new Intent(MemberVipActivity.this, H5PayActivity.class);
                                   intent.putExtra("payUri",payUri);
                                   intent.putExtra("payType","wx");
                                   intent.putExtra("orderId",weChatResponse.getTradeNo());
                                   intent.putExtra("type","memberVip");//会员支付页面标志
                                   intent.putExtra("channel",channel);
                                   startActivityForResult(intent,888);
                               }else{
                                   // SDK path: the detail JSON is turned into the SDK's pay bean,
                                   // with the timestamp converted to a string, and an error code
                                   // of 0 in the result starts the server-side confirmation.
                                   WeChatResponse.WeChatBean wechatBean=GsonUtils.fromJson(weChatResponse.getDetail(), WeChatResponse.WeChatBean.class);
                                   RxWxPay.WXPayBean wxPayBean = new RxWxPay.WXPayBean(wechatBean.getAppid(), wechatBean.getPartnerid(), wechatBean.getNoncestr(), String.valueOf(wechatBean.getTimestamp()), wechatBean.getPrepayid(), wechatBean.getSign());
                                   RxWxPay.getInstance().withWxPayBean(wxPayBean).requestPay().subscribe(new Observer<WxPayResult>() {
                                               @Override
                                               public void onSubscribe(Disposable d) {
                                               }
                                               @Override
                                               public void onNext(WxPayResult wxPayResult) {
                                                   ToastUtils.showShort(wxPayResult.getErrInfo());
                                                   // The error info is toasted for every result,
                                                   // including success; only error code 0 leads to
                                                   // getQueryTran.
                                                   if (wxPayResult.getErrCode() == 0) {
                                                       getQueryTran();
                                                   }
                                               }
                                               @Override
                                               public void onError(Throwable e) {
                                                   ToastUtils.showShort(e.getMessage());
                                               }
                                               @Override
                                               public void onComplete() {
                                               }
                                           });
                               }
                           }

                       }
                   }
               });
           }
       }catch (Exception e){
           // Any exception while building or sending the order, such as an empty package list,
           // ends in the same network toast.
           ToastUtils.showShort("当前网络不佳,请重新支付");
           e.printStackTrace();
        }
    }

    //查询交易记录 从而判断是否支付成功
    public void getQueryTran(){
        // Confirms a payment by trade number; on code 200 it refreshes user info with the
        // pay-success flag, and a lifetime package also switches the page to the lifetime layout
        // and calls paySuccess.
        HashMap hashMap=new HashMap();
        hashMap.put("transno",tranNumber);
            OkHttpUtils.get().url(Conts.QUERYTRAN).params(hashMap).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                }
                @Override
                public void onResponse(String response, int id) {
                        if(!TextUtils.isEmpty(response)){
                            HttpResoneBean httpResoneBean=GsonUtils.fromJson(response,HttpResoneBean.class);
                            // The response is parsed without a null check, so an unparsable body
                            // throws inside the callback.
                            if(httpResoneBean.getCode()==200){//说明当前支付成功
                                //请求用户信息
                                getUserinfo(userToken,true);
                                // Only a goods name equal to this exact literal counts as a
                                // lifetime purchase.
                                if("终身VIP会员".equals(selectGoodsName)){
                                    SharedPUtils.setIsVipLife(MemberVipActivity.this,true);//终身VIP会员
                                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recycler_prerogativeview_menu.getLayoutParams();//重新调整框架布局的高度
                                    params.setMargins(0, 0, 0,DisplayUtil.dip2px(MemberVipActivity.this,220));
                                    recycler_prerogativeview_menu.setLayoutParams(params);
                                    user_name.setText("您已经是终身会员");
                                    vipdate_list_menu.setVisibility(View.GONE);
                                    zsvip_title_menu.setVisibility(View.VISIBLE);
                                    bottom_pay_menu.setVisibility(View.GONE);
                                    zsvip_bottom_menu.setVisibility(View.VISIBLE);
                                    view_isvgone.setVisibility(View.GONE);
                                    paySuccess(clsName);
                                }

                            }
                        }
                }
            });
    }
    public void getUserinfo(String tokenId, boolean isPaySuccessSOn){
        // Checks the server's token and VIP expiry times and stores the results as preference
        // flags, also setting the expiry and level texts; whatever the outcome, it then reloads
        // the user's coupons.
        OkHttpUtils.get().url(Conts.GETUSERINFO)
                .addParams("token",tokenId)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }
            @Override
            public void onResponse(String response, int id) {
                if(!TextUtils.isEmpty(response)){
                    UserInfoBean userInfoBean=GsonUtils.fromJson(response,UserInfoBean.class);
                    if(userInfoBean!=null&&userInfoBean.getDetail()!=null){
                        Log.i("snmitest","userInfoBean:"+userInfoBean.toString());

                        // An expired token only clears the logged-in flag; the VIP fields are not
                        // checked in that case.
                        if(!TextUtils.isEmpty(userInfoBean.getDetail().getTokenExpired())){
                            if(AppUtilsDevices.DateTimeSP(userInfoBean.getDetail().getTokenExpired())){//当前用户的使用令牌过期
                                SharedPUtils.setUserSuccess(MemberVipActivity.this,false);
                            }else{//用户未过期
                                // An expired VIP date clears both the VIP and lifetime flags; an
                                // unexpired one stores the expiry date, the VIP flag and the level
                                // name.
                                if(!TextUtils.isEmpty(userInfoBean.getDetail().getVIPExpired())){
                                    if(AppUtilsDevices.DateTimeSP(userInfoBean.getDetail().getVIPExpired())){//提示当前用户VIP已经过期
                                        SharedPUtils.setIsVip(MemberVipActivity.this,false);
                                        SharedPUtils.setIsVipLife(MemberVipActivity.this,false);//终身VIP会员
                                        vip_time.setText("您的会员已在"+ AppUtilsDevices.Date2ms(userInfoBean.getDetail().getVIPExpired())+"过期");
                                    }else{//未过期
                                        SharedPUtils.setVipExpire(MemberVipActivity.this,userInfoBean.getDetail().getVIPExpired());
                                        SharedPUtils.setIsVip(MemberVipActivity.this,true);//设置为VIP用户
                                        SharedPUtils.setVipName(MemberVipActivity.this,"您已经是"+(TextUtils.isEmpty(userInfoBean.getDetail().getVIPLevelName())?"会员":userInfoBean.getDetail().getVIPLevelName()));
                                        vip_time.setText(""+ AppUtilsDevices.Date2ms(userInfoBean.getDetail().getVIPExpired())+"到期,购买后有效期将顺延");
                                        // DateTimeSPYear returning true for the expiry marks the
                                        // user as a lifetime member.
                                        if( AppUtilsDevices.DateTimeSPYear(userInfoBean.getDetail().getVIPExpired())){//提示终身会员
                                            SharedPUtils.setIsVipLife(MemberVipActivity.this,true);//终身VIP会员
                                            user_name.setText("您已经是终身会员");
                                            vip_time.setText("");
                                            userIsVip=true;
                                        }
                                    user_name.setText("您已经是"+(!TextUtils.isEmpty(userInfoBean.getDetail().getVIPLevelName())?userInfoBean.getDetail().getVIPLevelName():"会员"));
                                    }
                                    // After a payment, the page is rebuilt through initUserDate,
                                    // except in one package named here; initUserDate calls back
                                    // into this method with the flag false, so the rebuild does
                                    // not repeat.
                                    if(!(AppUtils.getAppPackageName().equals("com.example.a14409.countdownday"))){//剔除掉倒记日
                                        if(isPaySuccessSOn){
                                            initUserDate();
                                        }
                                    }
                                }
                            }
                        }
                        // Runs whenever the response has a detail object, so coupons are refreshed
                        // even when the token has expired.
                        GetTicketListByUserId();
                    }
                }
            }
        });
    }

    //获取本应用的优惠券，有券时再查询用户可用的券
    public void getTicketListByPkgName(){
        // Lists the coupons configured for this app and version; the user's own coupons are
        // fetched only if at least one exists.
        HashMap hashMap=new HashMap();
        hashMap.put("pkgName",AppUtils.getAppPackageName());
        hashMap.put("version",AppUtils.getAppVersionName());
        OkHttpUtils.post().url(Conts.GETTICKETLISTBYPKGNAME).params(hashMap).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                if(!TextUtils.isEmpty(response)){
                    DtCouponBean dtCouponBean=GsonUtils.fromJson(response,DtCouponBean.class);
                    if(dtCouponBean!=null){
                        dtCoupons=dtCouponBean.getDetail();
                        // An empty list stops the chain, so comparisonMeber(true) is not reached
                        // from this path.
                        if(dtCoupons!=null&&dtCoupons.size()>0){
                            GetTicketListByUserId();
                        }
                    }
                }
            }
        });
    }

    //获取会员权益
    public void getVipPermendeatil(){
        // Lifetime-member privileges for this package; unlike getPrivileges, no entries are
        // removed before display.
        HashMap hashMap=new HashMap();
        hashMap.put("pkgName",AppUtils.getAppPackageName());
        OkHttpUtils.post().url(Conts.GETVIPPERMAENTDETAILBYPKGNAME).params(hashMap).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                if(!TextUtils.isEmpty(response)){
                    PrerogativeBean prerogativeBean=GsonUtils.fromJson(response,PrerogativeBean.class);
                    if(prerogativeBean!=null&&prerogativeBean.getDetail()!=null){
                        prerogativeList=prerogativeBean.getDetail();
                        PrerogativeVipAdapter prerogativeVipAdapter = new PrerogativeVipAdapter(MemberVipActivity.this,prerogativeList);
                        recycler_prerogativeview.setAdapter(prerogativeVipAdapter);
                        viewTreeObserver = recycler_prerogativeview.getViewTreeObserver();
                        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                recycler_prerogativeview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                RecHeight = recycler_prerogativeview.getHeight();
                                Log.d("zz","============="+"获取到的高度是"+"==========="+RecHeight);
                            }
                        });
                    }
                }
            }
        });
    }

    //通过类名打开激励视频
    public void openSLVideo(String clsName){
        // Loads a class by name through reflection and calls openSlVideo on a new instance if it
        // implements SlVideoSDKInterface.
        Log.i("erictest","showAdopenSLVideo"+clsName);
        try {
            // newInstance needs an accessible no-argument constructor; a missing class or a failed
            // constructor is caught and only printed.
            Class verclass = Class.forName(clsName);
            Object obj = verclass.newInstance();
            if(obj instanceof SlVideoSDKInterface){
                SlVideoSDKInterface slVideoSDKInterface = (SlVideoSDKInterface) obj;
                slVideoSDKInterface.openSlVideo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void alpay(){
        try{
              // Uses the same selection rules as Wx_Pay: the first package when none was picked,
              // and a silent return when there is no package at all.
              if(vipPrices_list!=null&&!isOnItem){
                    select_vipPrices=vipPrices_list.get(0);
                 }
                if(select_vipPrices==null){
                    return;
                 }
                selectGoodsName=select_vipPrices.getGoodsName();
                selectMoney=""+select_vipPrices.getPriceNow();
                HashMap hashMap=new HashMap();
                hashMap.put("goodsId",select_vipPrices.getGoodsId());
                hashMap.put("pkgname",AppUtils.getAppPackageName());
                hashMap.put("goodsName",select_vipPrices.getGoodsName());
                hashMap.put("token",userToken);
                // The H5 flag switches both the trade type and the endpoint used below.
                if(Conts.isH5AliPay){
                    hashMap.put("tradetype","H5");
                }
                if(!TextUtils.isEmpty(selectTicktId)){
                    hashMap.put("remark",selectTicktId);
                }else{
                    hashMap.put("remark","");
                }
                // Same coupon rule as WeChat: a discount above 0 sends actualMoney and reports the
                // coupon use.
                if(trigervalue>0){
                      selectMoney=actualMoney;
                      ApiReportedUtils.SuccessDtcopuonUrl(String.valueOf(selectMoney),String.valueOf(trigervalue),"","支付宝选择优惠券支付","支付宝使用");
                }
                hashMap.put("money",selectMoney);
                // On code 200 the trade number is saved, then an H5 page opens under 888 or the
                // SDK is given the order string from detail.
                OkHttpUtils.post().url((Conts.isH5AliPay)?Conts.ALIWAPVIPPAY:Conts.ALIVIPPAY).params(hashMap).build().execute(new StringCallback() {
                 @Override
               public void onError(Call call, Exception e, int id) {
                   Log.d("mrs","============getPayQQonError===========");

               }

            @Override
             public void onResponse(String response, int id) {
                 Log.d("mrs","============ali_PayonSuccess==========="+response);
                 if(!TextUtils.isEmpty(response)){
                   AilPayResultBean ailPayResultBean=GsonUtils.fromJson(response,AilPayResultBean.class);
                       if(ailPayResultBean!=null&&ailPayResultBean.getCode()==200){
                             tranNumber=ailPayResultBean.getTradeNo();//保存交易单号
                           if(Conts.isH5AliPay){
                               Intent intent=new Intent(MemberVipActivity.this, H5PayActivity.class);
                               intent.putExtra("payUri",ailPayResultBean.getDetail());
                               intent.putExtra("orderId",ailPayResultBean.getTradeNo());
                               intent.putExtra("payType","alih5");//支付宝h5支付
                               intent.putExtra("type","memberVip");//标示为VIP会员支付
                               startActivityForResult(intent,888);

                           }else{
                               payTheOrder(ailPayResultBean.getDetail());
                           }
                        }else{
                            // Any code other than 200 shows the server's message.
                            ToastUtils.showShort(ailPayResultBean.getMsg());
                        }
               }
              }
          });
        }catch (Exception e){
          e.printStackTrace();
            }
    }
    /**
     * 支付宝支付
     */
    protected void payTheOrder(String originalInfo) {//支付宝支付
        // Hands the signed order string to the Alipay SDK through RxAliPay; results arrive through
        // the Observer callbacks below.
        new RxAliPay().with(MemberVipActivity.this, originalInfo).requestPay().subscribe(new Observer<PayResult>() {
                @Override
                public void onSubscribe(Disposable d) {
                }
                @Override
                public void onNext(PayResult payResult) {
                       //查询交易记录，由服务端确认支付结果后再更新会员状态
                       getQueryTran();
                       // The toast appears as soon as the SDK reports success; membership flags
                       // change only after getQueryTran confirms the trade.
                       Toast.makeText(MemberVipActivity.this, "支付成功！", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onError(Throwable e) {
                      // Failures are cast to PayFailedException so that its error code can be
                      // logged.
                      PayFailedException payFailedException = (PayFailedException) e;
                      Log.d("mrs","=========支付宝返回============"+payFailedException.getErrCode());
                      Log.d("ErrCode:", payFailedException.getErrCode());
                      Toast.makeText(MemberVipActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onComplete() {
                }
            });
     }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles results by request code: 10010 and 10088 rebuild the page and reload coupons,
        // 888 is an H5 payment result, and 10099 and 10100 are coupon choices.
        super.onActivityResult(requestCode, resultCode, data);
        // Unless the returned intent carries back=true, the page and the coupon chain reload; a
        // missing intent also reloads.
        if(requestCode==10010){
            if(data!=null){
                boolean isback=data.getBooleanExtra("back",false);
                if(isback){return;}
                  }
                initUserDate();
                getTicketListByPkgName();
            }
      else if(requestCode==888){//H5支付宝支付回调  H5微信支付回调
            // A successful H5 payment is confirmed with the server, while a cancelled one starts
            // the retention flow below.
            boolean ispaySuccess=data.getBooleanExtra("isSuccess",false);
            if(ispaySuccess){
                getQueryTran();
            }else{
                try {
                    if(!isFinishing()){
                        // Retention flow: if the user has coupons, a dialog offers one and pays
                        // again on confirm; if not, a new-user coupon is requested instead.
                        if(user_dtCoupons!=null&&user_dtCoupons.size()>0){
                            if(sub_user_dtCoupons!=null){
                                sub_user_dtCoupons.clear();
                            }
                            if(select_vipPrices!=null){
                                // Keeps the abandoned package so that declining a switched package
                                // can restore it.
                                canclePayVipProces=select_vipPrices;
                                for(int j=0;j<user_dtCoupons.size();j++){
                                    if((select_vipPrices.getPriceNow()>=user_dtCoupons.get(j).getTicketInfos().getTrigerMoney())){
                                        sub_user_dtCoupons.add(user_dtCoupons.get(j));
                                    }
                                }
                                if(sub_user_dtCoupons!=null&&sub_user_dtCoupons.size()>0){
                                    // The coupons that fit the abandoned price are sorted and the
                                    // first is offered; its threshold, value and id become the
                                    // active coupon before the dialog appears.
                                    Collections.sort(sub_user_dtCoupons,new OrderSortByUserDtUtil());
                                    trigerMoneyt=sub_user_dtCoupons.get(0).getTicketInfos().getTrigerMoney();
                                    trigervalue=sub_user_dtCoupons.get(0).getMoney();
                                    selectTicktId=sub_user_dtCoupons.get(0).getTicketInfos().getTicketId();
                                    if(giveUpVipDialog!=null){
                                        giveUpVipDialog.cloaseDialog();}
                                    giveUpVipDialog=new GiveUpVipDialog(MemberVipActivity.this,prerogativeList);
                                    giveUpVipDialog.showDialog(MemberVipActivity.this);
                                    giveUpVipDialog.setDtcoupon_Money(""+sub_user_dtCoupons.get(0).getMoney());
                                    if(!TextUtils.isEmpty(sub_user_dtCoupons.get(0).getTicketInfos().getValidEnd())) {
                                        // The stored end time in yyyyMMdd HH:mm:ss form is
                                        // reparsed and shown as yyyy-MM-dd; a string that does not
                                        // match throws ParseException into the outer catch.
                                        Date endDate = new SimpleDateFormat("yyyyMMdd HH:mm:ss").parse(sub_user_dtCoupons.get(0).getTicketInfos().getValidEnd());
                                        String receiveTime = new SimpleDateFormat("yyyy-MM-dd").format(endDate);//到期时间
                                        giveUpVipDialog.setDtcoupon_Time(receiveTime+"到期");
                                    }
                                    // The threshold is cast to int for display, so a fractional
                                    // part is dropped, for example 29.9 shows as 29.
                                    giveUpVipDialog.setDtcoupon_tickeMoney("满"+((int)sub_user_dtCoupons.get(0).getTicketInfos().getTrigerMoney())+"可用");
                                    // Confirming recomputes the discounted amount for the
                                    // abandoned package, closes the dialog and pays again with the
                                    // checked method.
                                    giveUpVipDialog.setbuy_vip(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!NetworkUtils.isConnected()) {
                                                ToastUtils.showShort("当前网络不可用~");
                                                return;
                                            }
                                            //立即支付
                                            actualMoney=(trigervalue>=select_vipPrices.getPriceNow())?"0.01":""+minus(select_vipPrices.getPriceNow(),trigervalue);
                                            buy_vip_btn.setText("立即支付"+actualMoney+"元");
                                            meber_number_text.setText("满"+trigerMoneyt+"元减"+trigervalue+"元");
                                            giveUpVipDialog.cloaseDialog();
                                            if(wechat_radibtn.isChecked()){Wx_Pay();}else{alpay();}
                                        }
                                    });
                                    // Declining here only closes the dialog; the coupon fields
                                    // chosen above stay set.
                                    giveUpVipDialog.setOnleave_btn(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ToastUtils.showShort("残忍拒绝");
                                            giveUpVipDialog.cloaseDialog();
                                        }
                                    });
                                }else {
                                    // No coupon fits the abandoned price: the coupons are sorted
                                    // with OrderSortByUserDtMoneyUtil, and the first one is
                                    // offered with the first package, in list order, priced
                                    // strictly above its threshold.
                                    Collections.sort(user_dtCoupons,new OrderSortByUserDtMoneyUtil());
                                    trigerMoneyt=user_dtCoupons.get(0).getTicketInfos().getTrigerMoney();
                                    trigervalue=user_dtCoupons.get(0).getMoney();
                                    selectTicktId=user_dtCoupons.get(0).getTicketInfos().getTicketId();
                                    for(int i=0;i<vipPrices_list.size();i++){
                                        // This check uses a strict greater-than, unlike the
                                        // greater-or-equal used elsewhere, so a package priced
                                        // exactly at the threshold is not offered.
                                        if(vipPrices_list.get(i).getPriceNow()>trigerMoneyt){
                                            if(giveUpVipDialog!=null){
                                                giveUpVipDialog.cloaseDialog();
                                            }
                                            select_vipPrices=vipPrices_list.get(i);
                                            isOnItem=true;
                                            giveUpVipDialog=new GiveUpVipDialog(MemberVipActivity.this,prerogativeList);
                                            giveUpVipDialog.showDialog(MemberVipActivity.this);
                                            giveUpVipDialog.setDtcoupon_Money(""+user_dtCoupons.get(0).getMoney());
                                            if(!TextUtils.isEmpty(user_dtCoupons.get(0).getTicketInfos().getValidEnd())) {
                                                Date endDate = new SimpleDateFormat("yyyyMMdd HH:mm:ss").parse(user_dtCoupons.get(0).getTicketInfos().getValidEnd());
                                                String receiveTime = new SimpleDateFormat("yyyy-MM-dd").format(endDate);//到期时间
                                                giveUpVipDialog.setDtcoupon_Time(receiveTime+"到期");
                                            }
                                            giveUpVipDialog.setDtcoupon_tickeMoney("满"+((int)user_dtCoupons.get(0).getTicketInfos().getTrigerMoney())+"可用");
                                            // The anonymous listener can only capture an
                                            // effectively final variable, so the loop index is
                                            // copied.
                                            final int finalI = i;
                                            giveUpVipDialog.setbuy_vip(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (!NetworkUtils.isConnected()) {
                                                        ToastUtils.showShort("当前网络不可用~");
                                                        return;
                                                    }
                                                    // Same amount rule as elsewhere, for the package the
                                                    // dialog switched to, which is also highlighted and
                                                    // has its privileges loaded before paying.
                                                    actualMoney=(trigervalue>=vipPrices_list.get(finalI).getPriceNow())?"0.01":(minus(vipPrices_list.get(finalI).getPriceNow(),trigervalue)+"");
                                                    buy_vip_btn.setText("立即支付"+actualMoney+"元");
                                                    meber_number_text.setText("满"+trigerMoneyt+"元减"+trigervalue+"元");
                                                    getPrivileges( vipPrices_list.get(finalI).getGoodsId());
                                                    if(byVipAdapter!=null){byVipAdapter.setisClicks(true,finalI);}
                                                    giveUpVipDialog.cloaseDialog();
                                                    if(wechat_radibtn.isChecked()){Wx_Pay();}else{alpay();}
                                                }
                                            });
                                            giveUpVipDialog.setOnleave_btn(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Declining restores the package that was being paid
                                                    // for and drops the coupon, so the next payment uses
                                                    // the list price.
                                                    select_vipPrices=canclePayVipProces;
                                                    trigervalue=0;
                                                    selectTicktId=null;
                                                    actualMoney=String.valueOf(select_vipPrices.getPriceNow());
                                                    ToastUtils.showShort("残忍拒绝");
                                                    giveUpVipDialog.cloaseDialog();
                                                }
                                            });
                                            // Only the first qualifying package is offered.
                                            break;
                                        }
                                    }
                                }
                            }
                        }else{
                             // A user with no coupons is granted the new-user coupon, which leads
                             // to the offer dialog in insertTicketUser.
                             initTicketUser(userId);//引导领券
                        }
                    }
                                                }catch (Exception e){
                    // Parse errors and any other failure in the retention flow are only printed.
                    e.printStackTrace();
                }
            }
        }else if(requestCode==10088){
            // Returning from the exchange screen may have changed membership or coupons, so both
            // are reloaded.
            initUserDate();
            getTicketListByPkgName();
        }else if(requestCode==10099){//返回
            // Coupon picker result: back=true means no coupon, with resultStr choosing between the
            // no-coupon-available and not-using-coupon labels; both opt out and show the list
            // price.
            if(data!=null){
                boolean isback=data.getBooleanExtra("back",false);
                if(isback){
                    boolean resultStr=data.getBooleanExtra("resultStr",false);
                    if(resultStr){
                        meber_number_text.setText("当前暂无可用优惠劵");
                    }else{
                        meber_number_text.setText("不使用优惠券");
                    }
                    trigervalue=0;
                    selectTicktId=null;
                    isUseMember=true;
                    buy_vip_btn.setText("立即支付"+select_vipPrices.getPriceNow()+"元");
                }else{
                    // An exchanged coupon moves the selection to the recommended package, as
                    // comparisonMeber(false) does, but with values from the intent. Other coupons
                    // are applied to the current package only if its price meets the threshold.
                    boolean isBackForExChange=data.getBooleanExtra("isBackForExChange",false);
                    trigerMoneyt=data.getDoubleExtra("TrigerMoney",0);
                    if(isBackForExChange){
                        if(sub_vipPrices_list!=null){
                            sub_vipPrices_list.clear();
                        }
                        if(vipPrices_list!=null&&vipPrices_list.size()>0){
                            for(int i=0;i<vipPrices_list.size();i++){
                                if((vipPrices_list.get(i).getPriceNow())>=trigerMoneyt){
                                    sub_vipPrices_list.add(vipPrices_list.get(i));
                                }
                            }
                            if(sub_vipPrices_list!=null&&sub_vipPrices_list.size()>0){
                                Collections.sort(sub_vipPrices_list,new OrderSortUtil());
                                getPrivileges( sub_vipPrices_list.get(0).getGoodsId());
                                for(int i=0;i<vipPrices_list.size();i++){
                                    if(vipPrices_list.get(i).getGoodsId().equals(sub_vipPrices_list.get(0).getGoodsId())){
                                        if(byVipAdapter!=null){byVipAdapter.setisClicks(true,i);}
                                        break;
                                    }
                                }
                                select_vipPrices=sub_vipPrices_list.get(0);
                                isOnItem=true;
                                trigervalue=data.getDoubleExtra("TicketValue",0);
                                selectTicktId=data.getStringExtra("TicketId");
                                actualMoney=(trigervalue>=sub_vipPrices_list.get(0).getPriceNow())?"0.01":""+minus(sub_vipPrices_list.get(0).getPriceNow(),trigervalue);
                                buy_vip_btn.setText("立即支付"+actualMoney+"元");
                                meber_number_text.setText("满"+trigerMoneyt+"元减"+trigervalue+"元");
                                // Set before reloading coupons so that the reload keeps this
                                // coupon instead of running the automatic comparison.
                                isComparisonMeber=true;
                                getTicketListByPkgName();
                            }
                        }


                    }else{
                        isComparisonMeber=false;
                        isUseMember=false;
                        // For example, package 19.9 with a returned threshold of 10 and value 5
                        // shows 14.9; a threshold of 30 shows the not-usable label and leaves the
                        // previous coupon fields as they were.
                        if(select_vipPrices.getPriceNow()>=trigerMoneyt){
                            //对应用户的券
                            selectTicktId=data.getStringExtra("TicketId");//所有优惠券中的其中之一
                            trigervalue=data.getDoubleExtra("TicketValue",0);
                            meber_number_text.setText("满"+trigerMoneyt+"减"+trigervalue+"元");
                            actualMoney=(trigervalue>=select_vipPrices.getPriceNow())?"0.01":""+minus(select_vipPrices.getPriceNow(),trigervalue);
                            buy_vip_btn.setText("立即支付"+actualMoney+"元");
                        }else{
                            meber_number_text.setText("当前优惠券不可用");
                        }

                    }
                }
            }
        }else if(requestCode==10100){
            // Clears the filtered list first, because both branches below may refill it.
            if(sub_vipPrices_list!=null){
                sub_vipPrices_list.clear();
            }
            if(data!=null){
                boolean isback=data.getBooleanExtra("back",false);
                // back=true opts out of coupons and shows the list price of the current package.
                if(isback){
                    meber_number_text.setText("不使用优惠券");
                    trigervalue=0;
                    selectTicktId=null;
                    isUseMember=true;
                    buy_vip_btn.setText("立即支付"+select_vipPrices.getPriceNow()+"元");
                }else{
                    boolean isBackForExChange=data.getBooleanExtra("isBackForExChange",false);
                    trigerMoneyt=data.getDoubleExtra("TrigerMoney",0);
                    if(isBackForExChange){
                        if(sub_vipPrices_list!=null){
                            sub_vipPrices_list.clear();
                        }
                        if(vipPrices_list!=null&&vipPrices_list.size()>0){
                            for(int i=0;i<vipPrices_list.size();i++){
                                if((vipPrices_list.get(i).getPriceNow())>=trigerMoneyt){
                                    sub_vipPrices_list.add(vipPrices_list.get(i));
                                }
                            }
                            if(sub_vipPrices_list!=null&&sub_vipPrices_list.size()>0){
                                Collections.sort(sub_vipPrices_list,new OrderSortUtil());
                                getPrivileges( sub_vipPrices_list.get(0).getGoodsId());
                                for(int i=0;i<vipPrices_list.size();i++){
                                    if(vipPrices_list.get(i).getGoodsId().equals(sub_vipPrices_list.get(0).getGoodsId())){
                                        if(byVipAdapter!=null){byVipAdapter.setisClicks(true,i);}
                                        break;
                                    }
                                }
                                select_vipPrices=sub_vipPrices_list.get(0);
                                isOnItem=true;
                                trigervalue=data.getDoubleExtra("TicketValue",0);
                                selectTicktId=data.getStringExtra("TicketId");
                                actualMoney=(trigervalue>=sub_vipPrices_list.get(0).getPriceNow())?"0.01":""+minus(sub_vipPrices_list.get(0).getPriceNow(),trigervalue);
                                buy_vip_btn.setText("立即支付"+actualMoney+"元");
                                meber_number_text.setText("满"+trigerMoneyt+"元减"+trigervalue+"元");
                                isComparisonMeber=true;
                                getTicketListByPkgName();
                            }
                        }


                    }else{
                        // Unlike 10099, a non-exchange coupon here also switches to the
                        // recommended qualifying package, or to the first package without a coupon
                        // when none qualifies.
                        isComparisonMeber=false;
                        isUseMember=false;
                        trigerMoneyt=data.getDoubleExtra("TrigerMoney",0);
                        if(vipPrices_list!=null&&vipPrices_list.size()>0){
                            for(int i=0;i<vipPrices_list.size();i++){
                                if((vipPrices_list.get(i).getPriceNow())>=trigerMoneyt){
                                    sub_vipPrices_list.add(vipPrices_list.get(i));
                                }
                            }
                            if(sub_vipPrices_list!=null&&sub_vipPrices_list.size()>0){
                                Collections.sort(sub_vipPrices_list,new OrderSortUtil());
                                getPrivileges( sub_vipPrices_list.get(0).getGoodsId());
                                for(int i=0;i<vipPrices_list.size();i++){
                                    if(vipPrices_list.get(i).getGoodsId().equals(sub_vipPrices_list.get(0).getGoodsId())){
                                        if(byVipAdapter!=null){byVipAdapter.setisClicks(true,i);}
                                        break;
                                    }
                                }
                                select_vipPrices=sub_vipPrices_list.get(0);
                                isOnItem=true;
                                trigervalue=data.getDoubleExtra("TicketValue",0);
                                Log.d("aa","========trigervalue======"+trigervalue);
                                selectTicktId=data.getStringExtra("TicketId");
                                actualMoney=(trigervalue>=sub_vipPrices_list.get(0).getPriceNow())?"0.01":""+minus(sub_vipPrices_list.get(0).getPriceNow(),trigervalue);
                                buy_vip_btn.setText("立即支付"+actualMoney+"元");
                                meber_number_text.setText("满"+trigerMoneyt+"元减"+trigervalue+"元");
                            }else{
                                //直接获取原价
                                getPrivileges(vipPrices_list.get(0).getGoodsId());
                                // As in comparisonMeber(false), select_vipPrices is not changed in
                                // this branch even though the first card is highlighted.
                                if(byVipAdapter!=null){byVipAdapter.setisClicks(true,0);}
                                meber_number_text.setText("不使用优惠券");
                                trigervalue=0;
                                selectTicktId=null;
                                isUseMember=true;
                                buy_vip_btn.setText("立即支付"+select_vipPrices.getPriceNow()+"元");
                            }

                        }

                    }
                }
            }
        }
    }

    /**
     * Rebuilds the header and the membership sections from stored flags, in separate branches for
     * anonymous and logged-in users, then asks the server for fresh user info with the pay-success
     * flag false.
     */
    public void initUserDate(){

        //如果未登录
        if(!SharedPUtils.getUserSuccess(this)){
            // Anonymous users get a random display name, generated once and stored so that it
            // stays the same on later visits.
            if(!TextUtils.isEmpty(SharedPUtils.getAppsetAnonyMityName(this))){
                user_name.setText(SharedPUtils.getAppsetAnonyMityName(this));
            }else{
                String tempName= "用户"+AppUtilsDevices.getRandom();
                SharedPUtils.setAppsetAnonyMityName(this,tempName);
                user_name.setText(tempName);
            }
            // Packages are requested for anonymous users before the VIP branch; the regular-VIP
            // branch below requests them again.
            getSelectVip();

            // Lifetime members see lifetime privileges with the package list and pay bar hidden.
            // Regular members keep the pay bar, and their stored expiry is rechecked here.
            if(SharedPUtils.getIsVip(MemberVipActivity.this)){//判断VIP是终身VIP，还是普通VIP
                userIsVip=true;
                if(SharedPUtils.getIsVipLife(MemberVipActivity.this)){//终身VIP会员
                    getVipPermendeatil();

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recycler_prerogativeview_menu.getLayoutParams();//重新调整框架布局的高度
                    params.setMargins(0, 0, 0,0);
                    recycler_prerogativeview_menu.setLayoutParams(params);

                    user_name.setText("您已经是终身会员");
                    vip_time.setText("");
                    userIsVip=true;
                    vipdate_list_menu.setVisibility(View.GONE);
                    zsvip_title_menu.setVisibility(View.VISIBLE);
                    bottom_pay_menu.setVisibility(View.GONE);
                    view_isvgone.setVisibility(View.GONE);
                    zsvip_bottom_menu.setVisibility(View.VISIBLE);
                }else{
                    getSelectVip();
                    //普通VIP会员 ，重新恢复补充商品套餐
                    zsvip_bottom_menu.setVisibility(View.GONE);
                    bottom_pay_menu.setVisibility(View.VISIBLE);
                    vipdate_list_menu.setVisibility(View.VISIBLE);
                    zsvip_title_menu.setVisibility(View.GONE);
                    view_isvgone.setVisibility(View.VISIBLE);

                    // A stored expiry that DateTimeSP reports as past clears the VIP flag
                    // immediately, without waiting for the server.
                    String vipExpire = SharedPUtils.getVipExpire(MemberVipActivity.this);
                    if(!TextUtils.isEmpty(vipExpire)){//先比较过期时间
                        if(AppUtilsDevices.DateTimeSP(vipExpire)){//提示当前用户VIP已经过期
                            userIsVip=false;
                            SharedPUtils.setIsVip(MemberVipActivity.this,false);
                            vip_time.setText("您的会员已在"+ AppUtilsDevices.Date2ms(vipExpire)+"过期");
                        }else{
                            userIsVip=true;
                            vip_time.setText("到期时间: "+ AppUtilsDevices.Date2ms(vipExpire));
                        }
                    }
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recycler_prerogativeview_menu.getLayoutParams();//重新调整框架布局的高度
                    params.setMargins(0, 0, 0, DisplayUtil.dip2px(MemberVipActivity.this,220));
                    recycler_prerogativeview_menu.setLayoutParams(params);
                    if(!TextUtils.isEmpty(SharedPUtils.getVipName(MemberVipActivity.this))){
                        user_name.setText(SharedPUtils.getVipName(MemberVipActivity.this));
                    }
                }
            }else{

                vip_time.setText("查看会员特权");
                //显示SDK头像
                RequestOptions options = new RequestOptions().circleCrop();
                Glide.with(MemberVipActivity.this)
                        .load(R.mipmap.user_nologin_icon)
                        .apply(options)
                        .into(user_img);
                user_img.setVisibility(View.VISIBLE);

                zsvip_bottom_menu.setVisibility(View.GONE);
                bottom_pay_menu.setVisibility(View.VISIBLE);
                vipdate_list_menu.setVisibility(View.VISIBLE);
                zsvip_title_menu.setVisibility(View.GONE);
                view_isvgone.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recycler_prerogativeview_menu.getLayoutParams();//重新调整框架布局的高度
                params.setMargins(0, 0, 0, DisplayUtil.dip2px(MemberVipActivity.this,220));
                recycler_prerogativeview_menu.setLayoutParams(params);
            }
            // Reloads the anonymous token and id from preferences; empty values leave the current
            // fields as they are.
            if(!TextUtils.isEmpty(SharedPUtils.getString(this,"userOfflinetoken"))){
                userToken=SharedPUtils.getString(this,"userOfflinetoken");
            }
            if(!TextUtils.isEmpty(SharedPUtils.getString(this,"userMemberId"))){
                userId=SharedPUtils.getString(this,"userMemberId");
            }
            // Runs with the pay-success flag false, so the response does not call initUserDate
            // again.
            getUserinfo(userToken,false);//获取会员信息
        }else{
        // Logged-in branch: the stored user provides the avatar, token and id for the requests
        // below.
        mUser = SharedPUtils.getUserLogin(this);
        toolbar_title.setText("会员中心");
        if(mUser!=null){
            RequestOptions options = new RequestOptions().circleCrop();
            Glide.with(MemberVipActivity.this)
                    .load(mUser.getHeadimgurl())
                    .apply(options)
                    .into(user_img);
            user_img.setVisibility(View.VISIBLE);
            userToken=mUser.getToken();//获取用户令牌
            userId=mUser.getUserid();
        }
        // Same lifetime, regular and non-VIP layouts as the anonymous branch, driven by the same
        // stored flags.
        if(SharedPUtils.getIsVip(MemberVipActivity.this)){//判断VIP是终身VIP，还是普通VIP
            userIsVip=true;
            if(SharedPUtils.getIsVipLife(MemberVipActivity.this)){//终身VIP会员
                getVipPermendeatil();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recycler_prerogativeview_menu.getLayoutParams();//重新调整框架布局的高度
                params.setMargins(0, 0, 0,0);
                recycler_prerogativeview_menu.setLayoutParams(params);
                user_name.setText("您已经是终身会员");
                vip_time.setText("");
                userIsVip=true;
                vipdate_list_menu.setVisibility(View.GONE);
                zsvip_title_menu.setVisibility(View.VISIBLE);
                bottom_pay_menu.setVisibility(View.GONE);
                view_isvgone.setVisibility(View.GONE);
                zsvip_bottom_menu.setVisibility(View.VISIBLE);
            }else{
                getSelectVip();
                //普通VIP会员 ，重新恢复补充商品套餐
                zsvip_bottom_menu.setVisibility(View.GONE);
                bottom_pay_menu.setVisibility(View.VISIBLE);
                vipdate_list_menu.setVisibility(View.VISIBLE);
                zsvip_title_menu.setVisibility(View.GONE);
                view_isvgone.setVisibility(View.VISIBLE);
                String vipExpire=SharedPUtils.getVipExpire(MemberVipActivity.this);
                if(!TextUtils.isEmpty(vipExpire)){//先比较过期时间
                    if(AppUtilsDevices.DateTimeSP(vipExpire)){//提示当前用户VIP已经过期
                        SharedPUtils.setIsVip(MemberVipActivity.this,false);
                        userIsVip=false;
                        vip_time.setText("您的会员已在"+ AppUtilsDevices.Date2ms(vipExpire)+"过期");
                    }else{
                        userIsVip=true;
                        vip_time.setText("到期时间: "+ AppUtilsDevices.Date2ms(vipExpire));
                    }
                }
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recycler_prerogativeview_menu.getLayoutParams();//重新调整框架布局的高度
                params.setMargins(0, 0, 0, DisplayUtil.dip2px(MemberVipActivity.this,220));
                recycler_prerogativeview_menu.setLayoutParams(params);
                if(!TextUtils.isEmpty(SharedPUtils.getVipName(MemberVipActivity.this))){
                    user_name.setText(SharedPUtils.getVipName(MemberVipActivity.this));
                }
            }
        }else{
            // For a non-VIP user, a stored expiry means membership has lapsed; without one, the
            // nickname, or the mobile number when the nickname is empty, is shown.
            userIsVip=false;
            getSelectVip();
            zsvip_bottom_menu.setVisibility(View.GONE);
            bottom_pay_menu.setVisibility(View.VISIBLE);
            vipdate_list_menu.setVisibility(View.VISIBLE);
            zsvip_title_menu.setVisibility(View.GONE);
            view_isvgone.setVisibility(View.VISIBLE);
            String vipExpire=SharedPUtils.getVipExpire(MemberVipActivity.this);
            if(!TextUtils.isEmpty(vipExpire)){
                vip_time.setText("您的会员已在"+ AppUtilsDevices.Date2ms(vipExpire)+"过期");
            }else{
                vip_time.setText("基础版本");
                if(mUser!=null&&!TextUtils.isEmpty(mUser.getNickname())){
                    user_name.setText(mUser.getNickname());
                }else if(mUser!=null){
                    user_name.setText(mUser.getMobile());
                }
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recycler_prerogativeview_menu.getLayoutParams();//重新调整框架布局的高度
            params.setMargins(0, 0, 0, DisplayUtil.dip2px(MemberVipActivity.this,220));
            recycler_prerogativeview_menu.setLayoutParams(params);
            bottom_pay_menu.setVisibility(View.VISIBLE);
        }
        // Server verification needs the stored user's token, so it is skipped when no user could
        // be loaded.
        if(mUser!=null){getUserinfo(mUser.getToken(),false);}//获取会员信息
        }
    }

    public void paySuccess(String name_cls) {//会员支付成功回调
        Log.i("snmitest","paySuccess-");
        // The video-membership dialog is shown only when the running package name is one of these
        // two.
        if( this.getPackageName().equals("com.jalbedor.hourworkrecord") || this.getPackageName().equals("com.example.a14409.overtimerecord")  ){
           GetVideoVipDialog getVideoVipDialog = new GetVideoVipDialog( this);
           getVideoVipDialog.showDialog( this);
        }
    }


    @Override
    public void onBackPressed() {
        finish();
    }
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if(!userIsVip){
                if(SharedPUtils.getIsVip(MemberVipActivity.this)){//当前用户已是会员
                    initUserDate();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Requests this app's new-user coupon for the user and, on code 200 with a detail object,
     * keeps it in showDtCoupon and registers it for the user.
     */
    public void initTicketUser(String userId) {

        HashMap hashMap=new HashMap();
        hashMap.put("pkgName",AppUtils.getAppPackageName());
        hashMap.put("userid",userId);
        OkHttpUtils.get().url(Conts.INITUSERTICKET).params(hashMap).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }
            @Override
            public void onResponse(String response, int id) {
                if(!TextUtils.isEmpty(response)){
                    DtInitCouponBean dtInitCouponBean= GsonUtils.fromJson(response,DtInitCouponBean.class);
                    if(dtInitCouponBean!=null&&dtInitCouponBean.getCode()==200&&dtInitCouponBean.getDetail()!=null){
                        showDtCoupon=dtInitCouponBean.getDetail();//保存新用户优惠券的信息
                        if(showDtCoupon!=null){
                            // The coupon's own value is passed as the amount to record.
                            insertTicketUser(userId,showDtCoupon.getTicketId(),showDtCoupon.getTicketValue());
                        }
                    }
                }
            }
        });
    }

    /**
     * userid	用户id
     * ticketId	优惠券id
     * isused	是否使用过
     * money	使用的金额
     ***/
    public void insertTicketUser(String userId,String ticketId,double money) {
        // Records the coupon for the user as unused; on code 200 it reloads the user's coupons,
        // reports the grant and shows a dialog with the amount, threshold and end date.
        HashMap hashMap=new HashMap();
        hashMap.put("userid",userId);
        hashMap.put("ticketId",ticketId);
        // "0" marks the ticket as not yet used.
        hashMap.put("isused","0");
        hashMap.put("money",money+"");
        OkHttpUtils.get().url(Conts.INSERTUSERTICKET).params(hashMap).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }
            @Override
            public void onResponse(String response, int id) {
               try{
                   if(!TextUtils.isEmpty(response)){
                       DtInitCouponBean dtInitCouponBean= GsonUtils.fromJson(response,DtInitCouponBean.class);
                       // Any earlier offer dialog is closed before a new one is built, so only one
                       // is shown.
                       if(dtInitCouponBean!=null&&dtInitCouponBean.getCode()==200){
                           GetTicketListByUserId();


                           ApiReportedUtils.SuccessDtcopuonUrl(String.valueOf(showDtCoupon.getTrigerMoney()),String.valueOf(showDtCoupon.getTicketValue()),showDtCoupon.getValidEnd(),"领取","领取优惠券");
                           if(disCountMberOpenDialog!=null){
                               disCountMberOpenDialog.cloaseDialog();
                           }
                           disCountMberOpenDialog=new DisCountMberOpenDialog(MemberVipActivity.this);
                           disCountMberOpenDialog.showDialog(MemberVipActivity.this);
                           disCountMberOpenDialog.setDisMebrMoney(""+showDtCoupon.getTicketValue());
                           disCountMberOpenDialog.setTitileSloganText("满"+showDtCoupon.getTrigerMoney()+"元可用");
                           if(!TextUtils.isEmpty(showDtCoupon.getValidEnd())) {
                               // Converts the end time from yyyyMMdd HH:mm:ss to yyyy-MM-dd; a
                               // string in any other form throws into the catch below.
                               Date endDate= new SimpleDateFormat("yyyyMMdd HH:mm:ss").parse(showDtCoupon.getValidEnd());
                               String receiveTime=new SimpleDateFormat("yyyy-MM-dd").format(endDate);//到期时间
                               disCountMberOpenDialog.setTitileSloganBottomText("有效期至: "+receiveTime);
                           }
                            // Using the coupon right away runs comparisonMeber(false), which
                            // selects the cheapest qualifying package as ordered by OrderSortUtil.
                            disCountMberOpenDialog.setImmediateuse_btn(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        disCountMberOpenDialog.cloaseDialog();
                                      comparisonMeber(false);  //立即使用，然后比较
                                    }
                                });
                            }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }


            }
        });

    }
}
