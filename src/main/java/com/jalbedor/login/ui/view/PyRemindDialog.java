package com.jalbedor.login.ui.view;

import android.app.Activity;
import android.app.Dialog;

import com.jalbedor.lib.R;

/**
 * Asks the user to accept the agreements before logging in. Both buttons close the dialog and
 * tell the listener which one was tapped.
 */
public class PyRemindDialog extends Dialog {

    private OnPyActionListener listener;

    public PyRemindDialog(Activity activity) {
        super(activity, R.style.dialog_center_sdk);
        setContentView(R.layout.dialog_pyremind_sdk);
        // The dialog is dismissed first, so it is closed even if the listener throws or opens
        // another dialog.
        findViewById(R.id.py_sure_btn).setOnClickListener(v -> {
            dismiss();
            listener.onSure();
        });
        findViewById(R.id.py_cancel_btn).setOnClickListener(v -> {
            dismiss();
            listener.onCancel();
        });
    }

    /**
     * The buttons call the listener without a null check, so set it before the dialog is shown.
     */
    public void setPyActionListener(OnPyActionListener listener) {
        this.listener = listener;
    }

    public interface OnPyActionListener {
        void onSure();

        void onCancel();
    }
}
