package com.jalbedor.login.ui.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Countdown on the SMS-code button: disabled and showing the seconds left ("59s") while it runs,
 * enabled again with "重新获取" when it ends. It stops when the screen is finishing.
 */
public class CountDownTimerUtils extends CountDownTimer {

    private final TextView mTextView;
    private final Activity mActivity;

    /**
     * Total time and tick interval are in milliseconds; the activity is checked on every tick.
     */
    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval, Activity activity) {
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
        this.mActivity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Cancelled on a finishing screen so no further ticks touch its views; after cancel,
        // onFinish does not run.
        if (mActivity.isFinishing()) {
            cancel();
            return;
        }
        // Set on every tick, so the button stays disabled even if something re-enabled it.
        mTextView.setEnabled(false);
        mTextView.setClickable(false);
        // Rounded up, so a 60 s countdown starts at "60s".
        mTextView.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        mTextView.setText("重新获取");
        mTextView.setEnabled(true);
        mTextView.setClickable(true);
    }
}
