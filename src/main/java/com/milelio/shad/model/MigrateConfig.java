/*
 * Migration settings: a decision-mode flag, a show-icon flag, a communication port, the starting
 * command and a nested UI configuration, made Parcelable for transfer between Android components.
 * The Parcel constructor and writeToParcel must keep the same field order, with the nested
 * MigrateUIConfig last.
 */
package com.milelio.shad.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 迁移配置
 */
public class MigrateConfig implements Parcelable {

    //是否开启决策
    private boolean decisionModel;
    //异常时开始显示小图标
    private boolean showIcon;
    //通信服务端口号
    private int port;
    //开始执行的命令
    private String command;
    //ui配置
    private MigrateUIConfig migrateUIConfig;

    public MigrateConfig() {
    }

    public MigrateConfig(Parcel in) {
        // Booleans travel as ints: writeToParcel writes 1 or 0, and any nonzero value reads back
        // as true.
        decisionModel = in.readInt() != 0;
        showIcon = in.readInt() != 0;
        port = in.readInt();
        command = in.readString();
        // Uses MigrateUIConfig's class loader so the nested object can be rebuilt; a null config
        // written by writeParcelable reads back as null.
        migrateUIConfig = in.readParcelable(MigrateUIConfig.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(decisionModel ? 1 : 0);
        dest.writeInt(showIcon ? 1 : 0);
        dest.writeInt(port);
        dest.writeString(command);
        // Passes flags on to the nested config; writing it runs MigrateUIConfig.writeToParcel,
        // which first fills defaults into that same object.
        dest.writeParcelable(migrateUIConfig, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MigrateConfig> CREATOR = new Creator<MigrateConfig>() {
        @Override
        public MigrateConfig createFromParcel(Parcel in) {
            return new MigrateConfig(in);
        }

        @Override
        public MigrateConfig[] newArray(int size) {
            return new MigrateConfig[size];
        }
    };

    public boolean isDecisionModel() {
        return decisionModel;
    }

    public void setDecisionModel(boolean decisionModel) {
        this.decisionModel = decisionModel;
    }

    public boolean isShowIcon() {
        return showIcon;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public MigrateUIConfig getMigrateUIConfig() {
        return migrateUIConfig;
    }

    public void setMigrateUIConfig(MigrateUIConfig migrateUIConfig) {
        this.migrateUIConfig = migrateUIConfig;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }
}
