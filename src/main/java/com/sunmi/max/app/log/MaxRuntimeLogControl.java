/*
 * Lets another process switch runtime logging on or off through a broadcast. A receiver registered
 * in init reads the "enable" extra and applies it to the logger, the analytics log, the shared
 * config flag and the JavaScript engine of every page in the page managers for indices 0 and 1.
 */
package com.sunmi.max.app.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.milelio.common.log.MaxUILogger;
import com.milelio.core.MaxUIInstance;
import com.milelio.core.config.ConfigContext;
import com.milelio.core.page.MaxBasePage;
import com.milelio.core.page.MaxPageManager;
import com.milelio.core.page.MaxPageService;
import com.sunmi.analytics.sdk.log.SMLog;

public class MaxRuntimeLogControl {

    private static String action = "max://com.milelio.android.log";

    /**
     * Walks every page of one manager and flips its JavaScript engine log; a null manager is
     * skipped, so a missing index does nothing.
     */
    private static void handlerSwitch(MaxPageManager pageManager, boolean enable) {
        if (pageManager != null) {
            for (MaxBasePage page : pageManager.getPages()) {
                MaxUIInstance maxUIInstance = page.getMaxUIInstance();
                if (enable) {
                    maxUIInstance.getMaxJavaScriptEngine().enableLog();
                } else {
                    maxUIInstance.getMaxJavaScriptEngine().disableLog();
                }
            }
        }
    }

    public static void init(Context context) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The system delivers a non-null intent here, but the guard keeps a direct call
                // with null from failing.
                if (intent == null) {
                    return;
                }
                String currentAction = intent.getAction();
                if (TextUtils.equals(currentAction, action)) {
                    String enableStr = intent.getStringExtra("enable");
                    // Only the exact string "true" enables logging; a missing extra or any other
                    // text disables it.
                    boolean enable = TextUtils.equals(enableStr, "true");
                    MaxUILogger.setEnabled(enable);
                    SMLog.enableLog(enable);
                    if (enable) {
                        // Storing the flag in ConfigContext lets pages created later see the
                        // setting, while handlerSwitch updates the pages that exist now.
                        ConfigContext.set("enableLog", true);
                        MaxRuntimeLogControl.handlerSwitch(MaxPageService.getPageManager(0), true);
                        MaxRuntimeLogControl.handlerSwitch(MaxPageService.getPageManager(1), true);
                        MaxUILogger.e("success");
                    } else {
                        ConfigContext.set("enableLog", false);
                        MaxRuntimeLogControl.handlerSwitch(MaxPageService.getPageManager(0), false);
                        MaxRuntimeLogControl.handlerSwitch(MaxPageService.getPageManager(1), false);
                        Log.e("Log", "success");
                    }
                }
            }
        };
        // The switch comes from other apps (adb), so the receiver is exported.
        if (Build.VERSION.SDK_INT >= 33) {
            // API 33 added the RECEIVER_EXPORTED flag to registerReceiver; older versions use the
            // two-argument overload, which has no flag and exports the receiver by default.
            context.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, new IntentFilter(action));
        }
    }
}
