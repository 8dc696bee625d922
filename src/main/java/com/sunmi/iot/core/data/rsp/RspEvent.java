/*
 * Event response pushed when a device's state changes, with code 200 and a body whose eventType is
 * "deviceState" and whose data is the DeviceState.
 */
package com.sunmi.iot.core.data.rsp;

import com.sunmi.iot.core.data.base.BRsp;
import com.sunmi.iot.core.data.bean.DeviceState;
import com.sunmi.iot.core.data.constant.RspCode;

/**
 * RspEvent 设备状态事件返回值
 **/
public class RspEvent extends BRsp<RspEvent.RspBody> {

    public RspEvent(String sn, String type, DeviceState deviceState) {
        super();
        this.sn = sn;
        this.type = type;
        this.code = RspCode.CODE_200.getCode();
        this.body = new RspBody();
        this.body.eventType = "deviceState";
        this.body.data = deviceState;
    }

    /**
     * Lets subclasses build an event without filling the body.
     */
    protected RspEvent() {
        super();
    }

    public static class RspBody<T> {
        public String eventType;
        public T data;
    }

}
