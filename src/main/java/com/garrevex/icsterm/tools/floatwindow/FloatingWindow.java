package com.garrevex.icsterm.tools.floatwindow;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.garrevex.icsterm.tools.utils.LogFile;

/**
 * 悬浮窗: shows a view as a system overlay (needs the overlay permission) while the conference runs
 * in the background, and brings the app back to the front.
 */
public class FloatingWindow {
    private static final String TAG = "FloatingWindow";
    private WindowManager mWindowManager;
    private View mFloatView;

    public void showFloatingWindowView(Context context, View view) {
        dismiss();
        mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        lp.format = PixelFormat.RGBA_8888;
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        lp.gravity = Gravity.END | Gravity.TOP;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        try {
            mWindowManager.addView(view, lp);
            mFloatView = view;
        } catch (Exception e) {
            LogFile.e(TAG, "showFloatingWindowView: " + e);
        }
    }

    public void dismiss() {
        if (mWindowManager != null && mFloatView != null) {
            try {
                mWindowManager.removeView(mFloatView);
            } catch (Exception e) {
                LogFile.e(TAG, "dismiss: " + e);
            }
        }
        mFloatView = null;
    }

    /** Brings the activity's task back to the front. */
    public void setTopApp(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            if (task.getTaskInfo().taskId == activity.getTaskId()) {
                task.moveToFront();
                return;
            }
        }
        Intent intent = new Intent(activity, activity.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
