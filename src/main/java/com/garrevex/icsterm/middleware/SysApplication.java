package com.garrevex.icsterm.middleware;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the screens that register themselves (the calling screen). swSystemConfigure asks it
 * whether such a screen is still open before it opens another one for an incoming call.
 * Screens are held weakly, so a destroyed screen is simply dropped.
 */
public class SysApplication {
    private static final SysApplication instance = new SysApplication();

    private final List<WeakReference<Activity>> mActivities = new ArrayList<>();

    public static SysApplication getInstance() {
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        prune();
        mActivities.add(new WeakReference<>(activity));
    }

    /**
     * True while a registered screen is alive and not finishing.
     */
    public synchronized boolean hasActiveActivity() {
        prune();
        return !mActivities.isEmpty();
    }

    private void prune() {
        Iterator<WeakReference<Activity>> it = mActivities.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            if (a == null || a.isFinishing() || a.isDestroyed()) {
                it.remove();
            }
        }
    }
}
