// Stand-in for the GDT (Tencent) ad SDK: a banner whose ad is a plain grey "AD" placeholder.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {

    // Banner placeholder height in dp.
    private static final int AD_HEIGHT_DP = 50;

    private final String posId;
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Answers later on the main looper: for a position id, fills the banner with the placeholder
     * and reports onADReceive (a click on it reports onADClicked); for an empty id, onNoAD.
     */
    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(5004, "no ad for an empty position id"));
                return;
            }
            TextView ad = new TextView(getContext());
            ad.setText("AD");
            ad.setGravity(Gravity.CENTER);
            ad.setTextColor(Color.WHITE);
            ad.setBackgroundColor(Color.GRAY);
            ad.setOnClickListener(v -> listener.onADClicked());
            removeAllViews();
            addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT,
                    (int) (AD_HEIGHT_DP * getResources().getDisplayMetrics().density)));
            listener.onADReceive();
        });
    }
}
