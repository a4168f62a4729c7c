/*
 * Robolectric tests that drive the login screen against BackendServer, which records each request
 * by endpoint and keeps the last SMS code sent to each phone. The helpers open the screen, click
 * after moving the fake clock on a second, type into fields and look for toasts. smsLogin chains
 * the code request and the login itself and waits on the backend's records and on the stored
 * device token between the two steps. The assertions read the stored user and VIP state through
 * SharedPUtils, the activity's result, EventBus posts, the agreement dialog and the requests the
 * screen sent. Static fields in Conts are shared by all tests, so the before and after methods
 * reset them.
 */
package com.jalbedor.login.ui;

import static com.jalbedor.stub.BackendServer.lastSmsCode;
import static com.jalbedor.stub.BackendServer.requests;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbedor.BackendTest;
import com.jalbedor.lib.R;
import com.jalbedor.login.ui.activity.CommonWebViewActivity;
import com.jalbedor.login.ui.common.Conts;
import com.jalbedor.login.ui.receiver.MessageEvent;
import com.jalbedor.login.ui.utils.SharedPUtils;
import com.jalbedor.login.ui.view.PyRemindDialog;
import com.jalbedor.stub.BackendServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class UserLoginActivityTest extends BackendTest {

    static final String PHONE = "13800138000";
    /**
     * Filled only while a test has registered this instance on the default EventBus; only the SMS
     * login test registers it.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void device() {
        // A fixed ANDROID_ID makes device registration send a known deviceId, which
        // deviceRegistersOnceAndTheTokenIsReused checks.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "t4-device");
        // The agreement URLs are static, so each test starts with them empty and
        // agreementSpansOpenTheirPages can wait for the screen to fill them in.
        Conts.USER_AGREEMENT = Conts.PRIVACY_AGREEMENT = "";
    }

    @After
    public void cleanUp() {
        // weChatEntryOnlyWithAnAppIdAndNotTurnedOff sets this static flag, so it is cleared here
        // before it can affect a later test.
        Conts.isH5WxPay = false;
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void on(MessageEvent e) {
        events.add(e.getMessage());
    }

    @Subscribe
    public void on(String s) {
        events.add(s);
    }

    static UserLoginActivity open(Intent intent) {
        // setup() moves the activity through create, start and resume and makes it visible, so its
        // views exist. A null intent is accepted and gives a plain launch.
        return Robolectric.buildActivity(UserLoginActivity.class, intent).setup().get();
    }

    static void click(Activity a, int id) {
        // Each click comes at least a second after the last one on the fake clock; idling the main
        // looper afterwards runs the work the click posted before the test checks anything.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static CheckBox box(Activity a) {
        // The agreement checkbox; the login actions ask for it to be ticked first.
        return a.findViewById(R.id.ckeckbox_login);
    }

    /** A utilcode toast (custom view) with this text. */
    static boolean toasted(String text) {
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // Toasts without a custom view give a null view here and never match.
            View v = t.getView() == null ? null : t.getView().findViewById(android.R.id.message);
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                return true;
            }
        }
        return false;
    }

    static void smsLogin(UserLoginActivity a, String phone) {
        // The agreement box must already be ticked, or the reminder dialog appears instead of a
        // code request.
        type(a, R.id.user_phone_edit1, phone);
        click(a, R.id.vcode_btn);
        // The login request carries the stored offline token, so the test waits for both the sent
        // code and the device token before it types the code.
        waitFor("sms code and device token", () -> lastSmsCode(phone) != null
                && !SharedPUtils.getString(a, "userOfflinetoken").isEmpty());
        type(a, R.id.user_code, lastSmsCode(phone));
        click(a, R.id.login_btn);
        // Success is detected by the screen finishing, not by a fixed delay.
        waitFor("login", a::isFinishing);
    }

    static void assertLoggedIn(Activity a) {
        assertTrue(SharedPUtils.getUserSuccess(a));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Default true, so a missing "back" extra fails this check.
        assertFalse(shadowOf(a).getResultIntent().getBooleanExtra("back", true));
    }

    static String q(String url) {
        // Base64-decodes all text after the first "q=", so q must be the last parameter; a URL
        // ending "?q=dHlwZT1zZXJ2aWNlJg==" yields "type=service&". Without "q=", indexOf gives -1
        // and decoding starts at index 1.
        return new String(Base64.getDecoder().decode(url.substring(url.indexOf("q=") + 2)));
    }

    @Test
    public void startsOnTheSmsLoginForm() {
        UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.phone_menu).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.user_phone_edit1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vcode_btn).getVisibility());
        assertEquals("立即登录", ((TextView) activity.findViewById(R.id.login_btn)).getText().toString());
    }

    @Test
    public void smsCodeLoginStoresTheUserAndReturns() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The static entry point starts the screen for result with request code 10010 and passes
        // both strings as extras; the test then opens the screen from that exact intent.
        UserLoginActivity.login(host, "um-info", "wx-app");
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(10010, started.requestCode);
        assertEquals("um-info", started.intent.getStringExtra("AuthSDKInfoStr"));
        assertEquals("wx-app", started.intent.getStringExtra("user_WxAppid"));
        // Registered after the launch, so only events from this login are collected.
        EventBus.getDefault().register(this);

        UserLoginActivity a = open(started.intent);
        box(a).setChecked(true);
        smsLogin(a, PHONE);
        TextView codeBtn = a.findViewById(R.id.vcode_btn);
        // After a code is sent the button is disabled and shows a two-digit countdown followed by
        // "s".
        assertTrue(!codeBtn.isEnabled() && codeBtn.getText().toString().matches("\\d\\ds"));
        assertEquals(SharedPUtils.getString(a, "userOfflinetoken"), requests(Conts.PHONE_LOGIN).get(0).get("offlinetoken"));
        assertEquals(PHONE, SharedPUtils.getUserLogin(a).getMobile());
        // The stored token must match the token sent to the user-info endpoint, tying the stored
        // user to that fetch.
        assertEquals(requests(Conts.GETUSERINFO).get(0).get("token"), SharedPUtils.getUserLogin(a).getToken());
        assertTrue(events.contains("loginSucess") && events.contains("登录成功"));
        assertLoggedIn(a);
    }

    @Test
    public void smsLoginRefusesBadInputAndWrongCodes() {
        UserLoginActivity a = open(null);
        box(a).setChecked(true);
        click(a, R.id.vcode_btn);
        // Each invalid input only shows a toast; settle() then lets any late work finish before
        // the check that no code or login request reached the backend.
        assertTrue(toasted("手机号码不能为空"));
        // Eleven digits are not enough; this number is refused as malformed.
        type(a, R.id.user_phone_edit1, "12345678901");
        click(a, R.id.vcode_btn);
        assertTrue(toasted("手机号码输入有误"));
        type(a, R.id.user_phone_edit1, PHONE);
        click(a, R.id.login_btn);
        assertTrue(toasted("验证码不能为空"));
        settle();
        assertTrue(requests(Conts.PHONE_GETVCODE).isEmpty() && requests(Conts.PHONE_LOGIN).isEmpty());

        click(a, R.id.vcode_btn);
        waitFor("sms code", () -> lastSmsCode(PHONE) != null);
        type(a, R.id.user_code, "123456");
        click(a, R.id.login_btn);
        // A wrong code is refused by the backend, so the toast arrives asynchronously and the
        // screen stays open with no stored user.
        waitFor("refusal", () -> toasted("验证码错误"));
        settle();
        assertFalse(a.isFinishing());
        assertNull(SharedPUtils.getUserLogin(a));
    }

    @Test
    public void untickedAgreementAsksFirst() {
        UserLoginActivity a = open(null);
        type(a, R.id.user_phone_edit1, PHONE);
        click(a, R.id.vcode_btn);
        // With the box unticked, requesting a code shows the reminder dialog instead of sending
        // anything.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof PyRemindDialog && d.isShowing());
        d.findViewById(R.id.py_cancel_btn).performClick();
        settle();
        assertFalse(d.isShowing() || box(a).isChecked());
        assertTrue(requests(Conts.PHONE_GETVCODE).isEmpty());

        click(a, R.id.vcode_btn);
        // Confirming the dialog ticks the box and continues with the code request that was held
        // back.
        ShadowDialog.getLatestDialog().findViewById(R.id.py_sure_btn).performClick();
        assertTrue(box(a).isChecked());
        waitFor("sms code", () -> lastSmsCode(PHONE) != null);

        // Unticking again makes the login button raise the same dialog; confirming it lets the
        // login go on.
        box(a).setChecked(false);
        type(a, R.id.user_code, lastSmsCode(PHONE));
        click(a, R.id.login_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.py_sure_btn).performClick();
        waitFor("login", a::isFinishing);
        assertLoggedIn(a);
    }

    @Test
    public void weChatLoginStoresTheWeChatUser() {
        UserLoginActivity a = open(new Intent().putExtra("user_WxAppid", "wx-app"));
        // Runs the main-thread work queued during the first 600 ms before the WeChat entry's
        // visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, a.findViewById(R.id.wechat_login).getVisibility());
        waitFor("device token", () -> !SharedPUtils.getString(a, "userOfflinetoken").isEmpty());
        box(a).setChecked(true);
        click(a, R.id.wechat_loginbg);
        waitFor("login", a::isFinishing);

        // The WeChat code sent to the backend starts with "wx-", and the login request also
        // carries the stored device token.
        assertTrue(requests(Conts.WX_LOGIN).get(0).get("Code").startsWith("wx-"));
        assertEquals(SharedPUtils.getString(a, "userOfflinetoken"), requests(Conts.WX_LOGIN).get(0).get("offlinetoken"));
        assertTrue(SharedPUtils.getUserLogin(a).getNickname().startsWith("微信用户"));
        assertLoggedIn(a);
    }

    @Test
    public void weChatEntryOnlyWithAnAppIdAndNotTurnedOff() {
        // Case 0 has no app id, case 1 has an app id but hideWechatLogin, and case 2 has an app id
        // while isH5WxPay is true; the entry is hidden in all three.
        Intent[] cases = {new Intent(), new Intent().putExtra("user_WxAppid", "wx-app").putExtra("hideWechatLogin", true),
                new Intent().putExtra("user_WxAppid", "wx-app")};
        for (int i = 0; i < cases.length; i++) {
            Conts.isH5WxPay = i == 2;
            UserLoginActivity a = open(cases[i]);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            assertEquals("case " + i, View.GONE, a.findViewById(R.id.wechat_login).getVisibility());
        }
    }

    @Test
    public void deviceRegistersOnceAndTheTokenIsReused() {
        UserLoginActivity a = open(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor("device token", () -> !SharedPUtils.getString(a, "userOfflinetoken").isEmpty());
        assertEquals("t4-device", requests(Conts.USERDEVICEREGIST).get(0).get("deviceId"));
        assertEquals(a.getPackageName(), requests(Conts.USERDEVICEREGIST).get(0).get("pkgname"));

        // A second login screen and a created-then-destroyed UVerifyPhoneActivity must reuse the
        // stored token, so the registration count stays at one.
        open(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Robolectric.buildActivity(UVerifyPhoneActivity.class).setup().destroy();
        settle();
        assertEquals(1, requests(Conts.USERDEVICEREGIST).size());
    }

    @Test
    public void vipFlagsFollowTheBackendsExpiryDates() throws Exception {
        // Registers and pays for a lifetime product directly through the backend, and markPaid
        // must report success, so the SMS login below finds a VIP account.
        String token = postForm(Conts.REGISTER, "Mobile", PHONE, "Password", "secret1")
                .getAsJsonObject("Detail").get("Token").getAsString();
        postForm(Conts.WXVIPPAY, "token", token, "goodsId", "G-LIFE", "money", "168");
        assertTrue(BackendServer.markPaid(BackendServer.lastTradeNo()));

        UserLoginActivity a = open(null);
        box(a).setChecked(true);
        smsLogin(a, PHONE);
        assertTrue(SharedPUtils.getIsVip(a) && SharedPUtils.getIsVipLife(a));
        assertEquals("2099-12-31 23:59:59", SharedPUtils.getVipExpire(a));
    }

    @Test
    public void agreementSpansOpenTheirPages() {
        UserLoginActivity a = open(null);
        // The screen fills the static agreement URLs asynchronously, and the spans need them.
        waitFor("agreement urls", () -> !Conts.USER_AGREEMENT.isEmpty() && !Conts.PRIVACY_AGREEMENT.isEmpty());
        String[][] spans = {{"用户协议", "service"}, {"隐私协议", "privacy"}};
        int[] views = {R.id.user_agree, R.id.privacy_agree};
        for (int i = 0; i < 2; i++) {
            TextView v = a.findViewById(views[i]);
            ((Spanned) v.getText()).getSpans(0, v.length(), ClickableSpan.class)[0].onClick(v);
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(CommonWebViewActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(spans[i][0], next.getStringExtra("title_name"));
            String url = next.getStringExtra("url");
            // The decoded q parameter must begin with the page type and an ampersand, for example
            // "type=privacy&".
            assertTrue(q(url).startsWith("type=" + spans[i][1] + "&"));
            // Opening the web page from the started intent checks that its toolbar title and the
            // URL the WebView loaded match what was sent.
            Activity page = Robolectric.buildActivity(CommonWebViewActivity.class, next).setup().get();
            assertEquals(spans[i][0], ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
            assertEquals(url, shadowOf((WebView) page.findViewById(R.id.common_webview)).getLastLoadedUrl());
        }
    }

    @Test
    public void registerButtonRegistersANewAccount() {
        UserLoginActivity login = open(null);
        click(login, R.id.register_btn);
        // The register button starts RegisterActivity; it is built from that exact intent.
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        click(a, R.id.register_submit_btn);
        type(a, R.id.register_phone_edit, "13700137000");
        click(a, R.id.register_submit_btn);
        settle();
        // An empty form and a form with only a phone are both refused locally, so no register
        // request is sent.
        assertTrue(toasted("手机号码不能为空") && toasted("密码不能为空"));
        assertTrue(requests(Conts.REGISTER).isEmpty());
        type(a, R.id.register_pwd_edit, "123");
        click(a, R.id.register_submit_btn);
        // The three-character password is sent and refused by the backend, which is why the later
        // successful request is the second one recorded.
        waitFor("refusal", () -> toasted("密码至少6位"));
        assertFalse(a.isFinishing());

        type(a, R.id.register_pwd_edit, "secret1");
        click(a, R.id.register_submit_btn);
        waitFor("registered", a::isFinishing);
        assertTrue(toasted("注册成功"));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("secret1", requests(Conts.REGISTER).get(1).get("Password"));
    }
}
