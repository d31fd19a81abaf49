package com.garrevex.icsterm.tools.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * 全屏切换: turns the current screen between portrait and landscape.
 */
public class ScreenRotateUtils {
    private static final ScreenRotateUtils instance = new ScreenRotateUtils();
    private Activity mActivity;

    public static ScreenRotateUtils getInstance(Activity activity) {
        instance.mActivity = activity;
        return instance;
    }

    public boolean isLandscape() {
        return mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void toggleRotate() {
        mActivity.setRequestedOrientation(isLandscape()
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}
