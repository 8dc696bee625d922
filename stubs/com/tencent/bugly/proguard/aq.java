package com.tencent.bugly.proguard;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for the crash SDK's network-type lookup, which its traffic record (fn) reads:
 * e(refresh).value names the current network, asked of the system's ConnectivityManager.
 */
public enum aq {
    NONE("none"), WIFI("wifi"), MOBILE("mobile"), ETHERNET("ethernet"), UNKNOWN("unknown");

    public final String value;
    private static Context context;
    private static volatile aq last = UNKNOWN;

    aq(String value) {
        this.value = value;
    }

    /** Called by the stand-in Bugly.init. */
    public static void init(Context appContext) {
        context = appContext;
    }

    /**
     * With refresh false, the last type found is given again.
     */
    public static aq e(boolean refresh) {
        if (!refresh || context == null) {
            return last;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            last = NONE;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            last = WIFI;
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            last = MOBILE;
        } else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            last = ETHERNET;
        } else {
            last = UNKNOWN;
        }
        return last;
    }
}
