/*
 * Tests the coupon chooser (DtCouponActivity), the coupon centre (UserMemberActivity) and the
 * exchange screen (ExChangeMemberActivity) against BackendServer. user() registers a device for a
 * token and user id and grants tickets; open() passes the goods price, the user and the screen
 * type as extras. list() waits until the recycler is visible with exactly the expected number of
 * rows, and result() requires a finished screen with RESULT_OK. Exchanges run by building the
 * exchange screen from the intent the coupon screen started and then feeding its result back with
 * receiveResult.
 */
package com.jalbedor.login.ui.activity;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.jalbedor.BackendTest;
import com.jalbedor.lib.R;
import com.jalbedor.login.ui.common.Conts;
import com.jalbedor.login.ui.utils.SharedPUtils;
import com.jalbedor.stub.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 6: the coupon chooser, the coupon centre and the exchange screen. */
public class DtCouponActivityTest extends BackendTest {

    /**
     * Set by user(), which every test calls before opening a screen.
     */
    private String token, userId;

    private void user(String... tickets) throws IOException {
        // Device registration returns Token and Userid at the top level of the response, not
        // inside a Detail object.
        JsonObject r = postForm(Conts.USERDEVICEREGIST, "deviceId", "dev-coupons", "pkgname", "com.jalbedor.lib");
        token = r.get("Token").getAsString();
        userId = r.get("Userid").getAsString();
        for (String t : tickets) {
            give(t, false);
        }
    }

    private void give(String ticketId, boolean used) throws IOException {
        // isused is sent as "1" or "0". emptyScreensReloadWhenTheExchangeScreenIsLeft relies on a
        // later call with "0" making an earlier used ticket listable.
        postForm(Conts.INSERTUSERTICKET, "userid", userId, "ticketId", ticketId, "isused", used ? "1" : "0");
    }

    private <T extends Activity> T open(Class<T> screen, double goodsMoney, String type) {
        // type may be null, as in the chooser and centre tests, and the extra is then put as null.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("goodsMoney", goodsMoney)
                .putExtra("userId", userId).putExtra("userToken", token).putExtra("type", type);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static RecyclerView list(Activity a, int rows) {
        RecyclerView rv = a.findViewById(R.id.coipon_recycler_view);
        // Both the visibility and the exact child count must match, so a stale row count keeps the
        // test waiting.
        waitFor(rows + " coupon rows", () -> rv.getVisibility() == View.VISIBLE && rv.getChildCount() == rows);
        return rv;
    }

    private static List<String> names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Names are read in display order, so the list comparisons below also check the sort
            // order.
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.dtcoupon_name)).getText().toString());
        }
        return names;
    }

    private static Intent result(Activity a) {
        assertTrue(a.isFinishing());
        assertEquals(RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent();
    }

    private static void assertCoupon(Intent r, String id, double triger, double value) {
        assertEquals(id, r.getStringExtra("TicketId"));
        // A delta of 0 demands exact values, and a missing extra reads as 0.
        assertEquals(triger, r.getDoubleExtra("TrigerMoney", 0), 0);
        assertEquals(value, r.getDoubleExtra("TicketValue", 0), 0);
    }

    private Intent exchangeAsked(Activity a) {
        // Tapping the "no usable coupon" text must open the exchange screen with the user's token
        // and the coupon type.
        a.findViewById(R.id.nonuse_dtcoupon_text).performClick();
        Intent ask = shadowOf(a).getNextStartedActivity();
        assertEquals(ExChangeMemberActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(token, ask.getStringExtra("userToken"));
        assertEquals("优惠券", ask.getStringExtra("type"));
        return ask;
    }

    private static void redeem(ExChangeMemberActivity ex, String code) {
        ((EditText) ex.findViewById(R.id.exchange_code_edit)).setText(code);
        ex.findViewById(R.id.exchange_btn).performClick();
    }

    @Test
    public void chooserListsUsableCouponsFirstAndReturnsTheTappedOne() throws IOException {
        // At a price of 60 the 50-off-20 coupon is usable and comes first, the 100-off-40 coupon
        // follows and the expired one comes last. The used ticket is not listed.
        user("T-100OFF40", "T-OLD", "T-50OFF20");
        give("T-EX15", true);
        DtCouponActivity a = open(DtCouponActivity.class, 60, null);
        RecyclerView rv = list(a, 3);
        assertEquals(Arrays.asList("满50减20券", "满100减40券", "已过期券"), names(rv));
        // Tapping the second row returns the 100-off-40 coupon even though the price of 60 is
        // below its threshold.
        rv.getChildAt(1).performClick();
        Intent r = result(a);
        assertCoupon(r, "T-100OFF40", 100, 40);
        assertFalse(r.getBooleanExtra("back", true));
        assertFalse(r.getBooleanExtra("isBackForExChange", true));
    }

    @Test
    public void chooserBackReturnsFirstUsableNoneOrDeselected() throws IOException {
        user("T-100OFF40", "T-50OFF20");
        // At a price of 50 the 50-off-20 coupon counts as usable, so a threshold equal to the
        // price qualifies and back returns it.
        DtCouponActivity a = open(DtCouponActivity.class, 50, null);
        list(a, 2);
        a.onBackPressed();
        Intent r = result(a);
        assertCoupon(r, "T-50OFF20", 50, 20);
        assertFalse(r.getBooleanExtra("back", true));

        a = open(DtCouponActivity.class, 50, null);
        // Tapping the select mark of the chosen row clears the choice, so back reports "back" true
        // with no ticket and resultStr false.
        list(a, 2).getChildAt(0).findViewById(R.id.dtcoupon_select).performClick();
        a.findViewById(R.id.iv_back).performClick();
        r = result(a);
        assertTrue(r.getBooleanExtra("back", false));
        assertFalse(r.getBooleanExtra("resultStr", true));
        assertNull(r.getStringExtra("TicketId"));

        // issue 24 find 3: a coupon re-marked by its select mark is what back returns
        a = open(DtCouponActivity.class, 50, null);
        // A second tap on the same mark selects the coupon again, and back then returns it.
        list(a, 2).getChildAt(0).findViewById(R.id.dtcoupon_select).performClick();
        list(a, 2).getChildAt(0).findViewById(R.id.dtcoupon_select).performClick();
        a.onBackPressed();
        assertCoupon(result(a), "T-50OFF20", 50, 20);

        // At a price of 10 no coupon is usable, so back reports "back" true with resultStr true
        // and no ticket.
        a = open(DtCouponActivity.class, 10, null);
        list(a, 2);
        a.findViewById(R.id.iv_back).performClick();
        r = result(a);
        assertTrue(r.getBooleanExtra("back", false));
        assertTrue(r.getBooleanExtra("resultStr", false));
        assertNull(r.getStringExtra("TicketId"));
    }

    @Test
    public void centreListsOnlyUnusedUnexpiredCouponsAndReturnsTheTappedOne() throws IOException {
        // The centre hides both the expired ticket and the used one and leaves one row.
        user("T-OLD", "T-50OFF20");
        give("T-100OFF40", true);
        UserMemberActivity a = open(UserMemberActivity.class, 0, null);
        RecyclerView rv = list(a, 1);
        assertEquals(Arrays.asList("满50减20券"), names(rv));
        rv.getChildAt(0).performClick();
        Intent r = result(a);
        assertCoupon(r, "T-50OFF20", 50, 20);
        assertFalse(r.getBooleanExtra("back", true));
        assertFalse(r.getBooleanExtra("isBackForExChange", true));
    }

    @Test
    public void exchangedCouponIsHandedBackByBothCouponScreens() throws IOException {
        user();
        DtCouponActivity dt = open(DtCouponActivity.class, 60, null);
        Intent ask = exchangeAsked(dt);
        ExChangeMemberActivity ex = Robolectric.buildActivity(ExChangeMemberActivity.class, ask).setup().get();
        // The code TICKET15A exchanges for ticket T-EX15, 15 off above 30; the result sets
        // isSkipMember and isExChangeDt.
        redeem(ex, "TICKET15A");
        waitFor("the exchange", ex::isFinishing);
        Intent got = result(ex);
        assertTrue(got.getBooleanExtra("isSkipMember", false));
        assertTrue(got.getBooleanExtra("isExChangeDt", false));
        assertCoupon(got, "T-EX15", 30, 15);

        // Both coupon screens hand the exchanged coupon straight back and finish with
        // isBackForExChange true.
        shadowOf(dt).receiveResult(ask, RESULT_OK, got);
        UserMemberActivity um = open(UserMemberActivity.class, 0, null);
        shadowOf(um).receiveResult(exchangeAsked(um), RESULT_OK, got);
        for (Activity a : new Activity[]{dt, um}) {
            Intent r = result(a);
            assertCoupon(r, "T-EX15", 30, 15);
            assertFalse(r.getBooleanExtra("back", true));
            assertTrue(r.getBooleanExtra("isBackForExChange", false));
        }
    }

    @Test
    public void emptyScreensReloadWhenTheExchangeScreenIsLeft() throws IOException {
        user();
        // With only a used ticket, each screen shows its empty view and hides the list.
        give("T-50OFF20", true);
        Activity[] screens = {open(DtCouponActivity.class, 60, null), open(UserMemberActivity.class, 0, null)};
        for (Activity a : screens) {
            waitFor("the empty view", () -> a.findViewById(R.id.no_coupontmenu).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, a.findViewById(R.id.coipon_recycler_view).getVisibility());
        }
        // Marking the ticket unused before leaving the exchange screens lets the reload show it.
        give("T-50OFF20", false);
        for (Activity a : screens) {
            Intent ask = exchangeAsked(a);
            ExChangeMemberActivity ex = Robolectric.buildActivity(ExChangeMemberActivity.class, ask).setup().get();
            ex.findViewById(R.id.iv_back).performClick();
            Intent back = result(ex);
            // Leaving the exchange screen by its back arrow reports isBack, and each coupon screen
            // then reloads its list instead of finishing.
            assertTrue(back.getBooleanExtra("isBack", false));
            shadowOf(a).receiveResult(ask, RESULT_OK, back);
            assertEquals(Arrays.asList("满50减20券"), names(list(a, 1)));
            assertEquals(View.GONE, a.findViewById(R.id.no_coupontmenu).getVisibility());
            assertFalse(a.isFinishing());
        }
    }

    @Test
    public void vipCodeRefreshesTheStoredVipState() throws IOException {
        user();
        // The type "会员" makes the exchange screen treat the code as a VIP code.
        ExChangeMemberActivity ex = open(ExChangeMemberActivity.class, 0, "会员");
        redeem(ex, "VIP7DAYS01");
        waitFor("the exchange", ex::isFinishing);
        Intent r = result(ex);
        assertTrue(r.getBooleanExtra("isSkipMember", false));
        assertFalse(r.getBooleanExtra("isExChangeDt", true));
        assertTrue(SharedPUtils.getIsVip(ex));
        assertFalse(SharedPUtils.getIsVipLife(ex));
        assertEquals("您已经是周VIP会员", SharedPUtils.getVipName(ex));
        // A seven-day code stores an expiry that starts with the date seven days from today and
        // sets no lifetime flag.
        assertTrue(SharedPUtils.getVipExpire(ex).startsWith(LocalDate.now().plusDays(7).toString()));
    }

    @Test
    public void emptyUnknownAndUsedCodesAreRefused() throws IOException {
        user();
        ExChangeMemberActivity ex = open(ExChangeMemberActivity.class, 0, "优惠券");
        // A code of only a space counts as empty and is refused without any exchange request.
        redeem(ex, " ");
        assertTrue(ShadowToast.showedCustomToast("兑换码不能为空", android.R.id.message));
        assertTrue(BackendServer.requests(Conts.EXCHANGE).isEmpty());

        redeem(ex, "NOSUCHCODE");
        waitFor("unknown code toast", () -> ShadowToast.showedCustomToast("兑换码无效", android.R.id.message));
        // Redeeming TICKET15B directly first makes the screen's own attempt meet an already used
        // code.
        postForm(Conts.EXCHANGE, "Token", token, "Code", "TICKET15B");
        redeem(ex, "TICKET15B");
        waitFor("used code toast", () -> ShadowToast.showedCustomToast("兑换码已使用", android.R.id.message));
        assertFalse(ex.isFinishing());
        // After each refusal the screen stays open and the button is enabled again.
        assertTrue(ex.findViewById(R.id.exchange_btn).isEnabled());
    }
}
