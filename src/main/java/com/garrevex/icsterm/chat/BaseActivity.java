package com.garrevex.icsterm.chat;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the chat's setting screens. A subclass calls hideStatusBar() before super.onCreate and
 * may set its layout before or after it; onCreate then runs the hooks initControl, initView,
 * initData and setListener in that order.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initControl();
        initView();
        initData();
        setListener();
    }

    /** Full screen without a title; only before the layout is set. */
    public void hideStatusBar() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    protected void initControl() {
    }

    protected void initView() {
    }

    protected void initData() {
    }

    protected void setListener() {
    }
}
