/*
 * Builds a centred dialog listing the privileges given up, from the list passed to the
 * constructor, with a coupon panel and two buttons the caller fills in through setters. Neither
 * button closes the dialog on its own; the listeners decide and call cloaseDialog.
 */
package com.jalbedor.login.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalbedor.lib.R;
import com.jalbedor.login.ui.adapter.PrerogativeVipAdapter;
import com.jalbedor.login.ui.bean.PrerogativeBean;

import java.util.List;

/**
 * Shown when an H5 payment is given up: the privileges the user would go without, and the best
 * coupon to buy with instead.
 */
public class GiveUpVipDialog extends Dialog {

    private final TextView moneyText;
    private final TextView timeText;
    private final TextView tickeMoneyText;
    private final View buyBtn;
    private final View leaveBtn;

    public GiveUpVipDialog(Activity activity, List<PrerogativeBean.Prerogative> prerogatives) {
        super(activity, R.style.dialog_center_sdk);
        setContentView(R.layout.dialog_giveupvip_sdk);
        RecyclerView list = findViewById(R.id.giveup_prerogative_list);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The privilege rows come only from this constructor argument; no setter replaces them
        // later.
        list.setAdapter(new PrerogativeVipAdapter(activity, prerogatives));
        moneyText = findViewById(R.id.dtcoupon_money_text);
        timeText = findViewById(R.id.dtcoupon_time_text);
        tickeMoneyText = findViewById(R.id.dtcoupon_tickemoney_text);
        buyBtn = findViewById(R.id.giveup_buy_vip_btn);
        leaveBtn = findViewById(R.id.giveup_leave_btn);
    }

    /**
     * Does nothing on a finishing Activity, so callers need no check of their own.
     */
    public void showDialog(Activity activity) {
        if (!activity.isFinishing()) {
            show();
        }
    }

    public void setDtcoupon_Money(String money) {
        // Prefixes the yuan sign: "20" shows as "¥20", so pass the bare amount or the sign appears
        // twice.
        moneyText.setText("¥" + money);
    }

    public void setDtcoupon_Time(String time) {
        // Shown as given, with no date formatting.
        timeText.setText(time);
    }

    public void setDtcoupon_tickeMoney(String text) {
        tickeMoneyText.setText(text);
    }

    /**
     * Only sets the listener; the dialog stays open unless the listener calls cloaseDialog.
     */
    public void setbuy_vip(View.OnClickListener listener) {
        buyBtn.setOnClickListener(listener);
    }

    public void setOnleave_btn(View.OnClickListener listener) {
        leaveBtn.setOnClickListener(listener);
    }

    /**
     * Does nothing when not showing, so either button's listener may call it without a check.
     */
    public void cloaseDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
