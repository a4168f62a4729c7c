package com.jalbedor.login.ui.utils;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable text span in its own colour, without underline, that calls its listener on a tap.
 */
public class FreenoteClickSpan extends ClickableSpan {

    public interface SpanClickListener {
        void onSpanClick();
    }

    /**
     * Integer so that null means no colour was set; the span then uses the paint's link colour.
     */
    private Integer spanTextColor;
    private SpanClickListener spanClickListener;

    /** text is the spanned label; the caller places the span over it. */
    public FreenoteClickSpan(Context context, String text) {
    }

    public void setSpanTextColor(int color) {
        this.spanTextColor = color;
    }

    public void setSpanClickListener(SpanClickListener listener) {
        this.spanClickListener = listener;
    }

    @Override
    public void onClick(View widget) {
        // Without a listener, a tap does nothing.
        if (spanClickListener != null) {
            spanClickListener.onSpanClick();
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if (spanTextColor != null) {
            ds.setColor(spanTextColor);
        } else {
            ds.setColor(ds.linkColor);
        }
        // The underline is always off, whatever colour is used.
        ds.setUnderlineText(false);
    }
}
