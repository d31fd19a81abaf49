/*
 * Dialog whose constructor inflates the warning-tip layout as its content view through init.
 */
package com.garrevex.icsterm.chat.dialog;

import android.content.Context;

import com.garrevex.icsterm.R;

public class TimeCountDialog extends BaseDialog {

    public TimeCountDialog(Context context, String msg) {
        super(context);
        init();
    }
    private void init() {
        setContentView(R.layout.layout_dialog_warntip);
    }
}
