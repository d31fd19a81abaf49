package com.garrevex.icsterm.tools.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 搜索输入框. The screens use it only as an EditText (text watcher on the search field).
 */
public class ClearEditText extends EditText {
    public ClearEditText(Context context) {
        super(context);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
