/*
 * Routes page requests through a global ordered list of interceptors, and reports whether a
 * secondary display is present. handlerNav asks each interceptor in registration order to match
 * the bundle. The first non-null match performs the navigation with the shared static context, and
 * its boolean is returned. When nothing matches, the result is false.
 */
package com.milelio.core.page;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

import com.milelio.core.MaxUIInstance;
import com.milelio.core.monitor.MaxPerformance;

import java.util.ArrayList;
import java.util.List;

public class Navigation {
    public static List<NavigationInterceptor> interceptors = new ArrayList<>();

    /**
     * Passed to every interceptor's nav call, so setContext must run before navigation or
     * interceptors receive null.
     */
    public static Context context;

    public static void addInterceptor(NavigationInterceptor interceptor) {
        if (interceptor != null) {
            interceptors.add(interceptor);
        }
    }

    /**
     * True only for a display that carries both the presentation and the secure flag; a
     * presentation display without the secure flag is not counted.
     */
    public static Boolean hasSubScreen(Context context) {
        DisplayManager manager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display[] displays = manager.getDisplays();
        for (Display d : displays) {
            int flags = d.getFlags();
            if ((flags & Display.FLAG_PRESENTATION) != 0) {
                if ((flags & Display.FLAG_SECURE) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void removeInterceptor(NavigationInterceptor interceptor) {
        if (interceptor != null) {
            interceptors.remove(interceptor);
        }
    }

    public static void setContext(Context context) {
        Navigation.context = context;
    }

    public static boolean handlerNav(MaxPageBundle maxPageBundle) {
        // No instance is available on this path, so interceptors get null for it.
        return handlerNav(null, maxPageBundle);
    }

    public static boolean handlerNav(MaxUIInstance instance, MaxPageBundle maxPageBundle) {
        int sessionID = MaxPerformance.beginSession("NavigationInterceptor", "router");
        for (NavigationInterceptor interceptor : interceptors) {
            Object params = interceptor.match(maxPageBundle);
            if (params != null) {
                // Returns at once with this interceptor's result; later interceptors are never
                // consulted.
                return interceptor.nav(context, instance, maxPageBundle, params);
            }
        }
        MaxPerformance.endSession(sessionID);
        return false;
    }
}
