/*
 * Connects one scanner to the shared ScannerCenter and reports its status and scan results through
 * the listener given to init. init picks the connection path, registers a scan callback under the
 * sub serial number, works out an initial DeviceState and hands the updated DeviceInfo back.
 * destroy reports offline and removes the callback. notifyEvent emits a state event only when the
 * state differs from the stored one. Commands and property calls always answer CODE_509.
 */
package com.sunmi.iot.device.scan.product;

import android.content.Context;

import com.sunmi.iot.core.data.base.BReq;
import com.sunmi.iot.core.data.base.BRsp;
import com.sunmi.iot.core.data.bean.DeviceInfo;
import com.sunmi.iot.core.data.bean.DeviceState;
import com.sunmi.iot.core.data.constant.ConnMethod;
import com.sunmi.iot.core.data.constant.RspCode;
import com.sunmi.iot.core.data.rsp.RspEvent;
import com.sunmi.iot.core.factory.interfaces.IDevice;
import com.sunmi.iot.core.tools.Consumer;
import com.sunmi.iot.core.tools.Consumers;
import com.sunmi.iot.core.tools.log.SMLog;
import com.sunmi.iot.device.scan.implement.ScannerCenter;
import com.sunmi.iot.device.scan.implement.data.constant.StatusEnum;
import com.sunmi.iot.device.scan.implement.data.rsp.RspScanEvent;

public class StandardScanner implements IDevice<DeviceInfo, BReq, BRsp> {
    private Consumers<BRsp, DeviceInfo> eventListener;
    private DeviceInfo deviceInfo;


    @Override
    public void init(Context context, DeviceInfo connectInfo, Consumer<DeviceInfo> deviceInfoConsumer,
                     Consumers<BRsp, DeviceInfo> eventListener) {
        this.eventListener = eventListener;
        this.deviceInfo = connectInfo;
        DeviceState deviceState = new DeviceState();
        ScannerCenter.getInstance().init(context);

        // Integrated scanners are reported online at once, because no setup broadcast is involved.
        if (connectInfo.connType == ConnMethod.INTEGRATED) {
            ScannerCenter.getInstance().addScannerListener(connectInfo.subSN, s -> {
                if (eventListener != null) {
                    eventListener.accept(new RspScanEvent(connectInfo.subSN, connectInfo.type.type, s)
                            , this.deviceInfo);
                }
            });
            deviceState.online = 1;
            deviceState.stateCode = StatusEnum.NORMAL.code;
            deviceState.stateMsg = StatusEnum.NORMAL.msg;
        } else if (connectInfo.usbDevice != null) {
            // A USB device overrides whatever connType came in. online then mirrors
            // sendOpenBroadcast, so a device without a class-3 interface is offline yet still
            // carries the NORMAL code and message.
            connectInfo.connType = ConnMethod.USB;
            ScannerCenter.getInstance().addScannerListener(connectInfo.subSN, s -> {
                if (eventListener != null) {
                    eventListener.accept(new RspScanEvent(connectInfo.subSN, connectInfo.type.type, s), this.deviceInfo);
                }
            });
            boolean result = ScannerCenter.getInstance().sendOpenBroadcast(context, connectInfo.usbDevice);
            deviceState.online = result ? 1 : 0;
            deviceState.stateCode = StatusEnum.NORMAL.code;
            deviceState.stateMsg = StatusEnum.NORMAL.msg;
        } else {
            // Neither integrated nor USB: no callback is registered, and the message has the
            // connType value appended.
            deviceState.online = 0;
            deviceState.stateCode = StatusEnum.NOT_SUPPORT_CONN.code;
            deviceState.stateMsg = StatusEnum.NOT_SUPPORT_CONN.msg + connectInfo.connType;
        }
        // Must run before line-by-line assignment of connectInfo.deviceState: notifyEvent compares
        // against deviceInfo.deviceState, the same object, so assigning first would make the
        // states equal and suppress the event.
        notifyEvent(deviceState);
        connectInfo.deviceState = deviceState;
        deviceInfoConsumer.accept(connectInfo);
        SMLog.iLink("StandardScanner init " + connectInfo);
    }

    @Override
    public void destroy(Context context, boolean forced) {
        DeviceState deviceState = new DeviceState();
        deviceState.online = 0;
        deviceState.stateCode = StatusEnum.OFFLINE.code;
        deviceState.stateMsg = StatusEnum.OFFLINE.msg;
        notifyEvent(deviceState);
        // ScannerCenter.unInit is not called here, so the SDK and receiver stay up, and forced has
        // no effect.
        ScannerCenter.getInstance().removeScannerListener(deviceInfo.subSN);
    }

    @Override
    public void updateDevice(DeviceInfo connectInfo) {

    }

    /**
     * 状态有变化时，通知扫码器状态
     */
    public void notifyEvent(DeviceState deviceState) {
        // A stored state of null is passed as the argument. deviceInfo is updated only when an
        // event is actually sent.
        boolean isEqual = deviceState.isEquals(deviceInfo.deviceState);
        if (eventListener != null && !isEqual) {
            deviceInfo.deviceState = deviceState;
            eventListener.accept(new RspEvent(deviceInfo.subSN, deviceInfo.type.type,
                    deviceState), deviceInfo);
        }
    }

    @Override
    public void exeCommands(int id, BReq param, Consumer<BRsp> result) {
        if (result != null) {
            // param must be non-null, since its sn and type are copied into the reply along with
            // id.
            result.accept(new BRsp<BReq>(RspCode.CODE_509.getCode(), RspCode.CODE_509.getMsg(), param.sn, param.type, id));
        }
    }

    @Override
    public void setProperty(int id, BReq param, Consumer<BRsp> result) {
        if (result != null) {
            result.accept(new BRsp<BReq>(RspCode.CODE_509.getCode(), RspCode.CODE_509.getMsg(), param.sn, param.type, id));
        }
    }

    @Override
    public void getProperty(int id, BReq param, Consumer<BRsp> result) {
        if (result != null) {
            result.accept(new BRsp<BReq>(RspCode.CODE_509.getCode(), RspCode.CODE_509.getMsg(), param.sn, param.type, id));
        }
    }
}
