/*
 * Configures and starts Bugly crash reporting and relays each saved crash to a CrashListener. init
 * chooses an app id and key pair and copies identity and version fields from an ApmBuilder. It
 * then installs a CrashHandleListener, calls Bugly.init and attaches user data. isInit is set only
 * at the end of init, and testCrash does nothing until then.
 */
package com.sunmi.max.app.apm;

import android.app.Application;
import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;
import com.milelio.common.log.MaxUILogger;
import com.tencent.bugly.library.Bugly;
import com.tencent.bugly.library.BuglyBuilder;
import com.tencent.feedback.eup.CrashHandleListener;

public class BuglyTool {

    /**
     * Written once by init after Bugly has started; read only by testCrash.
     */
    private boolean isInit = false;

    /**
     * Bugly debug 环境 appId appKey
     */
    private static final String BUGLY_APP_ID_DEBUG = "YOUR_BUGLY_APP_ID_DEBUG";
    private static final String BUGLY_APP_KEY_DEBUG = "YOUR_BUGLY_APP_KEY_DEBUG";

    /**
     * Bugly 演示应用 线上appId appKey
     */
    private static final String BUGLY_APP_ID_ONL = "YOUR_BUGLY_APP_ID_ONL";
    private static final String BUGLY_APP_KEY_ONL = "YOUR_BUGLY_APP_KEY_ONL";

    /**
     * Bugly 零售POS商米收银 线上appId appKey
     */
    private static final String PACKAGE_NAME_ZY = "com.sunmi.smilvbyl.zy_pos";
    /**
     * Release builds select keys by exact package-name match against these constants.
     */
    private static final String BUGLY_APP_ID_ONL_ZY = "YOUR_BUGLY_APP_ID_ONL_ZY";
    private static final String BUGLY_APP_KEY_ONL_ZY = "YOUR_BUGLY_APP_KEY_ONL_ZY";

    /**
     * Bugly 零售POS盈帐户 线上appId appKey
     */
    private static final String PACKAGE_NAME_YZH = "com.sunmi.smcz90ue.yzh_lingshou";
    private static final String BUGLY_APP_ID_ONL_YZH = "YOUR_BUGLY_APP_ID_ONL_YZH";
    private static final String BUGLY_APP_KEY_ONL_YZH = "YOUR_BUGLY_APP_KEY_ONL_YZH";

    /**
     * Bugly GPOS P2 线上appId appKey
     */
    private static final String PACKAGE_NAME_GPOS = "com.sunmi.sm6ri6f9.gpos_app";
    private static final String BUGLY_APP_ID_ONL_GPOS = "YOUR_BUGLY_APP_ID_ONL_GPOS";
    private static final String BUGLY_APP_KEY_ONL_GPOS = "YOUR_BUGLY_APP_KEY_ONL_GPOS";

    /**
     * Bugly GPOS P2M 线上appId appKey
     */
    private static final String PACKAGE_NAME_GPOS_M = "com.sunmi.sm6ri6f9.Gpos_m";
    private static final String BUGLY_APP_ID_ONL_GPOS_M = "YOUR_BUGLY_APP_ID_ONL_GPOS_M";
    private static final String BUGLY_APP_KEY_ONL_GPOS_M = "YOUR_BUGLY_APP_KEY_ONL_GPOS_M";


    /**
     * Returns the single instance held by Single, created when that holder class is first loaded.
     */
    public static BuglyTool getInstance() {
        return BuglyTool.Single.instance;
    }

    public static class Single {

        private static final BuglyTool instance = new BuglyTool();

        private Single() {}
    }


    public void init(Application application, ApmBuilder builder, CrashListener crashListener) {
        BuglyBuilder buglyBuilder;
        // The key choice checks AppUtils.isAppDebug directly, while appVersionType and debugMode
        // below come from builder.isDebug.
        if (AppUtils.isAppDebug()) {
            buglyBuilder = new BuglyBuilder(BUGLY_APP_ID_DEBUG, BUGLY_APP_KEY_DEBUG);
        } else {
            String packageName = application.getPackageName();

            // Comparison is case-sensitive: a package that differs from PACKAGE_NAME_GPOS_M only
            // in letter case matches nothing and falls to the general online pair.
            if (TextUtils.equals(packageName, PACKAGE_NAME_GPOS)) {
                buglyBuilder = new BuglyBuilder(BUGLY_APP_ID_ONL_GPOS, BUGLY_APP_KEY_ONL_GPOS);
            } else if (TextUtils.equals(packageName, PACKAGE_NAME_GPOS_M)) {
                buglyBuilder = new BuglyBuilder(BUGLY_APP_ID_ONL_GPOS_M, BUGLY_APP_KEY_ONL_GPOS_M);
            } else if (TextUtils.equals(packageName, PACKAGE_NAME_ZY)) {
                buglyBuilder = new BuglyBuilder(BUGLY_APP_ID_ONL_ZY, BUGLY_APP_KEY_ONL_ZY);
            } else if (TextUtils.equals(packageName, PACKAGE_NAME_YZH)) {
                buglyBuilder = new BuglyBuilder(BUGLY_APP_ID_ONL_YZH, BUGLY_APP_KEY_ONL_YZH);
            } else {
                buglyBuilder = new BuglyBuilder(BUGLY_APP_ID_ONL, BUGLY_APP_KEY_ONL);
            }
        }

        if (!TextUtils.isEmpty(builder.userId)) {
            // userId 不为空，则以 userId 为唯一标识
            buglyBuilder.userId = builder.userId;
        }
        // Together with the check above, this means a non-empty userId is used as is; otherwise
        // appId fills the field, even when appId is null.
        if (TextUtils.isEmpty(builder.userId)) {
            // userId 为空，则以 appId 为唯一标识
            buglyBuilder.userId = builder.appId;
        }
        // With a null or empty serial, uniqueId keeps whatever BuglyBuilder set by default.
        if (!TextUtils.isEmpty(builder.deviceSn)) {
            // 设备 sn 号
            buglyBuilder.uniqueId = builder.deviceSn;
        }
        // The version name fills both the version and the build number.
        buglyBuilder.appVersion = builder.appVersion;
        buglyBuilder.buildNumber = builder.appVersion;
        buglyBuilder.appVersionType = builder.isDebug ? "Debug" : "Release";
        buglyBuilder.debugMode = builder.isDebug;
        buglyBuilder.enableCrashProtect = true;
        // Capture the stacks of all threads, not only the failing one, for ANRs and for crashes.
        buglyBuilder.enableAllThreadStackAnr = true;
        buglyBuilder.enableAllThreadStackCrash = true;

        buglyBuilder.setCrashHandleListener(new CrashHandleListener() {
            @Override
            public boolean onCrashHandleEnd(boolean isNativeCrashed) {
                return false;
            }

            @Override
            public boolean onCrashSaving(boolean isNativeCrashed, String crashType,
                                         String crashAddress, String crashStack, String crashMessage,
                                         int nativeSiCode, long crashTime, String userId, String deviceId,
                                         String crashUUID, String processName) {
                // With a null crashListener, the crash is neither logged nor relayed here.
                if (null != crashListener) {
                    // Packs every callback argument into one text, with crashMessage labelled
                    // var5. The listener's last argument is this whole string, so ApmWrapper's
                    // reports carry all of it.
                    String message = "isNativeCrashed: " + isNativeCrashed +
                            " crashType: " + crashType +
                            " nativeSiCode: " + nativeSiCode +
                            " crashTime: " + crashTime +
                            " userId: " + userId +
                            " deviceId: " + deviceId +
                            " crashUuid: " + crashUUID +
                            " processName: " + processName +
                            "\n crashAddress: " + crashAddress +
                            "\n var5: " + crashMessage +
                            "\n crashStack: " + crashStack;
                    MaxUILogger.i("onCrash message: " + message);
                    crashListener.onCrash(isNativeCrashed, crashType, processName, message);
                }

                return false;
            }

            @Override
            public void onCrashHandleStart(boolean isNativeCrashed) {

            }

            @Override
            public byte[] getCrashExtraData(boolean isNativeCrashed, String crashType,
                                            String crashAddress, String crashMessage,
                                            int nativeSiCode, long crashTime) {
                // Attaches no extra binary data to the report.
                return new byte[0];
            }

            @Override
            public String getCrashExtraMessage(boolean isNativeCrashed, String crashType,
                                               String crashAddress, String crashMessage,
                                               int nativeSiCode, long crashTime) {
                return null;
            }
        });
        // Called after every builder field and the listener are set, so the configuration above is
        // in place when Bugly starts; user data is added only afterwards.
        Bugly.init(application, buglyBuilder);
        // 上报用户数据
        Bugly.putUserData(application, "appId", builder.appId);
        // The raw builder values go in as is, so userId and deviceSN may be null here, unlike the
        // userId fallback applied to buglyBuilder.
        Bugly.putUserData(application, "userId", builder.userId);
        Bugly.putUserData(application, "deviceSN", builder.deviceSn);
        isInit = true;
    }

    /**
     * Does nothing before init completes. The action picks the test type: 0 for Java (code 100), 1
     * for native (101), 2 for ANR (102).
     */
    public void testCrash(int action) {
        if (!isInit) {
            return;
        }
        // Out-of-range actions become 0. Example: testCrash(5) or testCrash(-1) raises a Java test
        // crash.
        if (action < 0 || action > 2) {
            action = 0;
        }
        if (action == 0) {
            // java crash
            Bugly.testCrash(100);
        } else if (action == 1) {
            // native crash
            Bugly.testCrash(101);
        } else {
            // anr crash
            Bugly.testCrash(102);
        }
    }

    /**
     * Called from onCrashSaving with the combined crash text as message, not the bare stack.
     */
    public interface CrashListener {
        void onCrash(boolean isNativeCrashed, String crashType, String processName, String message);
    }

}
