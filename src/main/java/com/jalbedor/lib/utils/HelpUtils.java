package com.jalbedor.lib.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.jalbedor.login.ui.MemberVipActivity;
import com.jalbedor.login.ui.utils.SharedPUtils;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.AnalyticsConfig;

/**
 * Helpers for activities: GDT banners and opening the VIP centre.
 */
public class HelpUtils {

    private static final String TAG = "gdtad";

    public interface ADShow {
        void onADShow();
    }

    /** Opens the VIP centre, passing the app's channel. */
    public static void onVipClick(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MemberVipActivity.class);
        intent.putExtra("channel", AnalyticsConfig.getChannel(activity));
        activity.startActivity(intent);
    }

    /**
     * Loads a GDT banner into the container; may be called from any thread. Width and height are
     * in dp: a width of 0 or less fills the container, a height of 0 or less wraps the banner.
     * adShow is told when the banner has an ad; listener (may be null) is told of every event.
     */
    public static void initGDTById(Activity activity, ViewGroup container, String posId,
                                   UnifiedBannerADListener listener, int width, int height, ADShow adShow) {
        if (activity == null || container == null) {
            return;
        }
        // All view work is posted to the UI thread, and by the time it runs the activity may
        // already be finishing.
        activity.runOnUiThread(() -> {
            if (activity.isFinishing()) {
                return;
            }
            // Clearing first means a repeated call, a closed ad switch or a VIP user all leave the
            // container empty rather than holding an old banner.
            container.removeAllViews();
            // A key that was never stored reads false, so banners stay off until is_open_ad is
            // saved as true.
            if (!SPStaticUtils.getBoolean("is_open_ad")) {
                return;
            }
            if (SharedPUtils.getIsVip(activity)) {
                return;
            }
            UnifiedBannerView banner = new UnifiedBannerView(activity, posId, new UnifiedBannerADListener() {
                @Override
                public void onNoAD(AdError error) {
                    Log.d(TAG, "onNoAD " + error.getErrorCode() + " " + error.getErrorMsg());
                    // A failed load removes the banner view, so no empty banner stays on screen.
                    container.removeAllViews();
                    if (listener != null) listener.onNoAD(error);
                }

                @Override
                public void onADReceive() {
                    Log.d(TAG, "onADReceive");
                    // Only this method makes the container visible; nothing here ever hides it. A
                    // container the caller has hidden therefore shows up once an ad arrives.
                    container.setVisibility(View.VISIBLE);
                    if (adShow != null) adShow.onADShow();
                    if (listener != null) listener.onADReceive();
                }

                @Override
                public void onADClicked() {
                    Log.d(TAG, "onADClicked");
                    if (listener != null) listener.onADClicked();
                }
            });
            // For example, width 320 and height 0 give a fixed width of 320 dp converted to pixels
            // and a wrapped height.
            container.addView(banner, new ViewGroup.LayoutParams(
                    width > 0 ? SizeUtils.dp2px(width) : ViewGroup.LayoutParams.MATCH_PARENT,
                    height > 0 ? SizeUtils.dp2px(height) : ViewGroup.LayoutParams.WRAP_CONTENT));
            banner.loadAD();
        });
    }
}
