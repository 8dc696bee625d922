/*
 * Adapts the dynamic config client's log interface to NetLogUtils under one tag. Debug and trace
 * are both enabled by NetLogUtils.isLogEnabled, and trace and info messages both go out as debug
 * lines.
 */
package com.milelio.android.net.host;

import com.milelio.android.net.utils.NetLogUtils;
import com.milelio.platform.dynamic.log.DynamicConfigLog;

class PlatformHostChangeLog implements DynamicConfigLog {
    private final String TAG="HostChange";

    @Override
    public boolean isDebugEnabled(){
        return NetLogUtils.isLogEnabled();
    }

    @Override
    public boolean isTraceEnabled() {
        return NetLogUtils.isLogEnabled();
    }

    @Override
    public void error(String msg, Throwable t) {
        NetLogUtils.e(TAG, msg, t);
    }

    @Override
    public void error(String msg) {
        NetLogUtils.e(TAG, msg);
    }

    @Override
    public void debug(String msg) {
        NetLogUtils.d(TAG, msg);
    }

    @Override
    public void trace(String msg) {
        NetLogUtils.d(TAG,msg);
    }

    @Override
    public void warn(String msg) {
        NetLogUtils.w(TAG,msg);
    }

    @Override
    public void info(String msg) {
        NetLogUtils.d(TAG,msg);
    }
}
