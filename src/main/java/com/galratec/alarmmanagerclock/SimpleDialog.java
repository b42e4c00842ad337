/*
 * A dialog built over the layout dialog_simple: the constructor inflates it and keeps its four
 * views, and the setters change the title, the message and the button listener afterwards.
 */
package com.galratec.alarmmanagerclock;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * The ringing screen's dialog: a title, a message and the confirm/cancel buttons, both handed to
 * one click listener.
 */
public class SimpleDialog extends Dialog {

    /**
     * Both buttons are public, so callers can reach them directly, for example to compare against
     * the clicked view.
     */
    public Button bt_confirm;
    public Button bt_cancel;
    private TextView tvTitle;
    private TextView tvMessage;

    public SimpleDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_simple);
        tvTitle = (TextView) findViewById(R.id.dialog_title);
        tvMessage = (TextView) findViewById(R.id.dialog_message);
        bt_confirm = (Button) findViewById(R.id.dialog_confirm);
        bt_cancel = (Button) findViewById(R.id.dialog_cancel);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    /**
     * Both buttons share one listener, so it must tell them apart itself, for example by comparing
     * the clicked view with bt_confirm or bt_cancel.
     */
    public void setClickListener(View.OnClickListener listener) {
        bt_confirm.setOnClickListener(listener);
        bt_cancel.setOnClickListener(listener);
    }
}
