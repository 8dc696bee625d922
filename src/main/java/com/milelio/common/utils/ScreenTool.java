/*
 * Reports screen size in pixels and the current orientation. Sizes come either from the app's
 * display metrics or from the real size of the default display. Real sizes are read once per
 * orientation and kept in a shared two-slot cache for the life of the process. Width and height
 * calls share the same slot, and both real-size getters are synchronized on the class.
 */
package com.milelio.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

/**
 * <pre>
 *     desc  : Screen Tools
 * </pre>
 */
public class ScreenTool {

    private final static int PORTRAIT = 0, LANDSCAPE = 1;
    /**
     * Slot 0 holds the portrait size and slot 1 every other orientation. A slot stays null until
     * first filled and is never reset.
     */
    private static volatile Point[] mRealSizes = new Point[2];

    /**
     * Display-metrics width, or 0 for a null context.
     */
    public static int getScreenWidth(Context context) {
        return context != null ? context.getResources().getDisplayMetrics().widthPixels : 0;
    }

    public static int getScreenHeight(Context context) {
        return context != null ? context.getResources().getDisplayMetrics().heightPixels : 0;
    }


    public static boolean isScreenOriatationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Get the actual width of the screen as much as possible.
     * The result is cached per orientation.
     */
    public static synchronized int getRealScreenWidth(Context context) {
        // Any orientation other than portrait, including undefined, maps to the landscape slot.
        int position = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? PORTRAIT : LANDSCAPE;
        if (mRealSizes[position] == null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Without a WindowManager the metrics width is returned and nothing is cached, so the
            // next call tries again.
            if (windowManager == null) {
                return getScreenWidth(context);
            }
            Display display = windowManager.getDefaultDisplay();
            Point outPoint = new Point();
            display.getRealSize(outPoint);
            // Example: a first portrait call stores, say, 1080 by 2400. A later
            // getScreenRealHeight in portrait then returns 2400 from this slot without querying
            // the display.
            mRealSizes[position] = outPoint;
        }
        return mRealSizes[position].x;
    }

    /**
     * Get the actual height of the screen as much as possible.
     * The result is cached per orientation.
     */
    public static synchronized int getScreenRealHeight(Context context) {
        int position = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? PORTRAIT : LANDSCAPE;
        if (mRealSizes[position] == null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager == null) {
                return getScreenHeight(context);
            }
            Display display = windowManager.getDefaultDisplay();
            Point outPoint = new Point();
            display.getRealSize(outPoint);
            mRealSizes[position] = outPoint;
        }
        return mRealSizes[position].y;
    }
}
