package com.garrevex.icsterm;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Drives the app under Robolectric as Android would: starts the manifest's launcher activity,
 * brings up each activity the app starts, and destroys the ones that finish once the next one is up.
 * System.exit is turned into an {@link Exit} exception so the test JVM survives the app's exit.
 */
final class AppDriver {
    static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CAMERA,
            Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO};

    /** Thrown instead of ending the JVM when the app calls System.exit. */
    static final class Exit extends SecurityException {
        final int status;

        Exit(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> live = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> resumed = new ArrayList<>();

    AppDriver() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exit(status);
            }
        });
    }

    /** Lifts the System.exit guard. */
    void close() {
        System.setSecurityManager(null);
    }

    void grantPermissions() {
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    /** Taps the app's icon in the launcher. */
    Activity launch() {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            live.add(c);
            c.create();
            // Android does not start an activity that finished in onCreate.
            if (!c.get().isFinishing()) {
                c.start().postCreate(null).resume().visible();
                resumed.add(c);
            }
            reap(c);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Brings up the activity the app started last, or returns null when it started none. */
    Activity next() {
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) return null;
        // A system screen (e.g. the permission dialog) stays over the app; the test plays the user there.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) return null;
        return start(intent);
    }

    /** Brings up every started activity in turn and returns the one on top. */
    Activity follow() {
        while (next() != null) {
        }
        return top();
    }

    /** The activity on top, or null. */
    Activity top() {
        return live.isEmpty() ? null : live.get(live.size() - 1).get();
    }

    /** The user leaves and comes back to the top activity (e.g. after a system permission dialog). */
    void pauseResume() {
        live.get(live.size() - 1).pause().resume();
        idle();
    }

    /** Destroys every finishing activity, as the system does once the next one is up. */
    void reap() {
        reap(null);
    }

    private void reap(ActivityController<? extends Activity> keep) {
        for (ActivityController<? extends Activity> c : new ArrayList<>(live)) {
            if (c != keep && c.get().isFinishing()) {
                live.remove(c);
                if (resumed.remove(c)) c.pause().stop();
                c.destroy();
            }
        }
    }

    /** Closes every screen (as the system does when the task is removed); returns the app's exit status, or null. */
    Integer quit() {
        Integer status = null;
        for (int i = live.size() - 1; i >= 0; i--) {
            try {
                live.get(i).get().finish();
            } catch (Exit e) {
                status = e.status;
            }
        }
        try {
            reap();
            idle();
        } catch (Exit e) {
            status = e.status;
        }
        return status;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    /** Runs the main looper until a background thread has posted its result, at most 10 s. */
    void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            if (!done.getAsBoolean()) Thread.sleep(50);
        }
        idle();
    }

    /** The texts of the visible TextViews (buttons included) under the activity's window. */
    static List<String> visibleTexts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            boolean secret = t.getTransformationMethod() instanceof PasswordTransformationMethod;
            if (t.getText().length() > 0) out.add(secret ? "••••••" : t.getText().toString());
            else if (t.getHint() != null && t.getHint().length() > 0) out.add(t.getHint().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
