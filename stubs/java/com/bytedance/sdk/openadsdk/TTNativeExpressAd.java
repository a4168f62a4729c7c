// Stand-in for the CSJ (Pangle) ad SDK: an express ad whose rendered view is a plain grey "AD" placeholder.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TTNativeExpressAd {

    // 3 = opens a landing page (4 would be a download ad).
    private static final int INTERACTION_TYPE = 3;

    private final Context context;
    private final AdSlot slot;
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        // The activity is ignored; the SDK would show its dislike dialog in it.
        dislikeCallback = callback;
    }

    public int getInteractionType() {
        return INTERACTION_TYPE;
    }

    /** The placeholder is not a download ad, so the listener is never called. */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    /**
     * Builds the placeholder at the accepted size (dp; height 0 means the 640:100 banner ratio)
     * and reports onRenderSuccess. A click reports onAdClicked, showing on screen onAdShow, and a
     * long press stands for choosing a dislike reason.
     */
    public void render() {
        if (listener == null) {
            return;
        }
        float w = slot.getExpressViewAcceptedWidth();
        float h = slot.getExpressViewAcceptedHeight() > 0 ? slot.getExpressViewAcceptedHeight() : w * 100 / 640;
        float density = context.getResources().getDisplayMetrics().density;
        TextView view = new TextView(context);
        view.setText("AD");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.GRAY);
        view.setLayoutParams(new ViewGroup.LayoutParams((int) (w * density), (int) (h * density)));
        view.setOnClickListener(v -> listener.onAdClicked(v, INTERACTION_TYPE));
        view.setOnLongClickListener(v -> {
            if (dislikeCallback != null) {
                dislikeCallback.onSelected(0, "不感兴趣", false);
            }
            return true;
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                listener.onAdShow(v, INTERACTION_TYPE);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        // Called before render() returns, where the SDK calls it later once rendering is done.
        listener.onRenderSuccess(view, w, h);
    }
}
