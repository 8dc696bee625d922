/*
 * Records whether a device is online, together with a status code and message taken from a
 * StatusEnum; a new state starts offline with no code.
 */
package com.sunmi.iot.core.data.bean;

import android.text.TextUtils;

import com.sunmi.iot.core.factory.interfaces.IDevState;
import com.sunmi.iot.device.print.implement.data.constant.StatusEnum;

/**
 * 设备连接后，返回错误码
 */
public class DeviceState implements IDevState {
    public static final int ON_LINE = 1;
    public static final int OFF_LINE = 0;
    public int online;//是否在线
    public String stateCode;//状态错误码
    public String stateMsg;//状态错误信息

    public DeviceState() {
        online = OFF_LINE;
    }

    public DeviceState(int online, StatusEnum status) {
        this.online = online;
        this.stateCode = status.code;
        this.stateMsg = status.msg;
    }

    @Override
    public boolean isOnline() {
        // Any online value other than ON_LINE counts as offline.
        return online == ON_LINE;
    }

    /**
     * Two states match when their online flags and their codes agree; the message is ignored, and
     * two null codes count as equal under TextUtils.equals.
     */
    public boolean isEquals(DeviceState state){
        return state != null
                && state.isOnline() == isOnline()
                && TextUtils.equals(state.stateCode, stateCode);
    }

    @Override
    public String toString() {
        return "DeviceState{" +
                "online=" + online +
                ", stateCode='" + stateCode + '\'' +
                ", stateMsg='" + stateMsg + '\'' +
                '}';
    }
}
