/*
 * Drives the integrated LCD through the LcdApi obtained from IntegratedManager. init records the
 * listener and device info, marks the device online and normal and reports it, while destroy
 * reports it offline. notifyEvent sends a state event only when it differs from the last stored
 * state. exeCommands validates the request, initializes the display once per instance, runs each
 * item in order and answers with per-item results and totals; property calls always answer 509.
 */
package com.sunmi.iot.device.lcd.product;

import android.content.Context;
import android.text.TextUtils;

import com.sunmi.iot.core.data.base.BReq;
import com.sunmi.iot.core.data.base.BRsp;
import com.sunmi.iot.core.data.bean.DeviceInfo;
import com.sunmi.iot.core.data.bean.DeviceState;
import com.sunmi.iot.core.data.constant.CmdRspCode;
import com.sunmi.iot.core.data.constant.RspCode;
import com.sunmi.iot.core.data.rsp.RspEvent;
import com.sunmi.iot.core.factory.hardware.IntegratedManager;
import com.sunmi.iot.core.factory.interfaces.IDevice;
import com.sunmi.iot.core.tools.Consumer;
import com.sunmi.iot.core.tools.Consumers;
import com.sunmi.iot.core.tools.log.SMLog;
import com.sunmi.iot.device.lcd.data.constant.LcdCommand;
import com.sunmi.iot.device.lcd.data.constant.StatusEnum;
import com.sunmi.iot.device.lcd.data.req.ReqLcdExe;
import com.sunmi.iot.device.lcd.data.rsp.RspLcdExe;
import com.sunmi.printerx.api.LcdApi;
import com.sunmi.printerx.enums.Command;

public class Lcd implements IDevice<DeviceInfo, BReq, BRsp> {

    private DeviceInfo deviceInfo;
    private Consumers<BRsp, DeviceInfo> eventListener;

    /**
     * Set only after INIT and WAKE both succeed, and shared by every exeCommands call on this
     * instance.
     */
    private boolean isInit = false;

    public Lcd() {

    }

    @Override
    public void init(Context ctx, DeviceInfo deviceInfo, Consumer<DeviceInfo> initListener, Consumers<BRsp, DeviceInfo> eventListener) {
        this.eventListener = eventListener;
        this.deviceInfo = deviceInfo;
        DeviceState state = new DeviceState();
        state.online = 1;
        state.stateCode = StatusEnum.NORMAL.code;
        state.stateMsg = StatusEnum.NORMAL.msg;
        deviceInfo.deviceState = state;
        notifyEvent(state);
        initListener.accept(deviceInfo);
        SMLog.iLink("Lcd init " + deviceInfo);
    }

    /**
     * Relies on init having set deviceInfo; notifyEvent reads it and would throw
     * NullPointerException otherwise.
     */
    @Override
    public void destroy(Context ctx, boolean check) {
        DeviceState state = new DeviceState();
        state.online = 0;
        state.stateCode = StatusEnum.OFFLINE.code;
        state.stateMsg = StatusEnum.OFFLINE.msg;
        notifyEvent(state);
    }

    public void notifyEvent(DeviceState state) {
        // Only a changed state is stored and forwarded as an RspEvent built from subSN, the type
        // string and the state.
        boolean isEquals = state.isEquals(deviceInfo.deviceState);//判断该次反馈与上次反馈状态是否一致 如果相同 则不反馈IOT平台
        if (eventListener != null && !isEquals) {
            deviceInfo.deviceState = state;
            eventListener.accept(new RspEvent(deviceInfo.subSN, deviceInfo.type.type, state), deviceInfo);
        }
    }

    @Override
    public void exeCommands(int handler, BReq cmd, Consumer<BRsp> cb) {
        ReqLcdExe req = new ReqLcdExe(cmd);
        RspLcdExe rsp = new RspLcdExe();
        rsp.sn = req.sn;
        rsp.handler = handler;

        // && binds tighter than ||, so this reads as (sn empty and type empty) or items null or
        // items empty; a request with an sn but no parsed items is still rejected with 400.
        if (TextUtils.isEmpty(req.sn) && TextUtils.isEmpty(req.type) || req.items == null || req.items.isEmpty()) {
            rsp.code = RspCode.CODE_400.getCode();
            rsp.msg = RspCode.CODE_400.getMsg() + " sn and type isEmpty or items is isEmpty";
            SMLog.iLink("code " + rsp.code + " msg " + rsp.msg);
            cb.accept(rsp);
            return;
        }

        LcdApi lcdApi = IntegratedManager.getLcdApi();
        // Setup is retried on each call until it succeeds; an exception from either config call,
        // including one from a null api, leaves isInit false.
        if (!isInit) {
            try {
                lcdApi.config(Command.INIT);
                lcdApi.config(Command.WAKE);
                isInit = true;
            } catch (Exception e) {
                e.printStackTrace();
                isInit = false;
            }
        }

        if (!isInit) {
            rsp.code = RspCode.CODE_509.getCode();
            rsp.msg = RspCode.CODE_509.getMsg();
            rsp.body = new RspLcdExe.Result(1, StatusEnum.ERROR);
            SMLog.iLink("code " + rsp.code + " msg " + rsp.msg + " isInit false");
            cb.accept(rsp);
            return;
        }

        rsp.body = new RspLcdExe.Result(1, StatusEnum.NORMAL);

        // Items run in request order and each appends exactly one ItemResult, so data lines up
        // with items.
        for (ReqLcdExe.Item c : req.items) {
            exeCommand(lcdApi, rsp.body, c);
        }
        // A 200 here means the batch ran; individual failures show only in failTotal and the
        // ItemResult codes.
        rsp.code = RspCode.CODE_200.getCode();
        cb.accept(rsp);
    }

    private void exeCommand(LcdApi lcdApi, RspLcdExe.Result result, ReqLcdExe.Item item) {
        RspLcdExe.ItemResult itemResult = null;
        try {
            switch (item.type) {
                case LcdCommand.WAKE:
                    // The success result is built before the API call, so if the call throws, the
                    // catch replaces it with an error result carrying the exception message.
                    itemResult = new RspLcdExe.ItemResult(item.type, CmdRspCode.CODE_SUCCESS.getCode());
                    lcdApi.config(Command.WAKE);
                    break;
                case LcdCommand.SLEEP:
                    itemResult = new RspLcdExe.ItemResult(item.type, CmdRspCode.CODE_SUCCESS.getCode());
                    lcdApi.config(Command.SLEEP);
                    break;
                case LcdCommand.CLEAR:
                    itemResult = new RspLcdExe.ItemResult(item.type, CmdRspCode.CODE_SUCCESS.getCode());
                    lcdApi.config(Command.CLEAR);
                    break;
                case LcdCommand.SHOW_DIGITAL:
                    itemResult = new RspLcdExe.ItemResult(item.type, CmdRspCode.CODE_SUCCESS.getCode());
                    lcdApi.showDigital(item.digit);
                    break;
                // An unknown type leaves itemResult null, which the check below turns into a
                // not-supported result.
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            itemResult = new RspLcdExe.ItemResult(item.type, CmdRspCode.CODE_ERROR.getCode(), CmdRspCode.CODE_ERROR.getMsg() + " " + e.getMessage());
        }
        if (itemResult == null) {
            itemResult = new RspLcdExe.ItemResult(item.type, CmdRspCode.CODE_NOT_SUPPORT.getCode(), CmdRspCode.CODE_NOT_SUPPORT.getMsg() + " " + item.type);
        }
        // Any non-success code counts as a failure, e.g. items wake then blink give successTotal 1
        // and failTotal 1.
        if (itemResult.code == CmdRspCode.CODE_SUCCESS.getCode()) {
            result.successTotal++;
        } else {
            result.failTotal++;
        }
        result.data.add(itemResult);
    }

    @Override
    public void setProperty(int handler, BReq cmd, Consumer<BRsp> cb) {
        // Properties are not supported: a non-null callback always receives 509, echoing the
        // request's sn and type and the handler.
        if (cb != null) {
            cb.accept(new BRsp<>(RspCode.CODE_509.getCode(), RspCode.CODE_509.getMsg(), cmd.sn, cmd.type, handler));
        }
    }

    @Override
    public void getProperty(int handler, BReq cmd, Consumer<BRsp> cb) {
        if (cb != null) {
            cb.accept(new BRsp<>(RspCode.CODE_509.getCode(), RspCode.CODE_509.getMsg(), cmd.sn, cmd.type, handler));
        }
    }

    @Override
    public void updateDevice(DeviceInfo connectInfo) {

    }
}
