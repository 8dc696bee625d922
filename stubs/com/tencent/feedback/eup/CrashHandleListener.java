package com.tencent.feedback.eup;

/**
 * Stand-in for the crash SDK's crash callback (the SDK is not served); the stand-in Bugly calls it
 * around each crash it catches or is asked to raise.
 */
public interface CrashHandleListener {

    void onCrashHandleStart(boolean isNativeCrashed);

    boolean onCrashSaving(boolean isNativeCrashed, String crashType, String crashAddress, String crashStack,
                          String crashMessage, int nativeSiCode, long crashTime, String userId, String deviceId,
                          String crashUUID, String processName);

    byte[] getCrashExtraData(boolean isNativeCrashed, String crashType, String crashAddress, String crashMessage,
                             int nativeSiCode, long crashTime);

    String getCrashExtraMessage(boolean isNativeCrashed, String crashType, String crashAddress,
                                String crashMessage, int nativeSiCode, long crashTime);

    /**
     * Returning true means the listener has dealt with the crash, and the SDK does not hand it on
     * to the previous uncaught-exception handler.
     */
    boolean onCrashHandleEnd(boolean isNativeCrashed);
}
