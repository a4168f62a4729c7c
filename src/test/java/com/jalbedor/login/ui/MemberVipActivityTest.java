/*
 * Tests MemberVipActivity under Robolectric against the stub backend by driving it the way a user
 * would and then checking both the screen texts and the order the backend recorded. Each test may
 * first edit the catalogue through cat() or register a device user holding tickets with
 * anonymousUser, and only then calls start, so the activity's load sees those edits. Tests then
 * tap packages, click buttons and hand activity results back by hand from H5PayActivity,
 * DtCouponActivity and ExChangeMemberActivity instances they build themselves. assertOrder checks
 * the backend's last order. resetPay clears the static pay flags that tests set, so they cannot
 * leak into later tests.
 */
package com.jalbedor.login.ui;

import static com.jalbedor.stub.BackendServer.lastTradeNo;
import static com.jalbedor.stub.BackendServer.order;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalbedor.BackendTest;
import com.jalbedor.lib.R;
import com.jalbedor.login.ui.activity.DtCouponActivity;
import com.jalbedor.login.ui.activity.ExChangeMemberActivity;
import com.jalbedor.login.ui.activity.H5PayActivity;
import com.jalbedor.login.ui.common.Conts;
import com.jalbedor.login.ui.utils.SharedPUtils;
import com.jalbedor.login.ui.view.AdvisoryKfDialog;
import com.jalbedor.login.ui.view.DisCountMberOpenDialog;
import com.jalbedor.login.ui.view.GiveUpVipDialog;
import com.jalbedor.stub.BackendServer;
import com.weilu.pay.api.RxAliPay;
import com.weilu.pay.api.RxWxPay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MemberVipActivityTest extends BackendTest {

    /**
     * Robolectric's application, shared by the SharedPUtils calls, the package manager shadow and
     * the system-service shadows below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Fixes the Android id to the same deviceId that anonymousUser registers, so tickets
        // inserted for that user belong to the device the activity runs as.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "t5-device");
    }

    @After
    public void resetPay() {
        RxAliPay.setPaidForTest(false);
        RxWxPay.setPaidForTest(false);
        Conts.isH5AliPay = false;
        Conts.isH5WxPay = false;
    }

    @Test
    public void showsTheStoredUserState() {
        SharedPUtils.setAppsetAnonyMityName(app, "用户123456");
        assertEquals("用户123456", text(start(null), R.id.user_goodsName));
        // Clearing the preferences file removes the stored name, so the activity must invent one.
        // The next check requires 用户 followed by six digits, and requires that this name was
        // written back to SharedPUtils.
        app.getSharedPreferences("jalbedor_login_sdk", 0).edit().clear().commit();
        String name = text(start(null), R.id.user_goodsName);
        assertTrue(name.matches("用户\\d{6}") && name.equals(SharedPUtils.getAppsetAnonyMityName(app)));

        SharedPUtils.setUserSuccess(app, true);
        SharedPUtils.setUserLogin(app, "小明", "t", "", "男", "U1", "13800000000");
        assertEquals(asList("小明", "基础版本"), texts(start(null), R.id.user_goodsName, R.id.vip_time));
        // With an empty nickname, the stored phone number is shown in its place.
        SharedPUtils.setUserLogin(app, "", "t", "", "男", "U1", "13800000000");
        assertEquals("13800000000", text(start(null), R.id.user_goodsName));

        SharedPUtils.setIsVip(app, true);
        SharedPUtils.setVipName(app, "您已经是年度VIP会员");
        SharedPUtils.setVipExpire(app, "2099-01-02 00:00:00");
        // Only the date part of the stored expiry is shown: 2099-01-02 00:00:00 becomes 到期时间:
        // 2099-01-02.
        assertEquals(asList("您已经是年度VIP会员", "到期时间: 2099-01-02"), texts(start(null), R.id.user_goodsName, R.id.vip_time));
        // An expiry in the past switches vip_time to the expired message, which still carries that
        // date.
        SharedPUtils.setVipExpire(app, "2020-01-02 00:00:00");
        assertEquals("您的会员已在2020-01-02过期", text(start(null), R.id.vip_time));

        SharedPUtils.setIsVip(app, true);
        // The lifetime flag wins over the yearly VIP name stored above, and it also swaps the
        // layout and the privilege list.
        SharedPUtils.setIsVipLife(app, true);
        MemberVipActivity a = start(null);
        assertEquals("您已经是终身会员", text(a, R.id.user_goodsName));
        assertLifetimeLayout(a);
        assertEquals(asList("永久去除广告", "永久解锁全部功能", "云端备份", "终身会员专属标识"), privileges(a));
    }

    @Test
    public void packagesListOrCardAndTappingOneLoadsItsPrivileges() {
        MemberVipActivity a = start(null);
        // The default catalogue holds four packages. Positions 0 to 3 are ordered as G-MONTH,
        // G-QUARTER, G-YEAR and G-LIFE in the tests below.
        assertEquals(4, ((RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(asList("去除全部广告", "解锁全部功能"), privileges(a));
        tap(a, 2);
        assertEquals("立即支付98.0元", text(a, R.id.buy_vip_btn));
        // The privileges for a tapped package arrive asynchronously, so the label check can be
        // immediate but this one has to wait.
        waitFor("privileges", () -> privileges(a).equals(asList("去除全部广告", "解锁全部功能", "云端备份", "专属会员标识")));

        JsonArray packages = cat().getAsJsonArray("Packages");
        // Removing from the highest index down keeps the earlier indices valid, which leaves only
        // the month package.
        packages.remove(3);
        packages.remove(2);
        packages.remove(1);
        MemberVipActivity b = start(null);
        assertEquals(View.VISIBLE, b.findViewById(R.id.month_vip_menu).getVisibility());
        assertEquals(View.GONE, b.findViewById(R.id.recycler_view).getVisibility());
        // With a single package, the card shows the current price 18.0 and the original price
        // 30.0, and the original is struck through.
        assertEquals(asList("18.0", "30.0"), texts(b, R.id.vip_money_number, R.id.text_line_1));
        assertTrue((((TextView) b.findViewById(R.id.text_line_1)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
    }

    @Test
    public void alipayCreatesAnOrderThatStaysUnpaid() {
        MemberVipActivity a = start(null);
        click(a, R.id.buy_vip_btn);
        // The AliPay test flag is false after resetPay, so the pay call answers with the
        // unfinished toast. The backend still holds the order at full price with no coupon.
        waitFor("pay answer", () -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        assertOrder("G-MONTH", "18.0", "");
        settle();
        assertFalse(SharedPUtils.getIsVip(app));
    }

    @Test
    public void aPaidLifetimeOrderMakesTheUserALifetimeVip() {
        // Must be set before the click: the pay call reads it when the order comes back.
        RxAliPay.setPaidForTest(true);
        MemberVipActivity a = start(null);
        tap(a, 3);
        click(a, R.id.buy_vip_btn);
        // Marks the order paid before the activity's follow-up query can run on the main looper,
        // so the query finds it paid.
        payWhenOrdered();
        waitFor("lifetime VIP", () -> SharedPUtils.getIsVipLife(app) && text(a, R.id.user_goodsName).startsWith("您已经是终身"));
        assertOrder("G-LIFE", "168.0", "");
        assertLifetimeLayout(a);
    }

    @Test
    public void wechatPaysOnlyWithAnAppIdAndWechatInstalled() {
        // With no WeChat app id in the intent, the WeChat option stays hidden.
        assertEquals(View.GONE, start(null).findViewById(R.id.wechat_menu).getVisibility());
        MemberVipActivity a = start("wx-app");
        click(a, R.id.wechat_menu);
        click(a, R.id.buy_vip_btn);
        // An app id alone is not enough: without the com.tencent.mm package installed, the buy
        // shows this toast instead of ordering.
        assertEquals("检查到您手机没有安装微信客户端，请安装后使用该功能", ShadowToast.getTextOfLatestToast());
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        shadowOf(app.getPackageManager()).installPackage(wechat);
        RxWxPay.setPaidForTest(true);
        click(a, R.id.buy_vip_btn);
        payWhenOrdered();
        waitFor("VIP", () -> text(a, R.id.user_goodsName).equals("您已经是月度VIP会员"));
        assertEquals("wx", order(lastTradeNo()).get("payType"));
    }

    @Test
    public void buyButtonGuards() {
        // Setting IsLogin in the catalogue's IsFree object makes buying require a login first.
        cat().getAsJsonObject("IsFree").addProperty("IsLogin", true);
        MemberVipActivity a = start("wx-app");
        click(a, R.id.buy_vip_btn);
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("wx-app", login.getStringExtra("user_WxAppid"));
        // Only 100 ms after the previous click, a second tap starts nothing. That is why click
        // advances the clock by a full second.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        a.findViewById(R.id.buy_vip_btn).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());

        // With no active network, buying stops at a custom toast. No activity is started and,
        // after settling, no order exists.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(a, R.id.buy_vip_btn);
        assertTrue(ShadowToast.showedCustomToast("当前网络不可用~", android.R.id.message));
        assertNull(shadowOf(a).getNextStartedActivity());
        settle();
        assertNull(lastTradeNo());
    }

    @Test
    public void givingUpAnH5PaymentOffersTheNewUserCouponToPayWith() {
        Conts.isH5AliPay = true;
        MemberVipActivity a = start(null);
        click(a, R.id.buy_vip_btn);
        Intent pay = started(a);
        // The H5 route opens H5PayActivity carrying the alih5 pay type and the trade number the
        // backend just issued.
        assertEquals(asList(H5PayActivity.class.getName(), "alih5", lastTradeNo()), asList(pay.getComponent().getClassName(),
                pay.getStringExtra("payType"), pay.getStringExtra("orderId")));
        // A cancelled H5 page whose result says unpaid makes the activity offer the new-user
        // coupon dialog.
        shadowOf(a).receiveResult(pay, Activity.RESULT_CANCELED, h5Result(pay, false));
        waitFor("new-user coupon", () -> ShadowDialog.getLatestDialog() instanceof DisCountMberOpenDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(asList("10.0", "满18.0元可用", "有效期至: 2099-12-31"), texts(d.getWindow(),
                R.id.dismebr_money_text, R.id.titile_slogan_text, R.id.titile_slogan_bottom_text));
        d.findViewById(R.id.immediateuse_btn).performClick();
        assertFalse(d.isShowing());
        // Using the coupon takes 10.0 off the 18.0 month price, leaving 8.0, and the coupon line
        // shows its threshold and value.
        assertEquals(asList("立即支付8.0元", "满18.0元减10.0元"), texts(a, R.id.buy_vip_btn, R.id.meber_number_text));
        click(a, R.id.buy_vip_btn);
        pay = started(a);
        assertOrder("G-MONTH", "8.0", "T-NEW10");
        // The second order is marked paid on the backend before the OK result arrives, so the
        // refresh sees a paid order.
        BackendServer.markPaid(lastTradeNo());
        shadowOf(a).receiveResult(pay, Activity.RESULT_OK, h5Result(pay, true));
        waitFor("VIP", () -> text(a, R.id.user_goodsName).equals("您已经是月度VIP会员"));
    }

    @Test
    public void heldCouponsLowerTheAmountAndAGivenUpH5PaymentOffersTheBest() throws Exception {
        // Retunes the catalogue's fourth ticket, which the tests use as T-EX15, to a 10.0
        // threshold and a 30.0 value.
        JsonObject ex15 = cat().getAsJsonArray("Tickets").get(3).getAsJsonObject();
        ex15.addProperty("TrigerMoney", 10);
        ex15.addProperty("TicketValue", 30);
        anonymousUser("T-OLD", "T-50OFF20", "T-EX15");
        Conts.isH5AliPay = true;
        MemberVipActivity a = start(null);
        // The 18.0 month price minus the 30.0 coupon would go below zero, and the label shows the
        // floor of 0.01.
        assertEquals(asList("立即支付0.01元", "满10.0元减30.0元"), texts(a, R.id.buy_vip_btn, R.id.meber_number_text));
        tap(a, 2);
        // For the 98.0 year package, the chosen coupon is T-50OFF20: 98.0 − 20.0 gives 78.0.
        assertEquals(asList("立即支付78.0元", "满50.0元减20.0元"), texts(a, R.id.buy_vip_btn, R.id.meber_number_text));
        click(a, R.id.buy_vip_btn);
        Intent pay = started(a);
        assertOrder("G-YEAR", "78.0", "T-50OFF20");
        // Cancelling this time opens GiveUpVipDialog instead of the new-user dialog, because the
        // user already holds tickets.
        shadowOf(a).receiveResult(pay, Activity.RESULT_CANCELED, new Intent().putExtra("isSuccess", false));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof GiveUpVipDialog && d.isShowing());
        assertEquals(asList("¥30.0", "满10可用", "2099-12-31到期"), texts(d.getWindow(),
                R.id.dtcoupon_money_text, R.id.dtcoupon_tickemoney_text, R.id.dtcoupon_time_text));
        buyInGiveUpDialog(d);
        // Buying from the dialog applies the offered coupon to the year package: 98.0 − 30.0 gives
        // 68.0. The order goes through the aliwap pay type, and the screen switches to that coupon
        // too.
        assertOrder("G-YEAR", "68.0", "T-EX15");
        assertEquals("aliwap", order(lastTradeNo()).get("payType"));
        assertEquals(asList("立即支付68.0元", "满10.0元减30.0元"), texts(a, R.id.buy_vip_btn, R.id.meber_number_text));
    }

    @Test
    public void aGivenUpH5PaymentOffersACouponNoPackageFitsForTheFirstPackageItFits() throws Exception {
        anonymousUser("T-100OFF40");
        Conts.isH5AliPay = true;
        MemberVipActivity a = start(null);
        click(a, R.id.buy_vip_btn);
        Intent pay = started(a);
        // The month order carries no coupon because the held ticket's threshold is 100.
        assertOrder("G-MONTH", "18.0", "");
        shadowOf(a).receiveResult(pay, Activity.RESULT_CANCELED, new Intent().putExtra("isSuccess", false));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("¥40.0", texts(d.getWindow(), R.id.dtcoupon_money_text).get(0));
        buyInGiveUpDialog(d);
        // The dialog's buy moves to the lifetime package, whose 168.0 reaches the threshold, and
        // 168.0 − 40.0 gives 128.0.
        assertOrder("G-LIFE", "128.0", "T-100OFF40");
        assertEquals("aliwap", order(lastTradeNo()).get("payType"));
    }

    @Test
    public void theCouponChoosersResultSetsTheAmount() throws Exception {
        String[] u = anonymousUser("T-50OFF20");
        MemberVipActivity a = start(null);
        tap(a, 2);
        click(a, R.id.dt_coupon_menu);
        Intent choose = shadowOf(a).getNextStartedActivity();
        // The chooser receives the selected package's price together with the user id and token
        // that anonymousUser returned.
        assertEquals(asList(DtCouponActivity.class.getName(), 98.0, u[1], u[0]), asList(choose.getComponent().getClassName(),
                choose.getDoubleExtra("goodsMoney", 0), choose.getStringExtra("userId"), choose.getStringExtra("userToken")));
        DtCouponActivity c = Robolectric.buildActivity(DtCouponActivity.class, choose).setup().get();
        waitFor("coupons", () -> ((RecyclerView) c.findViewById(R.id.coipon_recycler_view)).getAdapter() != null);
        c.onBackPressed();
        // The chooser's back press returns its currently chosen coupon. That result is passed to
        // the centre by hand.
        shadowOf(a).receiveResult(choose, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        assertEquals(asList("立即支付78.0元", "满50.0减20.0元"), texts(a, R.id.buy_vip_btn, R.id.meber_number_text));
        // A result carrying only back clears the coupon: the price returns to the full 98.0, and
        // the next order has an empty remark.
        shadowOf(a).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("back", true));
        assertEquals(asList("立即支付98.0元", "不使用优惠券"), texts(a, R.id.buy_vip_btn, R.id.meber_number_text));
        click(a, R.id.buy_vip_btn);
        waitFor("order", () -> lastTradeNo() != null);
        assertOrder("G-YEAR", "98.0", "");
        // Adding resultStr to back switches the coupon line to the no-coupons text instead.
        shadowOf(a).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("back", true).putExtra("resultStr", true));
        assertEquals("当前暂无可用优惠劵", text(a, R.id.meber_number_text));
    }

    @Test
    public void aCouponExchangedInTheChooserBuysThePackageItMarks() throws Exception {
        anonymousUser();
        MemberVipActivity a = start(null);
        click(a, R.id.dt_coupon_menu);
        Intent choose = shadowOf(a).getNextStartedActivity();
        DtCouponActivity c = Robolectric.buildActivity(DtCouponActivity.class, choose).setup().get();
        // The chooser's exchange entry starts ExChangeMemberActivity. Each result is then handed
        // up one level at a time: from the exchange to the chooser, and from the chooser to the
        // centre.
        c.findViewById(R.id.nonuse_dtcoupon_text).performClick();
        Intent ask = shadowOf(c).getNextStartedActivity();
        ExChangeMemberActivity ex = Robolectric.buildActivity(ExChangeMemberActivity.class, ask).setup().get();
        ((EditText) ex.findViewById(R.id.exchange_code_edit)).setText("TICKET15A");
        ex.findViewById(R.id.exchange_btn).performClick();
        waitFor("the exchange", ex::isFinishing);
        shadowOf(c).receiveResult(ask, Activity.RESULT_OK, shadowOf(ex).getResultIntent());
        shadowOf(a).receiveResult(choose, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        // The exchanged coupon selects the quarter package, and its price drops to 33.0.
        assertEquals("立即支付33.0元", text(a, R.id.buy_vip_btn));
        click(a, R.id.buy_vip_btn);
        waitFor("order", () -> lastTradeNo() != null);
        assertOrder("G-QUARTER", "33.0", "T-EX15");
    }

    @Test
    public void aCouponOffADecimalPriceGivesTheExactAmount() throws Exception {
        // In doubles, 19.9 − 5 gives 14.899999999999999. Both the label and the posted money must
        // nevertheless read 14.9.
        cat().getAsJsonArray("Packages").get(0).getAsJsonObject().addProperty("PriceNow", 19.9);
        cat().getAsJsonArray("Tickets").get(0).getAsJsonObject().addProperty("TicketValue", 5);
        anonymousUser("T-NEW10");
        MemberVipActivity a = start(null);
        assertEquals("立即支付14.9元", text(a, R.id.buy_vip_btn));
        click(a, R.id.buy_vip_btn);
        waitFor("order", () -> lastTradeNo() != null);
        assertOrder("G-MONTH", "14.9", "T-NEW10");
    }

    @Test
    public void aSinglePackageTakesTheNewUserCouponFromItsDialog() {
        JsonArray packages = cat().getAsJsonArray("Packages");
        packages.remove(3);
        packages.remove(2);
        packages.remove(1);
        Conts.isH5AliPay = true;
        MemberVipActivity a = start(null);
        click(a, R.id.buy_vip_btn);
        // Even the single-package card gets the new-user coupon when an H5 payment is given up.
        shadowOf(a).receiveResult(started(a), Activity.RESULT_CANCELED, new Intent().putExtra("isSuccess", false));
        waitFor("new-user coupon", () -> ShadowDialog.getLatestDialog() instanceof DisCountMberOpenDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.immediateuse_btn).performClick();
        assertEquals(asList("立即支付8.0元", "满18.0元减10.0元"), texts(a, R.id.buy_vip_btn, R.id.meber_number_text));
    }

    @Test
    public void aLoginFlagWithoutAStoredUserOpensTheCentreAndKeepsTheExpiry() {
        // The login flag is set while no user is stored.
        SharedPUtils.setUserSuccess(app, true);
        assertEquals("基础版本", text(start(null), R.id.vip_time));
        SharedPUtils.setIsVip(app, true);
        SharedPUtils.setVipExpire(app, "2020-01-02 00:00:00");
        assertEquals("您的会员已在2020-01-02过期", text(start(null), R.id.vip_time));
        // Showing an expired expiry also clears the stored VIP flag.
        assertFalse(SharedPUtils.getIsVip(app));
    }

    @Test
    public void feedbackIconShowsTheCustomerServiceNumber() {
        MemberVipActivity a = start(null);
        click(a, R.id.privacy_img);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof AdvisoryKfDialog && d.isShowing());
        // The dialog shows the kfNumber extra that start passes in.
        assertEquals(asList("客服电话: 400-100-2000"), texts(d.getWindow(), R.id.kf_number_text));
    }

    @Test
    public void exchangeLinkRedeemsAVipCodeAndTheCentreRefreshes() {
        MemberVipActivity a = start(null);
        click(a, R.id.ex_members_text);
        Intent ex = shadowOf(a).getNextStartedActivity();
        // The exchange screen is opened for the 会员 type and receives the device token stored under
        // userOfflinetoken.
        assertEquals(asList("会员", SharedPUtils.getString(app, "userOfflinetoken")),
                asList(ex.getStringExtra("type"), ex.getStringExtra("userToken")));
        ExChangeMemberActivity e = Robolectric.buildActivity(ExChangeMemberActivity.class, ex).setup().get();
        ((EditText) e.findViewById(R.id.exchange_code_edit)).setText("VIP30DAYS01");
        e.findViewById(R.id.exchange_btn).performClick();
        waitFor("exchange", e::isFinishing);
        shadowOf(a).receiveResult(ex, Activity.RESULT_OK, shadowOf(e).getResultIntent());
        // The name updates as soon as the result arrives, while the expiry line only changes once
        // the backend's answer comes back.
        assertEquals("您已经是月度VIP会员", text(a, R.id.user_goodsName));
        waitFor("backend's expiry", () -> text(a, R.id.vip_time).endsWith("到期,购买后有效期将顺延"));
    }

    /**
     * Every extra a host would pass is supplied. wxAppid may be null, which leaves WeChat
     * unconfigured.
     */
    private MemberVipActivity start(String wxAppid) {
        Intent intent = new Intent(app, MemberVipActivity.class).putExtra("channel", "test")
                .putExtra("user_WxAppid", wxAppid).putExtra("AuthSDKInfoStr", "auth")
                .putExtra("kfNumber", "400-100-2000").putExtra("clsName", "com.host.Main")
                .putExtra("msgClsName", "com.host.Msg").putExtra("showVideoAd", false);
        MemberVipActivity a = Robolectric.buildActivity(MemberVipActivity.class, intent).setup().get();
        // Loading counts as done once the privilege list has an adapter and either a login is
        // stored or the coupon line has text.
        waitFor("centre", () -> ((RecyclerView) a.findViewById(R.id.recycler_prerogativeview)).getAdapter() != null
                && (SharedPUtils.getUserSuccess(app) || !text(a, R.id.meber_number_text).isEmpty()));
        settle();
        return a;
    }

    /**
     * Registers the device with the backend directly and inserts each given ticket as unused.
     * Returns the token and the user id, in that order.
     */
    private String[] anonymousUser(String... tickets) throws Exception {
        JsonObject u = postForm(Conts.USERDEVICEREGIST, "deviceId", "t5-device", "pkgname", app.getPackageName());
        String[] user = {u.get("Token").getAsString(), u.get("Userid").getAsString()};
        for (String t : tickets) {
            postForm(Conts.INSERTUSERTICKET, "userid", user[1], "ticketId", t, "isused", "0");
        }
        return user;
    }

    private void assertOrder(String goodsId, String money, String remark) {
        Map<String, String> o = order(lastTradeNo());
        // Compares the backend's last order with the expected goods, money and remark, and
        // requires it to carry the stored device token.
        assertEquals(asList(goodsId, money, remark, SharedPUtils.getString(app, "userOfflinetoken")),
                asList(o.get("goodsId"), o.get("money"), o.get("remark"), o.get("token")));
    }

    private static JsonObject cat() {
        // The catalogue's default object is edited in place, so its changes show in the backend's
        // later answers.
        return BackendServer.catalogue().getAsJsonObject("default");
    }

    private static void assertLifetimeLayout(Activity a) {
        // In the lifetime layout the lifetime title is shown and the bottom pay bar is hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.zsvip_title_menu).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.bottom_pay_menu).getVisibility());
    }

    /** Marks the order paid once the backend has it, before the paused main looper lets the app ask. */
    private static void payWhenOrdered() {
        // Spins on wall time with Thread.yield for up to ten seconds. If no order appears,
        // markPaid gets null and the assertion fails.
        long end = System.currentTimeMillis() + 10_000;
        while (lastTradeNo() == null && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        assertTrue(BackendServer.markPaid(lastTradeNo()));
    }

    /** The dialog's buy orders through the pay the user chose; waits for the backend to hold that new order. */
    private static void buyInGiveUpDialog(Dialog d) {
        // Precondition: an order already exists. A null here would throw before the dialog is
        // clicked.
        String before = lastTradeNo();
        d.findViewById(R.id.giveup_buy_vip_btn).performClick();
        waitFor("the dialog's order", () -> !before.equals(lastTradeNo()));
    }

    private static Intent started(Activity a) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so the first non-null one is kept
        // in the array slot that the lambda can assign.
        waitFor("started activity", () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    private static Intent h5Result(Intent pay, boolean paid) {
        // Runs the real pay page and checks that its WebView loaded the payUri extra.
        H5PayActivity h = Robolectric.buildActivity(H5PayActivity.class, pay).setup().get();
        assertEquals(pay.getStringExtra("payUri"), shadowOf((WebView) h.findViewById(R.id.pay_webview)).getLastLoadedUrl());
        h.onBackPressed();
        waitFor("pay page result", h::isFinishing);
        Intent result = shadowOf(h).getResultIntent();
        // The default is the opposite of the expected value, so a result without isSuccess fails
        // the check.
        assertEquals(paid, result.getBooleanExtra("isSuccess", !paid));
        return result;
    }

    private static void click(Activity a, int id) {
        // The one-second advance keeps consecutive clicks clear of the repeat-click guard that
        // buyButtonGuards shows.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        a.findViewById(id).performClick();
    }

    private static void tap(Activity a, int pos) {
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // Scrolling and then idling the main looper lays out the row, so the holder lookup finds
        // it.
        list.scrollToPosition(pos);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    private static List<String> privileges(Activity a) {
        // Reads only the rows currently attached as children, which are the ones laid out on
        // screen.
        RecyclerView list = a.findViewById(R.id.recycler_prerogativeview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.prerogative_name)).getText().toString());
        }
        return names;
    }

    private static String text(Activity a, int id) {
        return texts(a, id).get(0);
    }

    private static List<String> texts(Activity a, int... ids) {
        return texts(a.getWindow(), ids);
    }

    /**
     * Works on a Window, so the same lookup serves both activities and dialogs.
     */
    private static List<String> texts(Window w, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) {
            out.add(((TextView) w.findViewById(id)).getText().toString());
        }
        return out;
    }
}
