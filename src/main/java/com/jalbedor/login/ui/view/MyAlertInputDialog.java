/*
 * Wraps an Android Dialog built from a layout with a title, a text field and two buttons.
 * builder() must run first: it creates the dialog and looks up the four views, and every setter,
 * getResult(), show() and dismiss() dereferences those fields, so any of them called before
 * builder() throws a NullPointerException. The setters return this, so a caller chains
 * builder().setTitle(...).setEditText(...).setPositiveButton(...).show() and reads getResult()
 * inside a button listener.
 */
package com.jalbedor.login.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalbedor.lib.R;

/**
 * A small input dialog: a title, a prefilled text field and two buttons. builder() makes the
 * dialog; the setters chain.
 */
public class MyAlertInputDialog {

    private final Context context;
    private Dialog dialog;
    private TextView titleText;
    private EditText editText;
    private Button positiveBtn;
    private Button negativeBtn;

    public MyAlertInputDialog(Context context) {
        this.context = context;
    }

    public MyAlertInputDialog builder() {
        // Each call makes a new Dialog and rebinds all four view fields, so a second builder()
        // leaves the earlier dialog unreachable from this object.
        dialog = new Dialog(context, R.style.dialog_center_sdk);
        dialog.setContentView(R.layout.dialog_myalertinput_sdk);
        titleText = dialog.findViewById(R.id.input_title_text);
        editText = dialog.findViewById(R.id.input_edit);
        positiveBtn = dialog.findViewById(R.id.input_positive_btn);
        negativeBtn = dialog.findViewById(R.id.input_negative_btn);
        return this;
    }

    public MyAlertInputDialog setTitle(String title) {
        titleText.setText(title);
        return this;
    }

    public MyAlertInputDialog setEditText(String text) {
        editText.setText(text);
        // Puts the cursor after the prefilled text so typing appends to it; for "abc" the
        // selection is 3.
        editText.setSelection(editText.getText().length());
        return this;
    }

    public MyAlertInputDialog setPositiveButton(String text, View.OnClickListener listener) {
        positiveBtn.setText(text);
        // The listener is the button's only click handler, so the dialog stays open unless the
        // listener calls dismiss().
        positiveBtn.setOnClickListener(listener);
        return this;
    }

    public MyAlertInputDialog setNegativeButton(String text, View.OnClickListener listener) {
        negativeBtn.setText(text);
        negativeBtn.setOnClickListener(listener);
        return this;
    }

    /** The text in the field. */
    public String getResult() {
        return editText.getText().toString();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
