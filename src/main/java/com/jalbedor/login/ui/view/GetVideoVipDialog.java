package com.jalbedor.login.ui.view;

import android.app.Activity;
import android.app.Dialog;

import com.jalbedor.lib.R;

/**
 * Tells a new lifetime member about the video membership that comes with it.
 */
public class GetVideoVipDialog extends Dialog {

    public GetVideoVipDialog(Activity activity) {
        super(activity, R.style.dialog_center_sdk);
        setContentView(R.layout.dialog_getvideovip_sdk);
        findViewById(R.id.videovip_close_btn).setOnClickListener(v -> dismiss());
    }

    /**
     * Skips show() once the Activity is finishing, because its window can no longer host a dialog.
     */
    public void showDialog(Activity activity) {
        if (!activity.isFinishing()) {
            show();
        }
    }
}
