/*
 * One lookup: it scans the ActivityManager's running processes for the pid and returns that
 * process's name, falling back to the runtime's own answer.
 */
package com.sunmi.analytics.sdk.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import java.util.List;

public class ProcessUtils {

    /**
     * Name of the process with the given pid, from the running processes the system lists; when
     * the system lists none for it, the name the runtime gives this process.
     */
    public static String getCurrentProcessName(Context context, int pid) {
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // A missing service and a null list both skip the scan and go straight to the
            // fallback.
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        }
        // Application.getProcessName exists from API 28 and always names the calling process, even
        // when pid belongs to another one.
        return Application.getProcessName();
    }
}
