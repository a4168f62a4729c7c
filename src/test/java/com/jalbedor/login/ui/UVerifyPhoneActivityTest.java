/*
 * Tests UVerifyPhoneActivity's one-click phone login against the stub backend. The line number set
 * on the TelephonyManager shadow decides whether the backend accepts one-click login. open either
 * runs the activity's full setup or only creates it, and page then steps the main looper until the
 * auth page's views exist. Each activity opened is recorded so that the After method can
 * unregister any still on the default EventBus. Login checks and query parsing reuse helpers from
 * UserLoginActivityTest.
 */
package com.jalbedor.login.ui;

import static com.jalbedor.login.ui.UserLoginActivityTest.assertLoggedIn;
import static com.jalbedor.login.ui.UserLoginActivityTest.q;
import static com.jalbedor.login.ui.UserLoginActivityTest.toasted;
import static com.jalbedor.stub.BackendServer.requests;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import com.jalbedor.BackendTest;
import com.jalbedor.lib.R;
import com.jalbedor.login.ui.common.Conts;
import com.jalbedor.login.ui.receiver.MessageEvent;
import com.jalbedor.login.ui.utils.SharedPUtils;
import com.jalbedor.stub.BackendServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UVerifyPhoneActivityTest extends BackendTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Activities opened by this test, kept so that unregister can reach them.
     */
    private final List<Activity> opened = new ArrayList<>();

    @Before
    public void device() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "t4-device");
    }

    @After
    public void unregister() {
        // The default EventBus outlives each test, so an activity left registered would receive
        // the messages later tests post.
        opened.stream().filter(EventBus.getDefault()::isRegistered).forEach(EventBus.getDefault()::unregister);
    }

    private void lineNumber(String number) {
        // The number the activity reads from the telephony service.
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(number);
    }

    /** With setUp false only created: the one-click page shows and its answer waits on the main looper. */
    private UVerifyPhoneActivity open(Intent intent, boolean setUp) {
        UVerifyPhoneActivity a = setUp ? Robolectric.buildActivity(UVerifyPhoneActivity.class, intent).setup().get()
                : Robolectric.buildActivity(UVerifyPhoneActivity.class, intent).create().get();
        opened.add(a);
        return a;
    }

    /** Runs the main looper one task at a time until the auth page shows a view, before a later answer can close it. */
    private static View page(Activity a, int id) {
        long end = System.currentTimeMillis() + 10_000;
        // Runs one task only when the looper has work; otherwise it keeps polling until background
        // answers post theirs. The assertion fails after ten seconds of wall time.
        while (a.findViewById(id) == null) {
            assertTrue("timed out waiting for the auth page", System.currentTimeMillis() < end);
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        return a.findViewById(id);
    }

    @Test
    public void oneClickLoginStoresThePhonesUser() throws Exception {
        lineNumber("13912345678");
        UVerifyPhoneActivity a = open(new Intent(), true);
        waitFor("one-click login", a::isFinishing);

        String token = SharedPUtils.getUserLogin(a).getToken();
        // The backend's user detail for the stored token must carry the phone's own number.
        assertEquals("13912345678", postForm(Conts.GETUSERINFO, "Token", token).getAsJsonObject("Detail").get("Mobile").getAsString());
        assertLoggedIn(a);
        waitFor("device token", () -> !SharedPUtils.getString(a, "userOfflinetoken").isEmpty());
        // Exactly one device registration is sent during the whole login.
        assertEquals(1, requests(Conts.USERDEVICEREGIST).size());
    }

    @Test
    public void withoutMobileDataItFallsBackToSmsLogin() {
        // Wi-Fi as the only active network makes one-click login unavailable.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        UVerifyPhoneActivity a = open(new Intent().putExtra("user_WxAppid", "wx-app").putExtra("hideWechatLogin", true), true);
        waitFor("fallback", a::isFinishing);

        assertTrue(toasted("移动网络未开启"));
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), sms.getComponent().getClassName());
        assertEquals("wx-app", sms.getStringExtra("user_WxAppid"));
        assertTrue(sms.getBooleanExtra("hideWechatLogin", false));
        // Falling back also finishes the page with back set to true in its result.
        assertTrue(a.isFinishing() && shadowOf(a).getResultIntent().getBooleanExtra("back", false));
    }

    @Test
    public void pageOffersSmsAndWeChatLoginAndClosesOnLogin() {
        lineNumber("10086"); // a number the backend refuses for one-click login
        UVerifyPhoneActivity a = open(new Intent().putExtra("user_WxAppid", "wx-app"), false);
        View weChat = page(a, R.id.wechat_login);
        assertEquals(View.VISIBLE, weChat.getVisibility());
        a.findViewById(R.id.phone_login).performClick();
        ShadowActivity.IntentForResult sms = shadowOf(a).getNextStartedActivityForResult();
        // SMS login is started for a result with request code 10010, and the WeChat app id is
        // forwarded.
        assertEquals(10010, sms.requestCode);
        assertEquals("wx-app", sms.intent.getStringExtra("user_WxAppid"));

        // WeChat login is tried only after the device token is stored.
        waitFor("device token", () -> !SharedPUtils.getString(a, "userOfflinetoken").isEmpty());
        weChat.performClick();
        waitFor("WeChat login", a::isFinishing);
        assertTrue(requests(Conts.WX_LOGIN).get(0).get("Code").startsWith("wx-"));
        assertTrue(SharedPUtils.getUserLogin(a).getNickname().startsWith("微信用户"));
        assertLoggedIn(a);
        // The backend's refusal of this number arrives later as a toast, after the WeChat login
        // has already finished the page.
        waitFor("one-click refusal", () -> toasted("一键登录失败，请使用验证码登录"));

        UVerifyPhoneActivity b = open(new Intent(), false);
        assertEquals(View.GONE, page(b, R.id.wechat_login).getVisibility());
        // Two one-click requests exist now: one from a and one from b.
        waitFor("one-click answer", () -> requests(Conts.MOBLIEONECLICKLOGIN).size() == 2);
        settle();
        // Only the 登录成功 message finishes the page; any other message leaves it open.
        EventBus.getDefault().post(new MessageEvent("其他"));
        assertFalse(b.isFinishing());
        EventBus.getDefault().post(new MessageEvent("登录成功"));
        assertTrue(b.isFinishing());
    }

    @Test
    public void oneClickNetworkErrorIsShownAndThePageStays() {
        lineNumber("13912345678");
        // With the backend down, the error toast shows, the loading dialog is dismissed and the
        // page stays open.
        BackendServer.stop();
        UVerifyPhoneActivity a = open(new Intent(), true);
        waitFor("error message", () -> toasted("登录失败,请重新登录"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(a.findViewById(R.id.phone_login) != null && !a.isFinishing());
    }

    @Test
    public void weChatLoginWithoutADeviceTokenRegistersAgain() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ""); // registration refused
        lineNumber("10086");
        View weChat = page(open(new Intent().putExtra("user_WxAppid", "wx-app"), false), R.id.wechat_login);
        waitFor("registration", () -> requests(Conts.USERDEVICEREGIST).size() == 1);
        settle();
        // Without a device token, the WeChat button registers again instead of logging in, and no
        // WX_LOGIN request is sent.
        weChat.performClick();
        waitFor("registration again", () -> requests(Conts.USERDEVICEREGIST).size() == 2);
        assertTrue(toasted("登录失败,请重新登录") && requests(Conts.WX_LOGIN).isEmpty());
    }

    @Test
    public void helpPagesCarryTheirTypeInQ() throws Exception {
        ShadowLog.clear();
        UVerifyPhoneActivity a = open(new Intent(), true);
        waitFor("auth page", () -> !ShadowLog.getLogsForTag("UMVerifyHelper").isEmpty());
        String ui = ShadowLog.getLogsForTag("UMVerifyHelper").get(0).msg;
        assertTrue(ui, ui.contains("SloganText=登录后会员权益多设备同步"));
        String tail = "&pkg=" + a.getPackageName() + "&ch=test&did=t4-device&userid=";
        // Captures each privacy entry's two-character name and its link. The loop expects the
        // service entry first and the privacy entry second.
        Matcher m = Pattern.compile("AppPrivacy\\w+=\\[《(..)协议》, ([^\\]]+)]").matcher(ui);
        for (String type : new String[] {"用户service", "隐私privacy"}) {
            assertTrue(ui, m.find());
            // Each array entry holds the expected name in its first two characters and the
            // expected type in the rest.
            assertEquals(type.substring(0, 2), m.group(1));
            assertEquals("type=" + type.substring(2) + tail, q(m.group(2)));
        }
        // loadHelpPage is private, so it is reached by reflection. vipagreement maps to type vip,
        // while an unknown name such as abc passes through unchanged.
        Method load = UVerifyPhoneActivity.class.getDeclaredMethod("loadHelpPage", String.class);
        load.setAccessible(true);
        assertEquals("type=vip" + tail, q((String) load.invoke(a, "vipagreement")));
        assertEquals("type=abc" + tail, q((String) load.invoke(a, "abc")));
    }
}
