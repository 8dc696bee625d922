/*
 * Drives a scale on a USB serial link whose weight readings are passed on as events. init opens
 * the link, sends each DHWeightData reading to the event listener as an RspScaleEvent, and reports
 * the online state. destroy reports offline and then disconnects. Commands and property requests
 * are all answered with code 509 without touching the device. Events and state changes go through
 * the shared deviceInfo, whose deviceState is replaced whenever a new state is reported.
 */
package com.sunmi.iot.device.scale.product.dh;

import android.content.Context;

import com.sunmi.iot.core.data.base.BReq;
import com.sunmi.iot.core.data.base.BRsp;
import com.sunmi.iot.core.data.bean.DeviceInfo;
import com.sunmi.iot.core.data.bean.DeviceState;
import com.sunmi.iot.core.data.constant.RspCode;
import com.sunmi.iot.core.data.rsp.RspEvent;
import com.sunmi.iot.core.factory.interfaces.IDevice;
import com.sunmi.iot.core.tools.Consumer;
import com.sunmi.iot.core.tools.Consumers;
import com.sunmi.iot.core.tools.log.SMLog;
import com.sunmi.iot.device.scale.implement.data.constant.ScaleStatusEnum;
import com.sunmi.iot.device.scale.implement.data.rsp.RspScaleEvent;
import com.sunmi.iot.usbserial.UsbDriverManager;
import com.sunmi.iot.usbserial.bean.USBDeviceType;
import com.sunmi.iot.usbserial.io.base.IUsbDriverDelegate;
import com.sunmi.iot.usbserial.io.scale_dh.DHWeightData;

public class DHScale implements IDevice<DeviceInfo, BReq, BRsp> {
    private IUsbDriverDelegate usbDriverDelegate;
    private Consumers<BRsp, DeviceInfo> eventListener;
    private DeviceInfo deviceInfo;

    @Override
    public void init(Context context, DeviceInfo deviceInfo, Consumer<DeviceInfo> initListener, Consumers<BRsp, DeviceInfo> eventListener) {
        this.eventListener = eventListener;
        this.deviceInfo = deviceInfo;
        // The callback uses the listener and deviceInfo given to init. Null readings are skipped,
        // and only net and unit are passed on.
        usbDriverDelegate = UsbDriverManager.connectUsbSerial(context, deviceInfo.usbDevice, USBDeviceType.USB_SCALE_DH, (DHWeightData weightData) -> {
            //上报称重数据
            if (eventListener != null) {
                if (weightData != null) {
                    RspScaleEvent.Result result = new RspScaleEvent.Result(weightData.net, weightData.unit);
                    eventListener.accept(new RspScaleEvent(deviceInfo.subSN, deviceInfo.type.type, result), deviceInfo);
                }
            }
        });

        // online is 1 only when a delegate came back and its port is open. The state code is
        // NORMAL either way, so a failed open is reported as online 0 with a NORMAL code.
        int online = usbDriverDelegate != null && usbDriverDelegate.isOpen() ? 1 : 0;
        DeviceState deviceState = new DeviceState();
        deviceState.online = online;
        deviceState.stateCode = ScaleStatusEnum.NORMAL.code;
        deviceState.stateMsg = ScaleStatusEnum.NORMAL.msg;

        // notifyEvent runs before deviceInfo.deviceState is assigned, so it compares against the
        // previous state and sends nothing if the state is unchanged. The assignment after it
        // stores the new state in every case, before initListener receives deviceInfo.
        notifyEvent(deviceState);
        deviceInfo.deviceState = deviceState;
        initListener.accept(deviceInfo);
        SMLog.iLink("DHScale init " + deviceInfo);
    }

    @Override
    public void updateDevice(DeviceInfo deviceInfo) {
    }

    @Override
    public void destroy(Context context, boolean isSendEvent) {
        DeviceState deviceState = new DeviceState();
        deviceState.online = 0;
        deviceState.stateCode = ScaleStatusEnum.OFFLINE.code;
        deviceState.stateMsg = ScaleStatusEnum.OFFLINE.msg;

        // The offline event goes out while the listener is still set and before the serial link is
        // closed.
        notifyEvent(deviceState);

        UsbDriverManager.disConnectUsbSerial(usbDriverDelegate);
        SMLog.iLink("DHScale destroy ");
    }

    /**
     * Sends a state event only when there is a listener and DeviceState.isEquals finds the new
     * state different from the one held in deviceInfo. When it does send, it stores the new state
     * first, so the next call compares against it.
     */
    public void notifyEvent(DeviceState deviceState) {
        boolean isSame = deviceState.isEquals(deviceInfo.deviceState);
        if (eventListener != null && !isSame) {
            deviceInfo.deviceState = deviceState;
            eventListener.accept(new RspEvent(deviceInfo.subSN, deviceInfo.type.type, deviceState), deviceInfo);
        }
    }

    /**
     * Every command request gets code 509 with the request's sn, type and id. If the consumer is
     * null, no reply is made.
     */
    @Override
    public void exeCommands(int id, BReq data, Consumer<BRsp> rspConsumer) {
        if (rspConsumer != null) {
            rspConsumer.accept(new BRsp(RspCode.CODE_509.getCode(), RspCode.CODE_509.getMsg(), data.sn, data.type, id));
        }
    }

    @Override
    public void setProperty(int id, BReq data, Consumer<BRsp> rspConsumer) {
        if (rspConsumer != null) {
            rspConsumer.accept(new BRsp(RspCode.CODE_509.getCode(), RspCode.CODE_509.getMsg(), data.sn, data.type, id));
        }
    }

    @Override
    public void getProperty(int id, BReq data, Consumer<BRsp> rspConsumer) {
        if (rspConsumer != null) {
            rspConsumer.accept(new BRsp(RspCode.CODE_509.getCode(), RspCode.CODE_509.getMsg(), data.sn, data.type, id));
        }
    }

}
