package com.garrevex.icsterm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garrevex.icsterm.ui.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.security.Permission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
    private enum State { CREATED, RESUMED, PAUSED, STOPPED }
    private final Map<ActivityController<? extends Activity>, State> state = new HashMap<>();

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

    /** Grants the permissions, taps the icon and returns the login screen. */
    LoginActivity loginScreen() {
        grantPermissions();
        launch();
        return (LoginActivity) follow();
    }

    /** Logs in on the login screen as the user (password 123456, server 127.0.0.1) and returns the main screen. */
    Activity mainScreen(String user) {
        LoginActivity login = loginScreen();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        ((EditText) login.findViewById(R.id.server)).setText("127.0.0.1");
        login.findViewById(R.id.login).performClick();
        Activity main = follow();
        assertTrue(main instanceof MainActivity);
        return main;
    }

    Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            for (ActivityController<? extends Activity> p : live) {
                if (state.get(p) == State.RESUMED && !p.get().isFinishing()) {
                    p.pause();
                    state.put(p, State.PAUSED);
                }
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            live.add(c);
            c.create();
            state.put(c, State.CREATED);
            // Android does not start an activity that finished in onCreate.
            if (!c.get().isFinishing()) {
                c.start().postCreate(null).resume().visible();
                state.put(c, State.RESUMED);
                for (ActivityController<? extends Activity> p : live) {
                    if (state.get(p) == State.PAUSED && !p.get().isFinishing()) {
                        p.stop();
                        state.put(p, State.STOPPED);
                    }
                }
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

    /** The system recreates the top activity from its saved state, as when the device turns. */
    Activity recreate() {
        live.get(live.size() - 1).recreate();
        idle();
        return top();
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
        List<ActivityController<? extends Activity>> gone = new ArrayList<>();
        for (ActivityController<? extends Activity> c : live) {
            if (c != keep && c.get().isFinishing()) gone.add(c);
        }
        if (gone.isEmpty()) return;
        for (ActivityController<? extends Activity> c : gone) {
            if (state.get(c) == State.RESUMED) {
                c.pause();
                state.put(c, State.PAUSED);
            }
        }
        live.removeAll(gone);
        // The activity below comes back to the front.
        if (!live.isEmpty()) {
            ActivityController<? extends Activity> top = live.get(live.size() - 1);
            if (state.get(top) == State.STOPPED) top.restart().start().resume();
            else if (state.get(top) == State.PAUSED) top.resume();
            if (state.get(top) != State.CREATED) state.put(top, State.RESUMED);
        }
        for (ActivityController<? extends Activity> c : gone) {
            if (state.get(c) == State.PAUSED) c.stop();
            c.destroy();
            state.remove(c);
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
    void waitFor(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            if (!done.getAsBoolean()) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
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
