/*
 * Sets up crash and event reporting, then forwards tracking calls to TrackTool. init builds an
 * ApmBuilder from the Extras and a device serial. It starts DefenseCrash, then hands the builder
 * to BuglyTool with a listener that turns each saved crash into a TrackTool crash event. It then
 * starts TrackTool and, in the main process, records an app start. The serial is cached in SpTool,
 * so later calls skip the system lookup. The track methods log through MaxUILogger and pass their
 * arguments unchanged to TrackTool, which init sets up.
 */
package com.sunmi.max.app.apm;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ProcessUtils;
import com.milelio.common.log.MaxUILogger;
import com.milelio.common.utils.SpTool;
import com.milelio.core.apm.LogTransfer;
import com.milelio.manifest.Extras;
import com.sunmi.analytics.TrackTool;
import com.sunmi.android.elephant.defenselib.DefenseCrash;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class ApmWrapper implements LogTransfer {

    private static final String sTag = "apm_wrapper";

    /**
     * The JVM initialises the holder class Single once, on first access, so every caller,
     * including concurrent first callers, gets the same instance.
     */
    public static ApmWrapper get() {
        return ApmWrapper.Single.instance;
    }

    public static class Single {

        private static final ApmWrapper instance = new ApmWrapper();

        private Single() {}
    }

    /**
     * Returns the serial cached under device_sn when there is one; only on a miss does it query
     * the system, and it can return null if every source is empty.
     */
    private String getDeviceSN(Application app) {
        final String sKey = "device_sn";
        String sn = SpTool.getString(sKey);
        if (TextUtils.isEmpty(sn)) {

            // Example: on API 27 this reads Build.SERIAL; on API 28 (P) and above it reads the
            // system property through getProp instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                sn = Build.SERIAL;
            } else {
                sn = getProp("ro.sunmi.serial");
            }
            // Falls back to ANDROID_ID when the first source gave null, empty, or the literal
            // Build.UNKNOWN value.
            if (TextUtils.isEmpty(sn) || Build.UNKNOWN.equals(sn)) {
                sn = Settings.System.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            // Only non-empty values are cached, so a failed lookup is not stored and is retried on
            // the next call.
            if (!TextUtils.isEmpty(sn)) {
                SpTool.saveString(sKey, sn);
            }
        }

        return sn;
    }

    /**
     * Calls the hidden static SystemProperties.get(String) by reflection because it is not in the
     * public SDK; for a static method, the receiver passed to invoke is ignored. Empty results and
     * reflection failures both yield null, and failures are only printed.
     */
    private String getProp(String key) {
        String value = null;

        try {
            Class<?> propClass = Class.forName("android.os.SystemProperties");
            Method getString = propClass.getMethod("get", String.class);
            value = (String) getString.invoke(propClass, key);
            if (TextUtils.isEmpty(value)) {
                value = null;
            }
        } catch (ClassNotFoundException | NoSuchMethodException |
                InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }

        return value;
    }

    public void init(Application app, Extras extras) {
        ApmBuilder builder = new ApmBuilder();
        builder.appId = extras.getMaxAppId();
        builder.tenantCode = extras.getTenantCode();
        // Both BuglyTool.init and TrackTool.init take deviceSn from this builder, so Bugly and
        // tracking report the same serial.
        builder.deviceSn = getDeviceSN(app);
        builder.env = extras.getEnv();
        builder.isDebug = AppUtils.isAppDebug();
        builder.appVersion = AppUtils.getAppVersionName();

        DefenseCrash.initialize(app, (thread, ex, handleException, defenseException) -> {

        });

        // In the crashStack parameter the listener receives BuglyTool's combined crash text, not a
        // bare stack. In the main process, non-ANR crashes are also posted to DefenseCrash,
        // wrapped in a new Exception.
        BuglyTool.getInstance().init(app, builder, (isNativeCrashed, crashType, processName, crashStack) -> {
            if (ProcessUtils.isMainProcess()) {
                // 主进程 crash，需要上报到平台
                if (!TextUtils.isEmpty(crashType) && !crashType.contains("ANR")) {
                    DefenseCrash.postCatchedException(new Exception("exception \n" + crashStack), null);
                }
            }
            if (!TextUtils.isEmpty(crashType)) {
                // Example: crashType "ANR" gives TrackEnum.ANR whatever isNativeCrashed is; a
                // non-ANR type with isNativeCrashed true gives NATIVE_CRASH, and with false gives
                // JAVA_CRASH. An empty crashType sends no event.
                TrackEnum event = crashType.contains("ANR") ? TrackEnum.ANR :
                        isNativeCrashed ? TrackEnum.NATIVE_CRASH : TrackEnum.JAVA_CRASH;
                TrackTool.trackCrash(event.action, crashType + "\n" + crashStack);
            }


        });
        Map<String, String> extra = extras.getExtras();
        // Without extras the APM host is an empty string; with extras but no APM_HOST entry, the
        // map lookup yields null.
        String serverUrl = extra == null ? "" : (String) extra.get("APM_HOST");
        TrackTool.init(app, serverUrl, extras.getPlatformHost(), extras.getPlatformHost(), builder.deviceSn, builder.appId, builder.userId, builder.tenantCode, false);

        // Checked per process: a process other than the main one that runs init records no
        // app_start.
        if (ProcessUtils.isMainProcess()) {
            // 统计应用启动
            TrackTool.trackLog(TrackEnum.APP_START.action);
        }

    }



    @Override
    public void trackExc(String action, String actionValue) {
        // Logged at error level, with the value starting on a new line, before being forwarded
        // unchanged.
        MaxUILogger.e(sTag, "trackExc action: " + action + " actionValue :\r\n" + actionValue);

        TrackTool.trackExc(action, actionValue);

    }

    @Override
    public void trackExcISV(String action, String actionValue) {
        // Forwarded unchanged after an info-level log.
        MaxUILogger.i(sTag, "trackExcISV action: " + action + " actionValue :" + actionValue);

        TrackTool.trackExcISV(action, actionValue);
    }

    @Override
    public void trackLog(String action, String actionValue) {
        // Forwarded unchanged; the log text reuses the trackExc label.
        MaxUILogger.i(sTag, "trackExc action: " + action + " actionValue :" + actionValue);

        TrackTool.trackLog(action, actionValue);
    }

    @Override
    public void trackLogISV(String action, String actionValue) {
        // Forwarded unchanged after an info-level log.
        MaxUILogger.i(sTag, "trackLogISV action: " + action + " actionValue :" + actionValue);

        TrackTool.trackLogISV(action, actionValue);
    }

    @Override
    public void trackMap(String action, Map<String, Object> map) {
        // Only the action is logged; the map goes to TrackTool unchanged.
        MaxUILogger.e(sTag, "trackMap action: " + action);

        TrackTool.trackMap(action, map);
    }

}
