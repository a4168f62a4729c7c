/*
 * Converts dp to pixels at the screen's density, rounded: 10 dp at 2.75 gives 28.
 */
package com.jalbedor.login.ui.utils;

import android.content.Context;

/**
 * Unit conversion.
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
