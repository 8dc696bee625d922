/*
 * Routes MQTT debug messages to the UI logger or logcat, and also to a daily log file when file
 * logging is on. logRecord additionally sends each message to the LogRecorder tracker. The enabled
 * flag controls both the extra logcat output and the file. registerLogSwitch restores the flag
 * from shared preferences, and a broadcast with the LOG_ACTION action can switch it at runtime.
 */
package com.sunmi.max.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.milelio.common.log.MaxUILogger;
import com.milelio.common.utils.MaxAppTool;
import com.milelio.core.apm.LogRecorder;

import java.util.HashMap;
import java.util.Map;

/**
 * MQTT 调试日志工具类
 */
public class MqttLog {

    private static final String LOG_TAG = "MAX.MqttLog";

    private static LogFileWriter fileWriter;
    private static boolean enabled;

    /**
     * The same string serves as the broadcast action and as the shared preferences key that stores
     * the flag.
     */
    private static final String LOG_ACTION = "com.milelio.android.maxmqtt.log";

    public static boolean isEnabled() {
        return enabled;
    }

    public static void log(String TAG, String msg) {
        // This goes through logRecord, so even plain messages are sent to LogRecorder.
        logRecord(TAG, msg, null);
    }

    public static boolean setEnabled(boolean enabled) {
        MqttLog.enabled = enabled;
        return MqttLog.enabled;
    }

    public static void registerLogSwitch() {
        enabled = SPUtils.getInstance().getBoolean(LOG_ACTION, false);
        Utils.getApp().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && TextUtils.equals(intent.getAction(), LOG_ACTION)) {
                    // Only the exact extra value "true" enables logging; a missing or different
                    // value disables it. The new value is saved so it survives a restart.
                    MqttLog.setEnabled(TextUtils.equals(intent.getStringExtra("enable"), "true"));
                    SPUtils.getInstance().put(LOG_ACTION, isEnabled());
                    print(LOG_TAG, "BroadcastReceiver : log enabled = " + isEnabled());
                }
            }
        }, new IntentFilter(LOG_ACTION));
    }

    public static void logRecord(String TAG, String msg, Throwable e) {
        Map<String, Object> attr = new HashMap<>(3);
        attr.put("tag", TAG);
        attr.put("msg", msg);
        if (e != null) {
            String errorStr = Log.getStackTraceString(e);
            attr.put("err", errorStr);
            print(TAG, msg + "\n" + errorStr);
        } else {
            print(TAG, msg);
        }
        // Tracking happens whether or not logging is enabled.
        LogRecorder.trackMap(LOG_TAG, attr);
    }

    public static void print(String tag, String msg) {
        // When the UI logger is on, logcat output is skipped. Otherwise logcat prints only in
        // debug builds or when the switch is on.
        if (MaxUILogger.isEnableLogger()) {
            MaxUILogger.d(LOG_TAG, tag + " == " + msg);
        } else if (MaxAppTool.isAppDebug() || enabled) {
            Log.d(LOG_TAG, tag + " == " + msg);
        }

        if (!enabled) {
            return;
        }

        if (fileWriter == null) {
            // The writer is created on the first enabled call, with a seven-day retention, and is
            // kept for the life of the process; its files go under maxLog/MAX.MqttLog.
            fileWriter = new LogFileWriter(LOG_TAG, 7);
        }
        fileWriter.write(tag + " == " + msg);
    }
}
