/*
 * Lets logging be switched by a broadcast, and asks two adapter packages to close. init registers
 * a receiver for the log action. An "enable" extra equal to "true" turns logging on and any other
 * value turns it off, and the choice is saved with SpTool so it persists. init then sends the
 * close broadcast and turns logging on if the caller asked for it or the saved flag is set.
 */
package com.sunmi.iot.core.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.sunmi.iot.core.tools.log.SMLog;

public class BroadcastControl {
    private static final String ACTION_CLOSE_ADAPTER = "max://com.sunmi.iot.close_adapter";
    private static final String KEY_ENABLE_LOG = "key_enable_log";
    private static final String action = "max://com.sunmi.iot.log";
    private static final String PACKAGE_NAME_EXT_ADAPTER = "com.sunmi.printeradapter";
    private static final String PACKAGE_NAME_CLOUD_ADAPTER = "com.sunmi.sunmicloudprinteradapter";

    /**
     * A failed registration is only printed, and the close broadcast and log setup still run. Each
     * call registers one more receiver.
     */
    public static void init(Context context, boolean isEnableLog) {
        try {
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null && TextUtils.equals(intent.getAction(), action)) {
                        String enable = intent.getStringExtra("enable");
                        // A missing extra is null, which does not equal "true", so logging is
                        // turned off.
                        boolean b = TextUtils.equals(enable, "true");
                        SMLog.enableLog(b);
                        SpTool.saveBoolean(KEY_ENABLE_LOG, b);
                    }
                }
            }, new IntentFilter(action));
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendBroadcastCloseAdapter(context);
        boolean isLog = SpTool.getBoolean(KEY_ENABLE_LOG, false);
        // Either source is enough: if isEnableLog is false and the saved flag is true, logging is
        // on.
        SMLog.enableLog(isEnableLog || isLog);
    }

    public static void sendBroadcastCloseAdapter(Context context) {
        try {
            // One intent is reused; setPackage before each send limits delivery to that package,
            // so the same action reaches each adapter package in turn.
            Intent intent = new Intent(ACTION_CLOSE_ADAPTER);
            intent.setPackage(PACKAGE_NAME_EXT_ADAPTER);
            context.sendBroadcast(intent);
            intent.setPackage(PACKAGE_NAME_CLOUD_ADAPTER);
            context.sendBroadcast(intent);
            Log.i("MustIoT", "Must IoT sendBroadcast CloseAdapter");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
