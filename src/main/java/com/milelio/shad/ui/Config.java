/*
 * Process-wide, mutable settings for the floating offline UI: timings in milliseconds and message
 * texts. Each value is read at the moment it is used, and a config broadcast overwrites them as a
 * group. Texts containing ${xxx} get a number substituted by the caller with String.replace.
 */
package com.milelio.shad.ui;

public class Config {

  /**
   * Ten seconds: how long a popup message stays before it is hidden automatically.
   */
  public static int messageShowDuration = 10 * 1000;


  //使用离线模式的时长，默认最长离线时长24h
  public static long useOfflineModeTimeLimit = 60 * 60 * 24 * 1000;

  //离线模式下显示的提示文案
  public static String enableOfflineModeMessage =
      "You are in offline mode, please restore network connection within ${xxx} hour(s).";
  //db和内存数据同步失败后，提示文案
  public static String DATA_SYNC_ERROR = "Data synchronization error: ${xxx}";
  //网络恢复后，提示文案
  public static String NETWORK_CONNECT = "Network connection restored, synchronizing data.";
  //离线剩余时长提示文案
  public static String offlineDurationMsg = "${xxx} minute(s) remaining, please restore network connection.";
  //超过可用离线时长提示文案
  public static String offlineMaxDurationMsg = "Exceeding available offline duration, please restore network connection to continue using";
  //网络中断，切换模式对话框标题
  public static String tipsDialogTitle = "Network connection exception detected.";
  //网络中断，切换模式 消息内容
  public static String tipsDialogInfo = "Continue in offline mode? Note: Some features will be limited.";
  //网络中断，切换模式 取消按钮
  public static String tipsDialogCancel = "Cancel";
  //网络中断，切换模式 切换按钮
  public static String tipsDialogSwitch = "Switch";
  //服务停运弹窗-标题
  public static String serverPauseDialogTitle = "Service Paused";
  //服务停运弹窗-内容
  public static String serverPauseDialogInfo =
      "应用已离线超过${xxx}小时，授权与数据过期，请联网后重试。";

}
