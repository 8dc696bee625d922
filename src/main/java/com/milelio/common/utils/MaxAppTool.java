/*
 * Keeps process-wide references to the Application and to the most recently created or resumed
 * activity, kept current by lifecycle callbacks registered in init. Until init runs,
 * getApplication and getTopActivity return null and isAppDebug returns false.
 */
package com.milelio.common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

@SuppressLint("StaticFieldLeak")
public class MaxAppTool {
    private static Application applicationContext;
    private static Activity activity;


    public static Application getApplication() {
        return applicationContext;
    }

    public static Activity getTopActivity() {
        return activity;
    }

    private static boolean debuggable;

    public static synchronized void init(final Context context) {
        applicationContext = (Application) context.getApplicationContext();
        // True when the FLAG_DEBUGGABLE bit is set in the application flags.
        debuggable = (applicationContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Each call to init registers another set of these callbacks.
        applicationContext.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                MaxAppTool.activity = activity;

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                MaxAppTool.activity = activity;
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
                // Cleared only when the destroyed activity is the tracked one. Example: A resumed,
                // then B created, so B is tracked; destroying B leaves null until A resumes again.
                if (MaxAppTool.activity == activity) {
                    MaxAppTool.activity = null;
                }
            }
        });
    }

    public static boolean isAppDebug() {
        return debuggable;
    }
}
