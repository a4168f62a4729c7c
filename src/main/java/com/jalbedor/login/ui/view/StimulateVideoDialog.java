package com.jalbedor.login.ui.view;

import android.app.Dialog;
import android.content.Context;

/**
 * The rewarded-video offer of the VIP centre. The centre only declares a field of this type and
 * never builds one, so it is a bare dialog.
 */
public class StimulateVideoDialog extends Dialog {

    public StimulateVideoDialog(Context context) {
        super(context);
    }
}
