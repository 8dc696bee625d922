/*
 * Result of a device bind request, carrying a code, message, handler id and optionally a body that
 * wraps one RspDeviceInfo. infoToRsp turns a DeviceInfo into that flat form, copying only the
 * parts of the device that are present, and follows the same mapping as RspQuery.infoToRsp, so a
 * field change usually belongs in both.
 */
package com.sunmi.iot.core.data.rsp;

import android.os.Build;
import android.text.TextUtils;

import com.sunmi.iot.core.data.base.BRsp;
import com.sunmi.iot.core.data.bean.DeviceInfo;
import com.sunmi.iot.core.data.constant.ConnMethod;
import com.sunmi.iot.core.data.constant.RspCode;
import com.sunmi.iot.core.tools.ConnectTool;

/**
 * RspAdd 设备绑定请求返回值
 **/
public class RspAdd extends BRsp<RspAdd.RspBody> {

    public RspAdd(int code, String message, int handler) {
        super();
        this.code = code;
        this.msg = message;
        this.handler = handler;
    }

    public RspAdd(int code, String message, int handler, String sn) {
        super();
        this.code = code;
        this.msg = message;
        this.handler = handler;
        this.sn = sn;
    }

    public RspAdd(RspCode rspCode, String sn, String type, RspBody body, int handler) {
        super();
        this.code = rspCode.getCode();
        this.msg = rspCode.getMsg();
        this.body = body;
        this.sn = sn;
        this.type = type;
        this.handler = handler;
    }

    public static class RspBody {
        /**
         * The field initializer runs first and is then overwritten, so passing null leaves data
         * null.
         */
        public RspBody(RspDeviceInfo data) {
            this.data = data;
        }

        public RspDeviceInfo data = new RspDeviceInfo();
    }

    /**
     * info itself must be non-null; each nested part is checked, and a missing part leaves the
     * matching RspDeviceInfo default in place.
     */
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

        if (info.connType != null) {
            rspDeviceInfo.connMethod = info.connType.method;
            // IP and port are copied only together; port becomes text, e.g. 9100 becomes "9100",
            // otherwise both stay empty.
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
            if (!TextUtils.isEmpty(info.bluetoothMac)) {
                rspDeviceInfo.bluetoothMac = info.bluetoothMac;
                rspDeviceInfo.bluetoothName = info.blueToothName;
            }
        }

        if (info.deviceModel != null) {
            rspDeviceInfo.deviceModel = info.deviceModel.model;
        }
        // If no model was found and the device is connected as INTEGRATED, the host's own
        // Build.MODEL is reported; a null model taken from deviceModel also counts as empty here.
        if (TextUtils.isEmpty(rspDeviceInfo.deviceModel)
                && TextUtils.equals(rspDeviceInfo.connMethod, ConnMethod.INTEGRATED.method)) {
            rspDeviceInfo.deviceModel = Build.MODEL;
        }

        return rspDeviceInfo;
    }

}
