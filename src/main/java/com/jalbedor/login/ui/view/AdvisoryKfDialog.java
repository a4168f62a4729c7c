/*
 * Builds a centred dialog with the customer-service number, or a no-number notice, and a close
 * button.
 */
package com.jalbedor.login.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.TextView;

import com.jalbedor.lib.R;

/**
 * Shows the customer-service number the host app passed in.
 */
public class AdvisoryKfDialog extends Dialog {

    public AdvisoryKfDialog(Activity activity, String kfNumber) {
        super(activity, R.style.dialog_center_sdk);
        setContentView(R.layout.dialog_advisorykf_sdk);
        TextView numberText = findViewById(R.id.kf_number_text);
        // A null or empty number shows "暂无客服电话" instead of an empty label.
        numberText.setText(TextUtils.isEmpty(kfNumber) ? "暂无客服电话" : "客服电话: " + kfNumber);
        findViewById(R.id.kf_close_btn).setOnClickListener(v -> dismiss());
    }

    public void showDialog(Activity activity) {
        // Skips show() on a finishing Activity, so no dialog is attached to a closing window.
        if (!activity.isFinishing()) {
            show();
        }
    }
}
