package com.sunmi.scalelibrary;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Stand-in for the maker's scale library: reports the version of the installed scale service app.
 */
public class ScaleManager {
    private final Context context;

    private ScaleManager(Context context) {
        this.context = context;
    }

    public static ScaleManager getInstance(Context context) {
        return new ScaleManager(context.getApplicationContext());
    }

    /**
     * The scale service app's version name, "" when it is not installed.
     */
    public String getServiceVersion() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.sunmi.electronicscaleservice", 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
