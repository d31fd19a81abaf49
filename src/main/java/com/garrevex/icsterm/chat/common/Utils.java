package com.garrevex.icsterm.chat.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Screen helpers of the chat part: start a screen (with optional extras), close one, show a toast.
 */
public class Utils {

    public static void start_Activity(Activity activity, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(activity, cls);
        if (extras != null) intent.putExtras(extras);
        activity.startActivity(intent);
    }

    public static void start_AppCompatActivity(Activity activity, Class<?> cls, Bundle extras) {
        start_Activity(activity, cls, extras);
    }

    public static void finish(Activity activity) {
        activity.finish();
    }

    public static void showLongToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
