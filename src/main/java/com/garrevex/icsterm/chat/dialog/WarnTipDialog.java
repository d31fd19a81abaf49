package com.garrevex.icsterm.chat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.garrevex.icsterm.R;

/**
 * Warning dialog with a message, OK and cancel. OK hands the dialog to the listener, which
 * dismisses it itself; cancel just closes it.
 */
public class WarnTipDialog extends Dialog implements View.OnClickListener {
    private DialogInterface.OnClickListener okListener;

    public WarnTipDialog(Context context, String msg) {
        super(context);
        setContentView(R.layout.layout_dialog_warntip);
        ((TextView) findViewById(R.id.tv_warntip_msg)).setText(msg);
        findViewById(R.id.btn_warntip_ok).setOnClickListener(this);
        findViewById(R.id.btn_warntip_cancel).setOnClickListener(this);
    }

    public void setBtnOkLinstener(DialogInterface.OnClickListener listener) {
        okListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_warntip_ok && okListener != null) {
            okListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
        } else {
            dismiss();
        }
    }
}
