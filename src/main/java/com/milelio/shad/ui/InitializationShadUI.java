/*
 * Runs once at startup through androidx.startup. It keeps the Application in a static field and
 * registers PageStack for activity lifecycle callbacks, so the top activity can be found later. It
 * also registers a broadcast receiver whose type extra selects a ShadUI action; unknown or missing
 * types do nothing.
 */
package com.milelio.shad.ui;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import java.util.Collections;
import java.util.List;

/**
 * ShadUI 初始化
 */
@Keep
public class InitializationShadUI implements Initializer {
  /**
   * Assigned in create; null until androidx.startup runs this initializer.
   */
  public static Application application;

  @Override
  public Object create(@NonNull Context context) {
    Application app = (Application) context.getApplicationContext();

    PageStack pageStack = PageStack.getPageStack();
    application = app;
    app.registerActivityLifecycleCallbacks(pageStack);

    final String intentAction = "shad://" + context.getPackageName() + "/ui/main";
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        String mType = intent.getStringExtra("type");
        if ("showLoading".equals(mType)) {
          // true shows the loading spinner and false the offline icon.
          ShadUI.showFloat(context.getApplicationContext(), true);
        } else if ("showOffline".equals(mType)) {
          ShadUI.showFloat(context.getApplicationContext(), false);
        } else if ("dismissFloat".equals(mType)) {
          ShadUI.dismissFloat();
        } else if ("showOfflineTips".equals(mType)) {
          ShadUI.showOfflineTips();
        } else if ("dismissOfflineTips".equals(mType)) {
          ShadUI.dismissOfflineTips();
        } else if ("showSuspendTips".equals(mType)) {
          ShadUI.showSuspendTips();
        } else if ("dismissSuspendTips".equals(mType)) {
          ShadUI.dismissSuspendTips();
        } else if ("config".equals(mType)) {
          // A config extra that is missing or of another type ends handling without changing
          // anything.
          Object configExtra = intent.getSerializableExtra("config");
          if (!(configExtra instanceof ShadUIManager.Config)) {
            return;
          }
          ShadUIManager.Config mConfig = (ShadUIManager.Config) configExtra;
          // Copies values into the static Config, where each takes effect the next time it is
          // read. DATA_SYNC_ERROR and NETWORK_CONNECT are not copied and keep their values.
          // Countdowns already scheduled keep the old time limit, because their delays were
          // computed when posted.
          Config.useOfflineModeTimeLimit = mConfig.useOfflineModeTimeLimit;
          Config.messageShowDuration = mConfig.messageShowDuration;
          Config.tipsDialogTitle = mConfig.tipsDialogTitle;
          Config.tipsDialogInfo = mConfig.tipsDialogInfo;
          Config.tipsDialogCancel = mConfig.tipsDialogCancel;
          Config.enableOfflineModeMessage = mConfig.enableOfflineModeMessage;
          Config.serverPauseDialogTitle = mConfig.serverPauseDialogTitle;
          Config.offlineDurationMsg = mConfig.offlineDurationMsg;
          Config.tipsDialogSwitch = mConfig.tipsDialogSwitch;
          Config.offlineMaxDurationMsg = mConfig.offlineMaxDurationMsg;

          Config.serverPauseDialogInfo = mConfig.serverPauseDialogInfo;

        } else if ("showMessage".equals(mType)) {
          ShadUI.showMessage(intent.getStringExtra("msg"));
        } else if ("hideFloatButtonLoading".equals(mType)) {
          ShadUI.hideFloatButtonLoading();
        }
      }
    };
    // On Android 13 and later the receiver is registered as not exported, so only broadcasts from
    // this app reach it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      context.registerReceiver(broadcastReceiver, new IntentFilter(intentAction),Context.RECEIVER_NOT_EXPORTED);
    } else {
      // Before Android 13 only senders holding this signature permission reach the receiver.
      context.registerReceiver(broadcastReceiver, new IntentFilter(intentAction),
          context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
    }
    // The initializer exposes no result object.
    return null;
  }

  @NonNull
  @Override
  public List<Class<? extends Initializer<?>>> dependencies() {
    // No other initializer has to run before this one.
    return Collections.emptyList();
  }
}
