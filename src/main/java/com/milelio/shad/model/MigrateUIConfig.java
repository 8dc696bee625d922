/*
 * Texts and an offline-time limit for the UI shown around switching to offline mode, made
 * Parcelable for transfer between Android components. checkAndSetDefaults replaces each null or
 * empty string, and a limit of 0 or less, with a built-in default. The no-arg constructor and
 * writeToParcel both run it, so a new object and everything written out are complete. The Parcel
 * constructor does not run it, and setters accept any value, so empty fields can exist between a
 * set and the next write.
 */
package com.milelio.shad.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * shad迁移UI配置
 */
public class MigrateUIConfig implements Parcelable {

    //离线切换操作提示文案
    private String tipsDialogTitle;
    private String tipsDialogInfo;
    private String tipsDialogCancel;
    private String tipsDialogSwitch;
    private String offlineDurationMsg;
    private String enableOfflineModeMessage;
    private String serverPauseDialogTitle;
    private String serverPauseDialogInfo;
    private String offlineMaxDurationMsg;
    private String recoveryMsg;
    private String initMsg;
    /**
     * Any value of 0 or less is replaced by 1440, which is 24 hours in minutes, the next time
     * checkAndSetDefaults runs.
     */
    private int maxOfflineMinutes;

    public MigrateUIConfig() {
        checkAndSetDefaults();
    }

    /**
     * Reads in writeToParcel's order; maxOfflineMinutes sits between recoveryMsg and initMsg in
     * the stream rather than at the end, so both sides must keep that position. Defaults are not
     * reapplied here, since writeToParcel applied them before writing.
     */
    public MigrateUIConfig(Parcel in) {
        tipsDialogTitle = in.readString();
        tipsDialogInfo = in.readString();
        tipsDialogCancel = in.readString();
        tipsDialogSwitch = in.readString();
        offlineDurationMsg = in.readString();
        enableOfflineModeMessage = in.readString();
        serverPauseDialogTitle = in.readString();
        serverPauseDialogInfo = in.readString();
        offlineMaxDurationMsg = in.readString();
        recoveryMsg = in.readString();
        maxOfflineMinutes = in.readInt();
        initMsg = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Filling defaults before writing also changes this object's own fields, and guarantees
        // the Parcel never holds null or empty texts or a limit below 1.
        checkAndSetDefaults();
        dest.writeString(tipsDialogTitle);
        dest.writeString(tipsDialogInfo);
        dest.writeString(tipsDialogCancel);
        dest.writeString(tipsDialogSwitch);
        dest.writeString(offlineDurationMsg);
        dest.writeString(enableOfflineModeMessage);
        dest.writeString(serverPauseDialogTitle);
        dest.writeString(serverPauseDialogInfo);
        dest.writeString(offlineMaxDurationMsg);
        dest.writeString(recoveryMsg);
        dest.writeInt(maxOfflineMinutes);
        dest.writeString(initMsg);
    }

    /**
     * Each check is independent: only fields that are null, empty or, for maxOfflineMinutes, at
     * most 0 are replaced, and any other value is kept, including strings made only of spaces. For
     * example maxOfflineMinutes -5 becomes 1440 while 30 stays 30.
     */
    private void checkAndSetDefaults() {
        //对字段进行合法化校验，若不合法则设置默认值
        if (tipsDialogTitle == null || tipsDialogTitle.isEmpty()){
            tipsDialogTitle = "检测到网络连接异常";
        }
        if (tipsDialogInfo == null || tipsDialogInfo.isEmpty()){
            tipsDialogInfo = "是否切换到离线模式继续使用？注意：切换后部分功能将受到限制";
        }
        if (tipsDialogCancel == null || tipsDialogCancel.isEmpty()){
            tipsDialogCancel = "忽略";
        }
        if (tipsDialogSwitch == null || tipsDialogSwitch.isEmpty()){
            tipsDialogSwitch = "切换";
        }
        if (offlineDurationMsg == null || offlineDurationMsg.isEmpty()){
            // The default keeps the ${xxx} placeholder as literal text; nothing in this class
            // replaces it.
            offlineDurationMsg = "已离线${xxx}分钟";
        }
        if (enableOfflineModeMessage == null || enableOfflineModeMessage.isEmpty()){
            enableOfflineModeMessage = "已切换为离线模式，请在24小时内恢复网络连接";
        }
        if (serverPauseDialogTitle == null || serverPauseDialogTitle.isEmpty()){
            serverPauseDialogTitle = "服务暂停";
        }
        if (serverPauseDialogInfo == null || serverPauseDialogInfo.isEmpty()){
            serverPauseDialogInfo = "应用已经离线${xxx}小时，授权数据已过期，请联网后重试";
        }
        if (offlineMaxDurationMsg == null || offlineMaxDurationMsg.isEmpty()){
            offlineMaxDurationMsg = "离线服务时长到期";
        }
        if (recoveryMsg == null || recoveryMsg.isEmpty()){
            recoveryMsg = "开始同步数据，请保持网络通畅，不要关闭应用和电源";
        }
        if(maxOfflineMinutes <= 0){
            maxOfflineMinutes = 1440;
        }
        if(initMsg == null || initMsg.isEmpty()){
            initMsg = "离线数据初始化中，请不要断开网络";
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Goes through the Parcel constructor, so an object rebuilt by Android gets no further default
     * filling on read.
     */
    public static final Creator<MigrateUIConfig> CREATOR = new Creator<MigrateUIConfig>() {
        @Override
        public MigrateUIConfig createFromParcel(Parcel in) {
            return new MigrateUIConfig(in);
        }

        @Override
        public MigrateUIConfig[] newArray(int size) {
            return new MigrateUIConfig[size];
        }
    };

    public String getTipsDialogTitle() {
        return tipsDialogTitle;
    }

    /**
     * Setters store values unchecked; an empty string set here is replaced by the default on the
     * next write.
     */
    public void setTipsDialogTitle(String tipsDialogTitle) {
        this.tipsDialogTitle = tipsDialogTitle;
    }

    public String getTipsDialogInfo() {
        return tipsDialogInfo;
    }

    public void setTipsDialogInfo(String tipsDialogInfo) {
        this.tipsDialogInfo = tipsDialogInfo;
    }

    public String getTipsDialogCancel() {
        return tipsDialogCancel;
    }

    public void setTipsDialogCancel(String tipsDialogCancel) {
        this.tipsDialogCancel = tipsDialogCancel;
    }

    public String getTipsDialogSwitch() {
        return tipsDialogSwitch;
    }

    public void setTipsDialogSwitch(String tipsDialogSwitch) {
        this.tipsDialogSwitch = tipsDialogSwitch;
    }

    public String getOfflineDurationMsg() {
        return offlineDurationMsg;
    }

    public void setOfflineDurationMsg(String offlineDurationMsg) {
        this.offlineDurationMsg = offlineDurationMsg;
    }

    public String getEnableOfflineModeMessage() {
        return enableOfflineModeMessage;
    }

    public void setEnableOfflineModeMessage(String enableOfflineModeMessage) {
        this.enableOfflineModeMessage = enableOfflineModeMessage;
    }

    public String getServerPauseDialogTitle() {
        return serverPauseDialogTitle;
    }

    public void setServerPauseDialogTitle(String serverPauseDialogTitle) {
        this.serverPauseDialogTitle = serverPauseDialogTitle;
    }

    public String getServerPauseDialogInfo() {
        return serverPauseDialogInfo;
    }

    public void setServerPauseDialogInfo(String serverPauseDialogInfo) {
        this.serverPauseDialogInfo = serverPauseDialogInfo;
    }

    public String getOfflineMaxDurationMsg() {
        return offlineMaxDurationMsg;
    }

    public void setOfflineMaxDurationMsg(String offlineMaxDurationMsg) {
        this.offlineMaxDurationMsg = offlineMaxDurationMsg;
    }

    public String getRecoveryMsg() {
        return recoveryMsg;
    }

    public void setRecoveryMsg(String recoveryMsg) {
        this.recoveryMsg = recoveryMsg;
    }

    public int getMaxOfflineMinutes() {
        return maxOfflineMinutes;
    }

    /**
     * Accepts any int, including 0 or negatives; these are corrected only by the next
     * checkAndSetDefaults run, that is, the next write.
     */
    public void setMaxOfflineMinutes(int maxOfflineMinutes) {
        this.maxOfflineMinutes = maxOfflineMinutes;
    }

    public String getInitMsg() {
        return initMsg;
    }

    public void setInitMsg(String initMsg) {
        this.initMsg = initMsg;
    }
}
