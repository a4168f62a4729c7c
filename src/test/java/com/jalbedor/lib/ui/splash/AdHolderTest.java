/*
 * Tests TTAdManagerHolder's SDK start-up and personal-data settings and AdHttpHolderUtils' order,
 * tracker and id-map requests to BackendServer. Each test resets TTAdSdk and sets a fixed
 * ANDROID_ID, and restoreConstants puts back the static AdManager and ADConstant values the tests
 * change. One shared listener keeps the last answer and failure in AtomicReferences that the test
 * thread polls through waitFor.
 */
package com.jalbedor.lib.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.jalbedor.BackendTest;
import com.jalbedor.lib.ad.AdManager;
import com.jalbedor.lib.bean.NewHttpResultBean;
import com.jalbedor.lib.utils.LibContants;
import com.jalbedor.oaid.DevicesUtil;
import com.jalbedor.stub.BackendServer;
import com.qq.e.comm.managers.setting.GlobalSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class AdHolderTest extends BackendTest {

    /**
     * Written as the ANDROID_ID; the androidid, DeviceId, aid and uid fields are compared with it.
     */
    private static final String AID = "a1b2c3d4e5f60718";

    private final AtomicReference<String> answer = new AtomicReference<>();
    private final AtomicReference<String> failure = new AtomicReference<>();
    /**
     * Shared by all tests; a later callback overwrites the earlier value.
     */
    private final AdHttpHolderUtils.OnApiResult result = new AdHttpHolderUtils.OnApiResult() {
        @Override
        public void onResponse(String msg) {
            answer.set(msg);
        }

        @Override
        public void onFailure(String msg) {
            failure.set(msg);
        }
    };

    @Before
    public void setUpDevice() {
        TTAdSdk.resetForTest();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, AID);
    }

    @After
    public void restoreConstants() {
        AdManager.isAdFree = false;
        ADConstant.CSJ_APPID = "demo_csj_app";
        ADConstant.CSJ_CONFIG_JSON_STR = "";
    }

    /**
     * Waits until exactly count requests are recorded and returns the last; for count 2 that is
     * index 1, and an extra request makes the wait time out instead of returning a stale one.
     */
    private static Map<String, String> awaitRequest(String url, int count) {
        waitFor(url, () -> BackendServer.requests(url).size() == count);
        List<Map<String, String>> all = BackendServer.requests(url);
        return all.get(count - 1);
    }

    @Test
    public void initStartsCsjOnceWithBuiltConfig() {
        // Neither ad-free mode nor an empty CSJ_APPID starts the SDK, so the init count stays 0.
        AdManager.isAdFree = true;
        TTAdManagerHolder.init(RuntimeEnvironment.getApplication());
        AdManager.isAdFree = false;
        ADConstant.CSJ_APPID = "";
        TTAdManagerHolder.init(RuntimeEnvironment.getApplication());
        assertEquals(0, TTAdSdk.getInitCount());

        ADConstant.CSJ_APPID = "csj-app-9";
        ADConstant.CSJ_CONFIG_JSON_STR = "{\"slot\":\"b1\"}";
        // The stored personal-ads value reaches the config as personal_ads_type "1".
        SPStaticUtils.put(TTAdManagerHolder.PERSONAL_AD_TYPE_CSJ, "1");
        TTAdManagerHolder.init(RuntimeEnvironment.getApplication());
        // The second init finds the SDK started and does not start it again, so the count is 1.
        TTAdManagerHolder.init(RuntimeEnvironment.getApplication());
        assertEquals(1, TTAdSdk.getInitCount());
        assertTrue(TTAdSdk.isSdkReady());
        TTAdConfig config = TTAdSdk.getConfig();
        assertEquals("csj-app-9", config.getAppId());
        assertEquals(AppUtils.getAppName(), config.getAppName());
        assertEquals("[{\"name\":\"personal_ads_type\",\"value\":\"1\"}]", config.getData());
        // CSJ_CONFIG_JSON_STR is parsed into the custom local config, read back by key.
        assertEquals("b1", config.getMediationConfig().getCustomLocalConfig().optString("slot"));
        assertEquals("test", config.getMediationConfig().getMediationConfigUserInfoForSegment().getChannel());
    }

    @Test
    public void personalDataGoesToCsjAndGdt() {
        // Text that is not JSON leaves the custom local config null, as checked below, without
        // failing onPersonalData.
        ADConstant.CSJ_CONFIG_JSON_STR = "not json";
        // false stores CSJ "0", GDT 1 and KS false and sets GDT's personalized state to 1; true
        // below stores "1" and true and sets state 0.
        TTAdManagerHolder.onPersonalData(false);
        assertEquals("0", SPStaticUtils.getString(TTAdManagerHolder.PERSONAL_AD_TYPE_CSJ));
        assertEquals(1, SPStaticUtils.getInt(TTAdManagerHolder.PERSONAL_AD_TYPE_GDT));
        assertFalse(SPStaticUtils.getBoolean(TTAdManagerHolder.PERSONAL_AD_TYPE_KS, true));
        assertEquals("[{\"name\":\"personal_ads_type\",\"value\":\"0\"}]", TTAdSdk.getConfig().getData());
        assertNull(TTAdSdk.getConfig().getMediationConfig().getCustomLocalConfig());
        assertEquals(1, GlobalSetting.getPersonalizedState());

        TTAdManagerHolder.onPersonalData(true);
        assertEquals("1", SPStaticUtils.getString(TTAdManagerHolder.PERSONAL_AD_TYPE_CSJ));
        assertTrue(SPStaticUtils.getBoolean(TTAdManagerHolder.PERSONAL_AD_TYPE_KS));
        assertEquals("[{\"name\":\"personal_ads_type\",\"value\":\"1\"}]", TTAdSdk.getConfig().getData());
        assertEquals(0, GlobalSetting.getPersonalizedState());
    }

    @Test
    public void orderListPostsFormAndHandsOverAnswer() {
        // The timestamp travels as decimal text, 1700000000000 in the form.
        AdHttpHolderUtils.getOderList("pv-1", 1700000000000L, "", AID, "official", result);
        waitFor("order answer", () -> answer.get() != null);
        NewHttpResultBean order = GsonUtils.fromJson(answer.get(), NewHttpResultBean.class);
        assertEquals(200, order.getCode());
        // The answer's data keeps the server's order: sdktype 3 first, then 2.
        assertEquals(3, order.getData().get(0).getSdktype());
        assertEquals(2, order.getData().get(1).getSdktype());
        Map<String, String> form = BackendServer.requests(LibContants.URL_AD).get(0);
        assertEquals("pv-1", form.get("Pvid"));
        assertEquals("1700000000000", form.get("TsTime"));
        assertEquals(AID, form.get("DeviceId"));
        assertEquals("official", form.get("Channel"));
        assertEquals(AppUtils.getAppPackageName(), form.get("PackageName"));
        assertEquals(AID, form.get("androidid"));
    }

    @Test
    public void reportWaitsForPrivacyThenSendsPvidAndCachedOaid() {
        // Without KEY_IS_SHOW_PRIVACYDIALOG the report is dropped; settle() idles half a second to
        // show no request was made.
        AdHttpHolderUtils.report(3, 5, 0);
        settle();
        assertTrue(BackendServer.requests(LibContants.URL_REPORT_TRACKER).isEmpty());

        SPStaticUtils.put("KEY_IS_SHOW_PRIVACYDIALOG", true);
        AdHttpHolderUtils.report(3, 5, 0);
        Map<String, String> first = awaitRequest(LibContants.URL_REPORT_TRACKER, 1);
        assertEquals(AdHttpHolderUtils.PVID, first.get("pvid"));
        // The first report computes the OAID, sends it as deviceid and caches it under sm_oaid.
        assertEquals(DevicesUtil.getOaid(), first.get("deviceid"));
        assertEquals(DevicesUtil.getOaid(), SPStaticUtils.getString("sm_oaid"));
        assertEquals("test", first.get("channel"));
        assertEquals("3", first.get("sdktype"));
        assertEquals("5", first.get("adtype"));
        assertEquals(AID, first.get("androidid"));

        // Once sm_oaid holds a value it is sent instead of a freshly computed OAID.
        SPStaticUtils.put("sm_oaid", "cached-oaid");
        AdHttpHolderUtils.report(2, 5, 1);
        Map<String, String> second = awaitRequest(LibContants.URL_REPORT_TRACKER, 2);
        // The reporttype 1 report keeps the pvid; the following reporttype 0 report carries a
        // different one.
        assertEquals(first.get("pvid"), second.get("pvid"));
        assertEquals("cached-oaid", second.get("deviceid"));
        assertEquals("1", second.get("reporttype"));
        AdHttpHolderUtils.report(2, 5, 0);
        assertNotEquals(first.get("pvid"), awaitRequest(LibContants.URL_REPORT_TRACKER, 3).get("pvid"));
    }

    @Test
    public void relevanceReportSendsIdMap() {
        // With no common_uid stored, the ANDROID_ID is sent as both aid and uid.
        AdHttpHolderUtils.relevanceReport(result);
        waitFor("id map answer", () -> answer.get() != null);
        assertTrue(answer.get().contains("\"Code\":200"));
        Map<String, String> q = BackendServer.requests(LibContants.URL_REPORT_IDMAP).get(0);
        assertEquals(AID, q.get("aid"));
        assertEquals(AID, q.get("uid"));
    }

    @Test
    public void unreachableBackendGivesFailures() throws Exception {
        BackendServer.stop();
        try {
            AdHttpHolderUtils.getOderList("pv-2", 1L, "dev-1", AID, "official", result);
            // getAndSet(null) clears the first failure, so the next wait needs a new one from
            // relevanceReport.
            waitFor("order failure", () -> failure.getAndSet(null) != null);
            AdHttpHolderUtils.relevanceReport(result);
            waitFor("id map failure", () -> failure.get() != null);
            // Neither call may report an answer while the server is down.
            assertNull(answer.get());
        } finally {
            BackendServer.start(URI.create(LibContants.HOST).getPort());
        }
    }
}
