/*
 * Tracks the activity most recently created or resumed, in one eagerly built instance reached
 * through getPageStack. It forwards resume and destroy events to ShadUI, which reads topActivity
 * to decide where dialogs and the float go.
 */
package com.milelio.shad.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class PageStack implements Application.ActivityLifecycleCallbacks {
    private static PageStack pageStack = new PageStack();
    Activity topActivity;

    public static PageStack getPageStack() {
        return pageStack;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        this.topActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.topActivity = activity;
        ShadUI.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ShadUI.onActivityDestroyed(activity);
        // It only clears when the destroyed activity is the tracked one, so destroying a
        // background activity keeps the current top.
        if (activity == this.topActivity) {
            this.topActivity = null;
        }
    }
}
