// Stand-in for MPAndroidChart (not served here): the members the chart components call, drawing on the Android Canvas.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public final class Utils {
    public static float convertDpToPixel(float dp) {
        // Needs no Utils.init here; MPAndroidChart returns dp unchanged until it is initialised.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
