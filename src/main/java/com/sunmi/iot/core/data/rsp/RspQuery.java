/*
 * Result of a device query: code, message, handler id and a body holding a list of RspDeviceInfo,
 * one per device. infoToRsp builds each list entry from a DeviceInfo with the same rules as
 * RspAdd.infoToRsp.
 */
package com.sunmi.iot.core.data.rsp;

import android.os.Build;
import android.text.TextUtils;

import com.sunmi.iot.core.data.base.BRsp;
import com.sunmi.iot.core.data.bean.DeviceInfo;
import com.sunmi.iot.core.data.constant.ConnMethod;
import com.sunmi.iot.core.data.constant.RspCode;
import com.sunmi.iot.core.tools.ConnectTool;

import java.util.ArrayList;
import java.util.List;

/**
 * RspQuery 设备查询请求返回值
 **/
public class RspQuery extends BRsp<RspQuery.RspBody> {

    public RspQuery(RspCode rspCode, RspBody body, int handler) {
        super();
        this.code = rspCode.getCode();
        this.msg = rspCode.getMsg();
        this.body = body;
        this.handler = handler;
    }

    public static class RspBody {
        /**
         * The list starts empty, so a query with no devices adds nothing and data is an empty list
         * rather than null.
         */
        public RspBody() {
            data = new ArrayList<>();
        }

        public List<RspDeviceInfo> data;
    }

    public static RspDeviceInfo infoToRsp(DeviceInfo info) {
        RspDeviceInfo rspDeviceInfo = new RspDeviceInfo();
        rspDeviceInfo.sn = info.subSN;

        if (info.type != null)
            rspDeviceInfo.deviceType = info.type.type;
        if (info.ability != null)
            rspDeviceInfo.deviceAbility = info.ability.ability;
        if (info.brand != null)
            rspDeviceInfo.deviceBrand = info.brand.brand;

        if (info.deviceState != null) {
            rspDeviceInfo.online = info.deviceState.online;
            rspDeviceInfo.stateCode = info.deviceState.stateCode;
            rspDeviceInfo.stateMsg = info.deviceState.stateMsg;
        }

        // Connection details depend on connType: without it, connMethod stays null and the ip, USB
        // and Bluetooth fields keep their empty defaults, even if info holds them.
        if (info.connType != null) {
            rspDeviceInfo.connMethod = info.connType.method;
            if (!TextUtils.isEmpty(info.ipAddress)) {
                rspDeviceInfo.ip = info.ipAddress;
                rspDeviceInfo.port = String.valueOf(info.port);
            }
            if (info.usbDevice != null) {
                rspDeviceInfo.usbName = ConnectTool.getUsbProductName(info.usbDevice);
                rspDeviceInfo.usbPath = info.usbDevice.getDeviceName();
                rspDeviceInfo.vid = info.usbDevice.getVendorId();
                rspDeviceInfo.pid = info.usbDevice.getProductId();
            }
            // The Bluetooth name is taken only when the MAC is non-empty, so a named device with
            // no MAC reports an empty name.
            if (!TextUtils.isEmpty(info.bluetoothMac)) {
                rspDeviceInfo.bluetoothName = info.blueToothName;
                rspDeviceInfo.bluetoothMac = info.bluetoothMac;
            }
        }

        if (info.deviceModel != null) {
            rspDeviceInfo.deviceModel = info.deviceModel.model;
        }
        // Example: an INTEGRATED device with no model reports Build.MODEL, the model of the device
        // running this code; other connection methods keep the empty model.
        if (TextUtils.isEmpty(rspDeviceInfo.deviceModel)
                && TextUtils.equals(rspDeviceInfo.connMethod, ConnMethod.INTEGRATED.method)) {
            rspDeviceInfo.deviceModel = Build.MODEL;
        }

        return rspDeviceInfo;
    }


}
