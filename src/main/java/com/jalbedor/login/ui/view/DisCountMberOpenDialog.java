/*
 * Builds a centred coupon dialog whose texts and button action the caller sets after construction,
 * then shows with showDialog and closes with cloaseDialog. The views are looked up once in the
 * constructor and kept in final fields.
 */
package com.jalbedor.login.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.jalbedor.lib.R;

/**
 * Offers the new-user coupon: its value, when it applies and until when; the button applies it.
 */
public class DisCountMberOpenDialog extends Dialog {

    private final TextView moneyText;
    private final TextView sloganText;
    private final TextView sloganBottomText;
    private final View immediateuseBtn;

    public DisCountMberOpenDialog(Activity activity) {
        super(activity, R.style.dialog_center_sdk);
        setContentView(R.layout.dialog_discountmber_sdk);
        // A tap outside dismisses the dialog without running the button's listener.
        setCanceledOnTouchOutside(true);
        moneyText = findViewById(R.id.dismebr_money_text);
        sloganText = findViewById(R.id.titile_slogan_text);
        sloganBottomText = findViewById(R.id.titile_slogan_bottom_text);
        immediateuseBtn = findViewById(R.id.immediateuse_btn);
    }

    public void showDialog(Activity activity) {
        if (!activity.isFinishing()) {
            show();
        }
    }

    public void setDisMebrMoney(String money) {
        moneyText.setText(money);
    }

    public void setTitileSloganText(String text) {
        sloganText.setText(text);
    }

    public void setTitileSloganBottomText(String text) {
        sloganBottomText.setText(text);
    }

    /**
     * The button does not close the dialog by itself; the listener calls cloaseDialog when it
     * should go.
     */
    public void setImmediateuse_btn(View.OnClickListener listener) {
        immediateuseBtn.setOnClickListener(listener);
    }

    /**
     * Guarded by isShowing, so a second call, or one before show, does nothing.
     */
    public void cloaseDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
