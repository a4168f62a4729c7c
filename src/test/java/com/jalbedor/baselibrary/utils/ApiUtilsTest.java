/*
 * Exercises ApiUtils against BackendServer, which BackendTest starts and resets before each test.
 * Each call gets a Result whose ok() or err() idles the main looper until the matching callback
 * fires and asserts the other did not, and lastRequest() reads the form fields the server recorded
 * for a path. userInfo answers through EventBus rather than a callback, so the Events subscriber
 * is registered for each test, and User.USER is cleared afterwards. Tests that stop the server
 * restart it in a finally block, so the later stop in BackendTest still finds it running.
 */
package com.jalbedor.baselibrary.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.jalbedor.BackendTest;
import com.jalbedor.baselibrary.bean.AppSwitchConfigInfo;
import com.jalbedor.baselibrary.bean.LoginRequest;
import com.jalbedor.baselibrary.bean.PriceRequest;
import com.jalbedor.baselibrary.bean.User;
import com.jalbedor.baselibrary.bean.WXPayRequest;
import com.jalbedor.baselibrary.bean.WxPayBean;
import com.jalbedor.baselibrary.event.UserEvent;
import com.jalbedor.lib.utils.LibContants;
import com.jalbedor.login.ui.bean.VipPrices;
import com.jalbedor.stub.BackendServer;
import com.sun.net.httpserver.HttpServer;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class ApiUtilsTest extends BackendTest {

    /**
     * Written as the ANDROID_ID in setUpDevice; the androidid and aid fields the server records
     * are compared with it.
     */
    private static final String AID = "a1b2c3d4e5f60718";
    /**
     * The port of LibContants.HOST, used to restart BackendServer, or bind another server in its
     * place, after a test stops it.
     */
    private static final int PORT = URI.create(LibContants.HOST).getPort();

    /**
     * Holds one ApiUtils answer; the fields are AtomicReferences because callbacks may set them on
     * another thread while the test thread polls them.
     */
    static class Result implements ApiUtils.OnApiResult {
        final AtomicReference<Object> success = new AtomicReference<>();
        final AtomicReference<String> failure = new AtomicReference<>();

        @Override
        public void onResponse(boolean bIsSuccess) {
        }

        @Override
        public void onSuccess(Object object) {
            success.set(object);
        }

        @Override
        public void onFailure(String error) {
            // A null error is kept as "" so that err(), which waits for a non-null value, still
            // ends when a failure carries no message.
            failure.set(error == null ? "" : error);
        }

        /**
         * Waits up to BackendTest's ten-second limit for onSuccess, then fails if onFailure was
         * also called, so a call reporting both outcomes is caught.
         */
        Object ok() {
            waitFor("onSuccess", () -> success.get() != null);
            assertNull(failure.get());
            return success.get();
        }

        /**
         * Mirror of ok(): waits for onFailure and fails if a success was also recorded.
         */
        String err() {
            waitFor("onFailure", () -> failure.get() != null);
            assertNull(success.get());
            return failure.get();
        }
    }

    /**
     * Records every UserEvent.Message posted while registered, in arrival order; the copy-on-write
     * list lets posts from other threads add while the test thread reads.
     */
    public static class Events {
        final List<UserEvent.Message> got = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(UserEvent.Message m) {
            got.add(m);
        }
    }

    private final Events events = new Events();

    @Before
    public void setUpDevice() {
        // Gives the code under test a fixed ANDROID_ID to put into its requests.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, AID);
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        // User.USER is static; clearing it keeps the user stored by one test out of the next.
        User.USER = null;
    }

    /**
     * Waits until the server has recorded at least one request for the path and returns the
     * newest; earlier requests to the same path in this test are skipped.
     */
    private static Map<String, String> lastRequest(String path) {
        waitFor(path, () -> !BackendServer.requests(path).isEmpty());
        List<Map<String, String>> all = BackendServer.requests(path);
        return all.get(all.size() - 1);
    }

    @Test
    public void feedBackAnswersByCode() {
        Result r = new Result();
        // A non-empty message succeeds with the server's text and sends the contact; the empty one
        // below comes back through onFailure with the server's error text.
        ApiUtils.feedBack("banner covers the button", "13800000000", r);
        assertEquals("感谢您的反馈", r.ok());
        assertEquals("13800000000", lastRequest("/fb/api/Feedback").get("contact"));
        Result empty = new Result();
        ApiUtils.feedBack("", "13800000000", empty);
        assertEquals("反馈内容不能为空", empty.err());
    }

    @Test
    public void switchesAnswerInfoOrFalse() {
        Result ad = new Result();
        ApiUtils.getAppSwitchConfig("official", "ad", ad);
        AppSwitchConfigInfo info = (AppSwitchConfigInfo) ad.ok();
        assertEquals("ad", info.getSwitchType());
        assertTrue(info.isOpen());
        // The package name is sent so the server can pick the switch set.
        assertEquals(AppUtils.getAppPackageName(), lastRequest("/cs/api/App/GetSwitchConfig").get("packageName"));
        // Edits the catalogue's default Switches entry in place, so the next call reads false
        // without restarting the server.
        BackendServer.catalogue().getAsJsonObject("default").getAsJsonObject("Switches").addProperty("ad", false);
        Result off = new Result();
        ApiUtils.getAppSwitchConfig("official", "ad", off);
        assertFalse(((AppSwitchConfigInfo) off.ok()).isOpen());
        Result none = new Result();
        // An unknown switch type still succeeds, but with Boolean false instead of an
        // AppSwitchConfigInfo.
        ApiUtils.getAppSwitchConfig("official", "nope", none);
        assertEquals(false, none.ok());

        BackendServer.catalogue().getAsJsonObject("default").getAsJsonObject("Switches").addProperty("music", true);
        Result music = new Result();
        // getAppSwtichMusic answers a plain Boolean, true here after the music switch was added to
        // the catalogue.
        ApiUtils.getAppSwtichMusic("official", "music", music);
        assertEquals(true, music.ok());
        Result noMusic = new Result();
        ApiUtils.getAppSwtichMusic("official", "nope", noMusic);
        assertEquals(false, noMusic.ok());
    }

    @Test
    public void userInfoStoresMergedUserAndPostsEvents() throws Exception {
        Result login = new Result();
        ApiUtils.wxlogin(new LoginRequest("wx-code-1"), login);
        User old = (User) login.ok();
        assertNotNull(old.gettoken());
        old.setCity("Hangzhou");
        File cache = new File(PathUtils.getExternalAppCachePath(), "user");

        // userInfo reports only through EventBus: success posts two messages, first INFO carrying
        // User.USER, then "user success".
        ApiUtils.userInfo(old);
        waitFor("user success", () -> events.got.size() == 2);
        assertEquals(old.gettoken(), lastRequest("/cs/api/User/GetUserInfo").get("token"));
        // User.USER keeps the user id while the city set locally survives the merge, and the user
        // is also written to the cache file "user".
        assertEquals(old.getUserid(), User.USER.getUserid());
        assertEquals("Hangzhou", User.USER.getCity());
        assertEquals(old.getNickname(), GsonUtils.fromJson(FileIOUtils.readFile2String(cache), User.class).getNickname());
        assertEquals(UserEvent.INFO, events.got.get(0).type);
        assertEquals(User.USER, events.got.get(0).value);
        assertEquals("user success", events.got.get(1).value);

        // With the server down the failure path clears User.USER and deletes the cache file; the
        // restart sits in finally so a timed-out wait still leaves the port served.
        BackendServer.stop();
        try {
            ApiUtils.userInfo(old);
            waitFor("user failure", () -> events.got.size() == 3);
        } finally {
            BackendServer.start(PORT);
        }
        assertEquals("user failure", events.got.get(2).value);
        assertNull(User.USER);
        assertFalse(cache.exists());

        // A token the server did not issue also ends in "user failure" though the server is
        // reachable.
        old.settoken("expired");
        ApiUtils.userInfo(old);
        waitFor("user failure", () -> events.got.size() == 4);
        assertEquals("user failure", events.got.get(3).value);
    }

    @Test
    public void pricesPayAndPayStatus() {
        Result prices = new Result();
        ApiUtils.getprices(new PriceRequest("com.jalbedor.demo.monthly", "1.0"), prices);
        List<?> packages = (List<?>) prices.ok();
        // One package is expected for this product id, with goods id G-MONTH.
        assertEquals(1, packages.size());
        assertEquals("G-MONTH", ((VipPrices.Prices) packages.get(0)).getGoodsId());

        Result login = new Result();
        ApiUtils.wxlogin(new LoginRequest("wx-code-2"), login);
        Result pay = new Result();
        ApiUtils.wxvippay(new WXPayRequest(((User) login.ok()).gettoken(), "G-MONTH", "18", ""), pay);
        WxPayBean bean = (WxPayBean) pay.ok();
        // lastTradeNo is the trade number the server made for this order; the prepay id is that
        // number prefixed with "wx".
        String tradeNo = BackendServer.lastTradeNo();
        assertEquals("wx" + tradeNo, bean.getPrepayid());
        // Rebuilds the JSON the sign must cover, in this key order with the timestamp unquoted;
        // any change of order or quoting changes the SHA-256 and fails the check.
        String signed = "{\"appid\":\"" + bean.getAppid() + "\",\"partnerid\":\"" + bean.getPartnerid() + "\",\"noncestr\":\""
                + bean.getNoncestr() + "\",\"timestamp\":" + bean.getTimestamp() + ",\"prepayid\":\"" + bean.getPrepayid() + "\"}";
        assertEquals(EncryptUtils.encryptSHA256ToString(signed), bean.getSign());

        Result status = new Result();
        ApiUtils.successPayStatus(tradeNo, "SUCCESS", status);
        // Recording SUCCESS stores the status on the order but leaves paid as "false".
        assertEquals("已记录", status.ok());
        assertEquals("SUCCESS", BackendServer.order(tradeNo).get("status"));
        assertEquals("false", BackendServer.order(tradeNo).get("paid"));
        Result unknown = new Result();
        ApiUtils.successPayStatus("JB-none", "SUCCESS", unknown);
        assertEquals("订单不存在", unknown.err());
        Result noGoods = new Result();
        // An unknown goods id fails with "wx pay error".
        ApiUtils.wxvippay(new WXPayRequest(((User) login.ok()).gettoken(), "G-NONE", "18", ""), noGoods);
        assertEquals("wx pay error", noGoods.err());
    }

    @Test
    public void upFileKeepsFileUnderItsMimeType() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
        // The bytes written to head.png; the download must return them unchanged.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 1, 2};
        FileIOUtils.writeFileFromBytesByStream(png, bytes);
        Result up = new Result();
        ApiUtils.upFile(png, "U100001", up);
        // ok() is the URL the server serves the upload from; fetching it checks the content type
        // and the bytes.
        HttpURLConnection c = (HttpURLConnection) new URL((String) up.ok()).openConnection();
        try (InputStream in = c.getInputStream()) {
            assertEquals("image/png", c.getContentType());
            assertArrayEquals(bytes, ConvertUtils.inputStream2Bytes(in));
        }
        Map<String, String> q = lastRequest("/cs/api/File/Upload");
        assertEquals("U100001", q.get("uid"));
        assertEquals(AID, q.get("androidid"));
        assertEquals("head.png", q.get("file"));

        File other = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.zzq");
        FileIOUtils.writeFileFromString(other, "x");
        Result up2 = new Result();
        // The two-argument overload sends an empty uid.
        ApiUtils.upFile(other, up2);
        HttpURLConnection c2 = (HttpURLConnection) new URL((String) up2.ok()).openConnection();
        assertEquals("*/*", c2.getContentType());
        assertEquals("", lastRequest("/cs/api/File/Upload").get("uid"));
    }

    @Test
    public void reportsReachUmengAndBackend() {
        int before = MobclickAgent.getEvents().size();
        // Before KEY_IS_SHOW_PRIVACYDIALOG is set the report reaches neither MobclickAgent nor the
        // server; settle() idles half a second to show nothing was sent.
        ApiUtils.reportprivacyopup("vip_click:from=banner:extra");
        settle();
        assertEquals(before, MobclickAgent.getEvents().size());
        assertTrue(BackendServer.requests("/l/te/tk/event").isEmpty());

        SPStaticUtils.put("KEY_IS_SHOW_PRIVACYDIALOG", true);
        // For "vip_click:from=banner:extra" the event is vip_click with the map {from=banner,
        // p2=extra}, as the map built below shows.
        ApiUtils.reportprivacyopup("vip_click:from=banner:extra");
        Map<String, String> map = new HashMap<>();
        map.put("from", "banner");
        map.put("p2", "extra");
        List<String> umeng = MobclickAgent.getEvents();
        assertEquals("vip_click=" + map, umeng.get(umeng.size() - 1));
        Map<String, String> sent = lastRequest("/l/te/tk/event");
        // The server gets the same map as JSON after the event name, in the action field.
        assertEquals("vip_click=" + GsonUtils.toJson(map), sent.get("action"));
        assertEquals(AppUtils.getAppPackageName(), sent.get("pkg"));

        SPStaticUtils.put("common_uid", "uid-7");
        // Sends the ANDROID_ID as aid and the stored common_uid as uid.
        ApiUtils.relevanceReport();
        Map<String, String> idMap = lastRequest("/s/idmap");
        assertEquals(AID, idMap.get("aid"));
        assertEquals("uid-7", idMap.get("uid"));

        ApiUtils.snmiReport("pay_ok", "G-MONTH");
        Map<String, String> sm = lastRequest("/report/sm");
        assertEquals("pay_ok", sm.get("name"));
        assertEquals("G-MONTH", sm.get("data"));
        assertEquals(AID, sm.get("androidid"));
    }

    @Test
    public void networkErrorsAndEmptyAnswersFail() throws Exception {
        // With the server down each call fails through onFailure; err() checks only that a failure
        // came, not its text.
        BackendServer.stop();
        HttpServer gateway = null;
        try {
            Result config = new Result();
            ApiUtils.getAppSwitchConfig("official", "ad", config);
            config.err();
            Result music = new Result();
            ApiUtils.getAppSwtichMusic("official", "music", music);
            music.err();
            Result feedback = new Result();
            ApiUtils.feedBack("banner covers the button", "13800000000", feedback);
            feedback.err();
            Result status = new Result();
            ApiUtils.successPayStatus("JB-none", "SUCCESS", status);
            status.err();

            // A server on the same port that answers 502 with no body makes wxlogin fail with "wx
            // data error" and userInfo post "user failure", so an HTTP error status counts as a
            // failure too.
            gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            gateway.createContext("/", ex -> {
                ex.sendResponseHeaders(502, -1);
                ex.close();
            });
            gateway.start();
            Result login = new Result();
            ApiUtils.wxlogin(new LoginRequest("wx-code-3"), login);
            assertEquals("wx data error", login.err());
            ApiUtils.userInfo(new User());
            waitFor("user failure", () -> !events.got.isEmpty());
            assertEquals("user failure", events.got.get(0).value);
        } finally {
            if (gateway != null) {
                // The gateway must stop before BackendServer restarts, since both bind PORT.
                gateway.stop(0);
            }
            BackendServer.start(PORT);
        }
    }
}
