/*
 * Exposes the integrated cash drawer, reached through IntegratedManager and its CashDrawerApi, as
 * an IDevice. init registers the drawer, stores an online or offline DeviceState on the passed
 * DeviceInfo and reports it through notifyEvent; destroy reports offline the same way. exeCommands
 * checks a batch request and probes the drawer API. It then hands each item to exeCommand, which
 * adds one item result and bumps the success or fail count on a single RspCashExe sent to the
 * consumer. Open commands share lastOpenBoxTime and lastResult across calls, both to collapse
 * repeats and to wait on the drawer callback.
 */
package com.sunmi.iot.device.cashbox.product;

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
import com.sunmi.iot.device.cashbox.data.constant.StatusEnum;
import com.sunmi.iot.device.cashbox.data.rep.ReqCashExe;
import com.sunmi.iot.device.cashbox.data.rsp.RspCashExe;
import com.sunmi.printerx.api.CashDrawerApi;
import com.sunmi.printerx.api.PrintResult;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Each instance keeps the DeviceInfo and listener handed to init, and notifyEvent reads
 * deviceInfo, so init must run before destroy or notifyEvent or the field is still null.
 */
public class CashBox implements IDevice<DeviceInfo, BReq, BRsp> {
    private Consumers<BRsp, DeviceInfo> eventListener;
    private DeviceInfo deviceInfo;
    /**
     * Start time of the last real open in epoch milliseconds; -1 makes the first open always pass
     * the 500 ms check, since the difference is then huge.
     */
    private long lastOpenBoxTime = -1;
    /**
     * Code from the most recent open callback; 0 counts as a successful open, both after waiting
     * and in the repeat path.
     */
    private int lastResult = 0;

    @Override
    public void init(Context context, DeviceInfo deviceInfo, Consumer<DeviceInfo> consumer, Consumers<BRsp, DeviceInfo> consumers) {
        this.eventListener = consumers;
        this.deviceInfo = deviceInfo;
        // The add result alone picks online 1 with NORMAL or online 0 with OFFLINE; the consumer
        // then receives the same DeviceInfo with this state filled in.
        boolean isAdd = IntegratedManager.addCashBox(context);
        DeviceState deviceState = new DeviceState();
        deviceState.online = isAdd ? 1 : 0;
        deviceState.stateCode = isAdd ? StatusEnum.NORMAL.code : StatusEnum.OFFLINE.code;
        deviceState.stateMsg = isAdd ? StatusEnum.NORMAL.msg : StatusEnum.OFFLINE.msg;
        deviceInfo.deviceState = deviceState;
        notifyEvent(deviceState);
        consumer.accept(deviceInfo);
        SMLog.iLink("CashBox init " + deviceInfo);
    }

    @Override
    public void destroy(Context context, boolean isSendEvent) {
        DeviceState deviceState = new DeviceState();
        deviceState.online = 0;
        deviceState.stateCode = StatusEnum.OFFLINE.code;
        deviceState.stateMsg = StatusEnum.OFFLINE.msg;
        // Goes through notifyEvent, so nothing is sent when the stored state already equals
        // offline.
        notifyEvent(deviceState);
    }

    @Override
    public void updateDevice(DeviceInfo deviceInfo) {

    }

    public void notifyEvent(DeviceState deviceState) {
        // Only a change is forwarded: an equal state is neither stored nor sent, and with no
        // listener the stored state stays as it was.
        boolean isEquals = deviceState.isEquals(deviceInfo.deviceState);
        if (eventListener != null && !isEquals) {
            deviceInfo.deviceState = deviceState;
            eventListener.accept(new RspEvent(deviceInfo.subSN, deviceInfo.type.type, deviceState), deviceInfo);
        }
    }

    @Override
    public void exeCommands(int id, BReq req, Consumer<BRsp> consumer) {
        ReqCashExe reqCashExe = new ReqCashExe(req);
        RspCashExe rspCashExe = new RspCashExe();
        rspCashExe.sn = reqCashExe.sn;
        rspCashExe.handler = id;
        // Rejects with 400 only when sn and type are both empty or there are no items; a request
        // carrying just one of sn or type passes.
        if ((TextUtils.isEmpty(reqCashExe.sn) && TextUtils.isEmpty(reqCashExe.type))
                || reqCashExe.items == null || reqCashExe.items.isEmpty()) {
            rspCashExe.code = RspCode.CODE_400.getCode();
            rspCashExe.msg = RspCode.CODE_400.getMsg() + " sn and type isEmpty or items is isEmpty";
            SMLog.iLink("code " + rspCashExe.code + " msg " + rspCashExe.msg);
            consumer.accept(rspCashExe);
            return;
        }
        CashDrawerApi cashDrawerApi = IntegratedManager.getCashApi();
        // Probe the drawer API; a failure means it is not initialized
        boolean isInit = true;
        try {
            cashDrawerApi.isOpen();
        } catch (Exception e) {
            e.printStackTrace();
            isInit = false;
        }
        // A null API from getCashApi also lands here, because calling isOpen on null throws; this
        // reply carries a Result built with 0 instead of 1.
        if (!isInit) {
            rspCashExe.code = RspCode.CODE_504.getCode();
            rspCashExe.msg = RspCode.CODE_504.getMsg();
            rspCashExe.body = new RspCashExe.Result(0, StatusEnum.NORMAL);
            SMLog.iLink("code " + rspCashExe.code + " msg " + rspCashExe.msg + " isInit false");
            consumer.accept(rspCashExe);
            return;
        }
        // Every item runs in order even after one fails, and the reply is still 200, so callers
        // must read successTotal, failTotal and data for per-item outcomes.
        rspCashExe.body = new RspCashExe.Result(1, StatusEnum.NORMAL);
        for (ReqCashExe.Item item : reqCashExe.items) {
            exeCommand(cashDrawerApi, rspCashExe.body, item);
        }
        rspCashExe.code = RspCode.CODE_200.getCode();
        consumer.accept(rspCashExe);
    }

    private void exeCommand(CashDrawerApi cashDrawerApi, RspCashExe.Result result, ReqCashExe.Item item) {
        RspCashExe.ItemResult itemResult = null;
        try {
            // A null type makes the String switch throw, which the catch records as an error item;
            // an unknown type leaves itemResult null and becomes not-supported below.
            switch (item.type) {
                case "isOpen":
                    itemResult = new RspCashExe.ItemResult(
                            item.type, CmdRspCode.CODE_SUCCESS.getCode());
                    itemResult.result = cashDrawerApi.isOpen();
                    break;
                case "open":
                    itemResult = new RspCashExe.ItemResult(
                            item.type, CmdRspCode.CODE_SUCCESS.getCode());
                    // Repeated open requests within 500 ms reuse the previous result
                    if (System.currentTimeMillis() - lastOpenBoxTime < 500) {
                        itemResult.result = lastResult == 0;
                        break;
                    }
                    // The time is stamped before the drawer call, so the window counts from the
                    // start of the previous open: opens at 1000 and 1300 ms reuse the first result
                    // without touching the drawer.
                    lastOpenBoxTime = System.currentTimeMillis();
                    final CountDownLatch countDownLatch = new CountDownLatch(1);
                    cashDrawerApi.open(new PrintResult() {
                        @Override
                        public void onResult(int i, String s) {
                            lastResult = i;
                            SMLog.i("cashDrawerApi.open " + i + " " + s);
                            countDownLatch.countDown();
                        }
                    });
                    // Blocks the calling thread for up to 10 s. If the callback never arrives, the
                    // open is reported as not done.
                    boolean arrived = countDownLatch.await(10000, TimeUnit.MILLISECONDS);
                    itemResult.result = arrived && lastResult == 0;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            itemResult = new RspCashExe.ItemResult(
                    item.type,
                    CmdRspCode.CODE_ERROR.getCode(),
                    CmdRspCode.CODE_ERROR.getMsg() + " " + e.getMessage());
        }
        if (itemResult == null) {
            itemResult = new RspCashExe.ItemResult(
                    item.type,
                    CmdRspCode.CODE_NOT_SUPPORT.getCode(),
                    CmdRspCode.CODE_NOT_SUPPORT.getMsg() + " " + item.type);
        }
        // Success rests on the item code alone, so an isOpen reporting a closed drawer, or an open
        // whose result is false, still counts as a success.
        if (itemResult.code == CmdRspCode.CODE_SUCCESS.getCode()) {
            ++result.successTotal;
        } else {
            ++result.failTotal;
        }
        result.data.add(itemResult);
    }

    @Override
    public void setProperty(int handler, BReq req, Consumer<BRsp> consumer) {
        // Any request is answered with 509; a null consumer simply gets no reply.
        if (consumer != null) {
            consumer.accept(new BRsp<>(RspCode.CODE_509.getCode(),
                    RspCode.CODE_509.getMsg(), req.sn, req.type, handler));
        }
    }

    @Override
    public void getProperty(int handler, BReq req, Consumer<BRsp> consumer) {
        if (consumer != null) {
            consumer.accept(new BRsp<>(RspCode.CODE_509.getCode(),
                    RspCode.CODE_509.getMsg(), req.sn, req.type, handler));
        }
    }
}
