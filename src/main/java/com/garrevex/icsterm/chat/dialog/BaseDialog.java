package com.garrevex.icsterm.chat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * Base of the chat's dialogs: a plain dialog without a title bar.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
