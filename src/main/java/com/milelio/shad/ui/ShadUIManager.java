package com.milelio.shad.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

public class ShadUIManager {
    /**
     * There is one slot per event; a set call replaces the previous Runnable, and null disables
     * it.
     */
    private static Runnable offlineTipsCancel;
    private static Runnable offlineTipsSwitch;
    private static Runnable offlineTipsShow;
    private static Runnable offlineTipsDismiss;
    private static Runnable suspendTipsShow;
    private static Runnable suspendTipsDismiss;
    private static Runnable floatButtonShow;
    private static Runnable floatButtonDismiss;
    private static Runnable floatButtonClick;
    private static Runnable floatButtonShowLoading;


    /**
     * compareAndSet lets the registration happen only once, even if init runs on two threads at
     * the same time.
     */
    static AtomicBoolean atomicBoolean = new AtomicBoolean(false);

    public static void init(Context context, Config config) {
        // The config broadcast goes out on every call, before the once-only check, so a later init
        // resends new texts and limits.
        String action = "shad://" + context.getPackageName() + "/ui/main";
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", "config");
        // Every call sends its config as a Serializable extra, so every field must stay serializable.
        intent.putExtra("config", config);
        context.sendBroadcast(intent);
        // Only the first init registers the receiver.
        if (!atomicBoolean.compareAndSet(false, true)) {
            return;
        }
        // Matches the action ShadUI uses for its event broadcasts.
        IntentFilter filter = new IntentFilter("shad://" + context.getPackageName() + "/ui/sub");
        // onReceive runs on the main thread of the registering process, so every callback runs
        // there too.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Types with no branch here, and events whose callback is null, are ignored.
                String type = intent.getStringExtra("type");
                // Every received type is logged at error level, including types no branch handles.
                Log.e("ShadUIManager", type);
                if ("offlineTipsCancel".equals(type)) {
                    if (offlineTipsCancel != null) {
                        offlineTipsCancel.run();
                    }
                } else if ("offlineTipsSwitch".equals(type)) {
                    if (offlineTipsSwitch != null) {
                        offlineTipsSwitch.run();
                    }
                } else if ("offlineTipsShow".equals(type)) {
                    if (offlineTipsShow != null) {
                        offlineTipsShow.run();
                    }
                } else if ("offlineTipsDismiss".equals(type)) {
                    if (offlineTipsDismiss != null) {
                        offlineTipsDismiss.run();
                    }
                } else if ("suspendTipsShow".equals(type)) {
                    if (suspendTipsShow != null) {
                        suspendTipsShow.run();
                    }
                } else if ("suspendTipsDismiss".equals(type)) {
                    if (suspendTipsDismiss != null) {
                        suspendTipsDismiss.run();
                    }
                } else if ("floatButtonShow".equals(type)) {
                    if (floatButtonShow != null) {
                        floatButtonShow.run();
                    }
                } else if ("floatButtonDismiss".equals(type)) {
                    if (floatButtonDismiss != null) {
                        floatButtonDismiss.run();
                    }
                }
            }
        };
        // The RECEIVER_NOT_EXPORTED flag exists from API 33, so older versions use the
        // two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Runs after the cancel button of the offline tips dialog is pressed and ShadUI sends
     * offlineTipsCancel.
     */
    public static void setOfflineTipsCancelCallback(Runnable offlineTipsCancel) {
        ShadUIManager.offlineTipsCancel = offlineTipsCancel;
    }

    /**
     * Runs after the switch button of the offline tips dialog is pressed and ShadUI sends
     * offlineTipsSwitch.
     */
    public static void setOfflineTipsSwitchCallback(Runnable offlineTipsSwitch) {
        ShadUIManager.offlineTipsSwitch = offlineTipsSwitch;
    }

    /**
     * Runs once for each offline tips dialog that is created, from its onCreate.
     */
    public static void setOfflineTipsShowCallback(Runnable offlineTipsShow) {
        ShadUIManager.offlineTipsShow = offlineTipsShow;
    }

    public static void setOfflineTipsDismissCallback(Runnable offlineTipsDismiss) {
        ShadUIManager.offlineTipsDismiss = offlineTipsDismiss;
    }

    /**
     * Runs from SuspendTipsDialog.onCreate, once for each suspend dialog shown.
     */
    public static void setSuspendTipsShowCallback(Runnable suspendTipsShow) {
        ShadUIManager.suspendTipsShow = suspendTipsShow;
    }

    public static void setSuspendTipsDismissCallback(Runnable suspendTipsDismiss) {
        ShadUIManager.suspendTipsDismiss = suspendTipsDismiss;
    }

    public static void setFloatButtonShowCallback(Runnable floatButtonShow) {
        ShadUIManager.floatButtonShow = floatButtonShow;
    }

    public static void setFloatButtonDismissCallback(Runnable floatButtonDismiss) {
        ShadUIManager.floatButtonDismiss = floatButtonDismiss;
    }

    /**
     * Only the command type is sent; no reply or callback is tied to the call.
     */
    public static void showOfflineTips(Context context) {
        Intent intent = createIntent(context);
        intent.putExtra("type", "showOfflineTips");
        context.sendBroadcast(intent);
    }

    public static void showFloatButtonLoading(Context context) {
        Intent intent = createIntent(context);
        intent.putExtra("type", "showFloatButtonLoading");
        context.sendBroadcast(intent);
    }

    public static void dismissOfflineTips(Context context) {
        Intent intent = createIntent(context);
        intent.putExtra("type", "dismissOfflineTips");
        context.sendBroadcast(intent);
    }

    public static void showSuspendTips(Context context) {
        Intent intent = createIntent(context);
        intent.putExtra("type", "showSuspendTips");
        context.sendBroadcast(intent);
    }

    public static void dismissSuspendTips(Context context) {
        Intent intent = createIntent(context);
        intent.putExtra("type", "dismissSuspendTips");
        context.sendBroadcast(intent);
    }

    public static void showLoading(Context context) {
        Intent intent = createIntent(context);
        intent.putExtra("type", "showLoading");
        context.sendBroadcast(intent);
    }

    public static void showOffline(Context context) {
        Intent intent = createIntent(context);
        intent.putExtra("type", "showOffline");
        context.sendBroadcast(intent);
    }

    public static void dismissFloatButton(Context context) {
        Intent intent = createIntent(context);
        intent.putExtra("type", "dismissFloat");
        context.sendBroadcast(intent);
    }

    /**
     * Holds the action and package shared by the command intents; showMessage builds the same
     * intent by hand and adds a msg extra.
     */
    private static Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction("shad://" + context.getPackageName() + "/ui/main");
        intent.setPackage(context.getPackageName());
        return intent;
    }

    /**
     * The message travels as a msg extra next to the showMessage type.
     */
    public static void showMessage(Context context, String msg) {
        String action = "shad://" + context.getPackageName() + "/ui/main";
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", "showMessage");
        intent.putExtra("msg", msg);
        context.sendBroadcast(intent);
    }

    /**
     * Each setter returns this, so a config can be built in one chain and passed to init.
     */
    public static class Config implements Serializable {
        String tipsDialogTitle;
        String tipsDialogInfo;
        String tipsDialogCancel;
        String tipsDialogSwitch;
        String serverPauseDialogTitle;
        String serverPauseDialogInfo;
        String offlineDurationMsg;
        String enableOfflineModeMessage;
        String offlineMaxDurationMsg;
        /**
         * Ints left unset stay 0 and strings left unset stay null.
         */
        int useOfflineModeTimeLimit;
        int messageShowDuration;

        public Config setUseOfflineModeTimeLimit(int useOfflineModeTimeLimit) {
            this.useOfflineModeTimeLimit = useOfflineModeTimeLimit;
            return this;
        }

        public Config setMessageShowDuration(int messageShowDuration) {
            this.messageShowDuration = messageShowDuration;
            return this;
        }

        public Config setTipsDialogTitle(String tipsDialogTitle) {
            this.tipsDialogTitle = tipsDialogTitle;
            return this;
        }

        public Config setTipsDialogInfo(String tipsDialogInfo) {
            this.tipsDialogInfo = tipsDialogInfo;
            return this;
        }

        public Config setTipsDialogCancel(String tipsDialogCancel) {
            this.tipsDialogCancel = tipsDialogCancel;
            return this;
        }

        public Config setTipsDialogSwitch(String tipsDialogSwitch) {
            this.tipsDialogSwitch = tipsDialogSwitch;
            return this;
        }

        public Config setOfflineDurationMsg(String offlineDurationMsg) {
            this.offlineDurationMsg = offlineDurationMsg;
            return this;
        }

        public Config setEnableOfflineModeMessage(String enableOfflineModeMessage) {
            this.enableOfflineModeMessage = enableOfflineModeMessage;
            return this;
        }

        public Config setServerPauseDialogTitle(String serverPauseDialogTitle) {
            this.serverPauseDialogTitle = serverPauseDialogTitle;
            return this;
        }

        public Config setServerPauseDialogInfo(String serverPauseDialogInfo) {
            this.serverPauseDialogInfo = serverPauseDialogInfo;
            return this;
        }

        public Config setOfflineMaxDurationMsg(String offlineMaxDurationMsg) {
            this.offlineMaxDurationMsg = offlineMaxDurationMsg;
            return this;
        }

    }
}
