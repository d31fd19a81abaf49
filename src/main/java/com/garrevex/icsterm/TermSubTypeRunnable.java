/*
 * Captures a MainActivity and five views when constructed and, when run, passes the views in the
 * same order to the activity's _lambda$updateTermSubType$2$MainActivity method, so that call can
 * be handed around and run later as a Runnable.
 */
package com.garrevex.icsterm;

import android.view.View;

public final class TermSubTypeRunnable implements Runnable {
    public final MainActivity activity;
    public final View firstView, secondView,thirdView,fourthView,fifthView;

    public TermSubTypeRunnable(MainActivity activity, View firstView, View secondView, View thirdView, View fourthView, View fifthView) {
        this.activity = activity;
        this.firstView = firstView;
        this.secondView = secondView;
        this.thirdView = thirdView;
        this.fourthView = fourthView;
        this.fifthView = fifthView;
    }

    @Override
    public final void run() {
        activity._lambda$updateTermSubType$2$MainActivity(this.firstView,this.secondView,this.thirdView,this.fourthView,this.fifthView);
    }
}
