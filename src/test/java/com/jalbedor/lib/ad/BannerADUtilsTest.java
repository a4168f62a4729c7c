/*
 * Drives BannerADUtils on a Robolectric Activity showing layout_banner_sdk, with the ad order
 * stored under NewsFeedData and ads turned on. The tests check which view lands in
 * fl_banner_container and its width, how close and go-VIP taps behave with and without a caller
 * callback, and when the root stays GONE. resetStatics clears the static constants and the
 * loader's held references so no Activity or root view carries over to the next test.
 */
package com.jalbedor.lib.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.jalbedor.BackendTest;
import com.jalbedor.baselibrary.utils.CommonUtils;
import com.jalbedor.lib.R;
import com.jalbedor.lib.bean.NewHttpResultBean;
import com.jalbedor.lib.ui.splash.ADConstant;
import com.jalbedor.lib.ui.splash.AdHttpHolderUtils;
import com.jalbedor.lib.ui.splash.TTAdManagerHolder;
import com.jalbedor.login.ui.MemberVipActivity;
import com.jalbedor.login.ui.utils.SharedPUtils;
import com.jalbedor.stub.BackendServer;
import com.qq.e.ads.banner2.UnifiedBannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class BannerADUtilsTest extends BackendTest {

    private Activity host;
    private RelativeLayout root;
    private FrameLayout container;

    @Before
    public void setUpHost() {
        // TTAdSdk keeps static state across tests; resetting it means only tests that call
        // TTAdManagerHolder.init start it.
        TTAdSdk.resetForTest();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        host.setContentView(R.layout.layout_banner_sdk);
        root = host.findViewById(R.id.rl_banner_root);
        container = host.findViewById(R.id.fl_banner_container);
    }

    @After
    public void resetStatics() {
        ADConstant.ad_type_test = 0;
        ADConstant.CSJ_BANNER_HOME_MESSAGE = "demo_csj_banner";
        // Calls with nulls and zeros so the static loader drops this test's Activity, ids and
        // listeners.
        BannerADUtils.loadAdList(null, null, null, null, null, 0, 0, 0);
        BannerADUtils.getInstance().init(null, null, null);
        BannerADUtils.rl_banner_root = null;
    }

    /**
     * Stores the order JSON and turns ads on; both are read when init() runs, so this must come
     * first.
     */
    private static void storeOrder(String json) {
        SPUtils.getInstance().put("NewsFeedData", json);
        SPStaticUtils.put("is_open_ad", true);
    }

    /**
     * Waits for a visible root with one child in the container; a UnifiedBannerView must also hold
     * one child of its own, so the wait covers its ad being filled in.
     */
    private View shownAd() {
        waitFor("banner shown", () -> root.getVisibility() == View.VISIBLE && container.getChildCount() == 1
                && (!(container.getChildAt(0) instanceof UnifiedBannerView)
                || ((UnifiedBannerView) container.getChildAt(0)).getChildCount() == 1));
        return container.getChildAt(0);
    }

    @Test
    public void hostShowsCsjBannerFromFetchedOrder() {
        TTAdManagerHolder.init(RuntimeEnvironment.getApplication());
        SPStaticUtils.put("KEY_IS_SHOW_PRIVACYDIALOG", true);
        TTAdManagerHolder.onPersonalData(true);
        // Fetches an order from BackendServer and stores its data as the app would before the
        // banner is set up.
        AdHttpHolderUtils.getOderList(UUID.randomUUID().toString(), System.currentTimeMillis(), "",
                CommonUtils.getAndroidID(), "official", new AdHttpHolderUtils.OnApiResult() {
                    @Override
                    public void onResponse(String msg) {
                        NewHttpResultBean order = GsonUtils.fromJson(msg, NewHttpResultBean.class);
                        storeOrder(GsonUtils.toJson(order.getData()));
                        // The answer may arrive off the main thread, so init() is posted to the UI
                        // thread.
                        host.runOnUiThread(() -> BannerADUtils.getInstance().init(host, null, null));
                    }

                    @Override
                    public void onFailure(String msg) {
                    }
                });

        View ad = shownAd();
        assertEquals("AD", ((TextView) ad).getText().toString());
        // This banner is laid out 375dp wide.
        assertEquals(SizeUtils.dp2px(375), ad.getLayoutParams().width);

        // Without a caller callback, go-VIP starts MemberVipActivity with channel "test" and close
        // hides the root.
        host.findViewById(R.id.tv_banner_go_vip).performClick();
        Intent vip = shadowOf(host).getNextStartedActivity();
        assertEquals(MemberVipActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals("test", vip.getStringExtra("channel"));
        host.findViewById(R.id.iv_banner_close).performClick();
        assertEquals(View.GONE, root.getVisibility());

        // Collects tracker reports as sdktype/adtype/reporttype; at least two distinct triples
        // must arrive, all starting 3/5/, one being 3/5/0.
        Set<String> hits = new HashSet<>();
        waitFor("tracker hits", () -> {
            hits.clear();
            for (Map<String, String> hit : BackendServer.requests("/report/tracker")) {
                hits.add(hit.get("sdktype") + "/" + hit.get("adtype") + "/" + hit.get("reporttype"));
            }
            return hits.size() >= 2;
        });
        assertTrue(hits.toString(), hits.contains("3/5/0"));
        for (String hit : hits) {
            assertTrue(hits.toString(), hit.startsWith("3/5/"));
        }
    }

    @Test
    public void gdtHeadShowsBannerAndCallerHandlesClicks() {
        // With sdktype 2 at the head the banner is a UnifiedBannerView, laid out 280dp wide.
        storeOrder("[{\"sdktype\":2},{\"sdktype\":3}]");
        AtomicInteger closes = new AtomicInteger();
        AtomicInteger goVips = new AtomicInteger();
        BannerADUtils.getInstance().init(host, "csj-1", "gdt-1", 0, new BannerADUtils.OnBannerClick() {
            @Override
            public void close() {
                closes.incrementAndGet();
            }

            @Override
            public void goToVIP() {
                goVips.incrementAndGet();
            }
        }, root);

        View ad = shownAd();
        assertTrue(ad instanceof UnifiedBannerView);
        assertEquals(SizeUtils.dp2px(280), ad.getLayoutParams().width);
        // With a callback each tap calls it once and does nothing else: the root stays visible and
        // no Activity starts.
        root.findViewById(R.id.iv_banner_close).performClick();
        root.findViewById(R.id.tv_banner_go_vip).performClick();
        assertEquals(1, closes.get());
        assertEquals(1, goVips.get());
        assertEquals(View.VISIBLE, root.getVisibility());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void csjErrorMovesOnAndTestTypeOverridesOrder() {
        // The TT SDK is not started here, so the first entry fails and the loader moves to the
        // second, which shows a UnifiedBannerView.
        storeOrder("[{\"sdktype\":3},{\"sdktype\":2}]");
        BannerADUtils.getInstance().init(host, null, null);
        assertTrue(shownAd() instanceof UnifiedBannerView);

        // setUpHost() rebuilds the Activity and root; ad_type_test 2 then wins over a stored order
        // that lists only sdktype 3.
        setUpHost();
        TTAdManagerHolder.init(RuntimeEnvironment.getApplication());
        storeOrder("[{\"sdktype\":3}]");
        ADConstant.ad_type_test = 2;
        BannerADUtils.getInstance().init(host, null, null);
        assertTrue(shownAd() instanceof UnifiedBannerView);
    }

    @Test
    public void noAdForEmptyCodeVipOrAdsOff() {
        TTAdManagerHolder.init(RuntimeEnvironment.getApplication());
        // A VIP user gets no banner for either order head; settle() gives a late load time to
        // appear before the checks.
        SharedPUtils.setIsVip(host, true);
        for (String order : new String[]{"[{\"sdktype\":3}]", "[{\"sdktype\":2},{\"sdktype\":3}]"}) {
            storeOrder(order);
            BannerADUtils.getInstance().init(host, null, null);
            settle();
            assertEquals(order, View.GONE, root.getVisibility());
            assertEquals(order, 0, container.getChildCount());
        }

        root.setVisibility(View.VISIBLE);
        // The overload taking an extra true flag also leaves the root GONE.
        BannerADUtils.getInstance().init(host, "csj-1", "gdt-1", 0, null, true, root);
        assertEquals(View.GONE, root.getVisibility());

        root.setVisibility(View.VISIBLE);
        // An empty banner code hides the root.
        ADConstant.CSJ_BANNER_HOME_MESSAGE = "";
        BannerADUtils.getInstance().init(host, null, null);
        assertEquals(View.GONE, root.getVisibility());

        root.setVisibility(View.VISIBLE);
        // With is_open_ad false the root is hidden even when codes are passed.
        SPStaticUtils.put("is_open_ad", false);
        BannerADUtils.getInstance().init(host, "csj-1", "gdt-1", 0, null, root);
        assertEquals(View.GONE, root.getVisibility());
    }
}
