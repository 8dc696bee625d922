/*
 * Exposes the built-in scale through the shared device interface and hands all hardware access to
 * the SMScaleManager singleton. init starts the manager with a callback that sends each weight
 * result as an RspScaleEvent, then reports the online state. destroy reports offline, shuts the
 * manager down and stops the worker thread. Command requests are queued onto a HandlerThread that
 * is created on first use. On that thread each request is parsed, checked, and run item by item
 * into one RspScaleCmd reply. Property requests get code 509.
 */
package com.sunmi.iot.device.scale.product.sm;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.sunmi.iot.core.data.base.BReq;
import com.sunmi.iot.core.data.base.BRsp;
import com.sunmi.iot.core.data.bean.DeviceInfo;
import com.sunmi.iot.core.data.bean.DeviceState;
import com.sunmi.iot.core.data.constant.CmdRspCode;
import com.sunmi.iot.core.data.constant.OSModelConst;
import com.sunmi.iot.core.data.constant.RspCode;
import com.sunmi.iot.core.data.rsp.RspEvent;
import com.sunmi.iot.core.factory.interfaces.IDevice;
import com.sunmi.iot.core.tools.Consumer;
import com.sunmi.iot.core.tools.Consumers;
import com.sunmi.iot.core.tools.log.SMLog;
import com.sunmi.iot.device.scale.implement.SMScaleManager;
import com.sunmi.iot.device.scale.implement.data.constant.ScaleCommand;
import com.sunmi.iot.device.scale.implement.data.constant.ScaleStatusEnum;
import com.sunmi.iot.device.scale.implement.data.req.ReqScaleCmd;
import com.sunmi.iot.device.scale.implement.data.rsp.RspScaleCmd;
import com.sunmi.iot.device.scale.implement.data.rsp.RspScaleEvent;

public class SMScale implements IDevice<DeviceInfo, BReq, BRsp> {
    private Consumers<BRsp, DeviceInfo> eventListener;
    private DeviceInfo deviceInfo;
    /**
     * Kept from init because the GET_SERVICE_VERSION command passes it to getServiceVersion.
     */
    private Context mContext;
    /**
     * workThread and workHandler are set together by initWorkThread and cleared together by
     * exitWorkThread. Both methods lock this instance.
     */
    private HandlerThread workThread;
    private Handler workHandler;

    @Override
    public void init(Context context, DeviceInfo deviceInfo, Consumer<DeviceInfo> initListener, Consumers<BRsp, DeviceInfo> eventListener) {
        this.eventListener = eventListener;
        this.deviceInfo = deviceInfo;
        mContext = context;
        boolean isS2LCC = OSModelConst.isS2L_CC();
        DeviceState deviceState = new DeviceState();
        // online is 1 when the manager's init returns true, otherwise 0. The state code is NORMAL
        // in both cases. Weight results come in through the callback, which reports against
        // this.deviceInfo, the object set above.
        deviceState.online = SMScaleManager.getInstance().init(context, isS2LCC, (RspScaleEvent.Result result) -> {
            //上报称重数据
            if (eventListener != null) {
                eventListener.accept(new RspScaleEvent(deviceInfo.subSN, deviceInfo.type.type, result), this.deviceInfo);
            }
        }) ? 1 : 0;
        deviceState.stateCode = ScaleStatusEnum.NORMAL.code;
        deviceState.stateMsg = ScaleStatusEnum.NORMAL.msg;

        // As in init elsewhere, notifyEvent compares against the earlier state before
        // deviceInfo.deviceState is overwritten. initListener then receives deviceInfo holding the
        // new state.
        notifyEvent(deviceState);
        deviceInfo.deviceState = deviceState;
        initListener.accept(deviceInfo);
        SMLog.iLink("SMScale init " + deviceInfo);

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

        // Order matters here. The offline event is sent first while the listener is still set,
        // then the manager is shut down. Last, the worker is stopped, which throws away commands
        // still queued, so those commands never get a reply.
        notifyEvent(deviceState);
        SMScaleManager.getInstance().unInit();
        exitWorkThread();
        SMLog.iLink("SMScale destroy ");
    }

    /**
     * Sends a state event only when there is a listener and the new state differs from
     * deviceInfo's current one by isEquals. It stores the new state before sending.
     */
    public void notifyEvent(DeviceState deviceState) {
        boolean isSame = deviceState.isEquals(deviceInfo.deviceState);
        if (eventListener != null && !isSame) {
            deviceInfo.deviceState = deviceState;
            eventListener.accept(new RspEvent(deviceInfo.subSN, deviceInfo.type.type, deviceState), deviceInfo);
        }
    }

    @Override
    public void exeCommands(int id, BReq data, Consumer<BRsp> rspConsumer) {
        // Each call makes sure the worker exists, so a command that arrives after destroy creates
        // it again. Commands run one at a time in arrival order, and rspConsumer is called on the
        // worker thread, not the caller's.
        initWorkThread();
        workHandler.post(() -> {
            BRsp brsp = exeCommands(id, data);
            rspConsumer.accept(brsp);
        });
    }

    /**
     * Builds the reply in stages: parse, validate the request, check firmware readiness, then run
     * each item. handler is the request id, echoed back in the reply.
     */
    private BRsp<RspScaleCmd.Result> exeCommands(int handler, BReq bReq) {
        ReqScaleCmd reqCmd = new ReqScaleCmd(bReq);
        // A non-empty sn on the incoming request is copied onto the parsed request, and from there
        // into the reply.
        if (!TextUtils.isEmpty(bReq.sn)) {
            reqCmd.sn = bReq.sn;
        }
        RspScaleCmd rspCmd = new RspScaleCmd();
        rspCmd.sn = reqCmd.sn;
        rspCmd.handler = handler;
        // && binds tighter than ||, so the request is rejected when sn and type are both empty, or
        // when no item was parsed. Example: an empty sn with a type set and one parsed item
        // passes.
        if (TextUtils.isEmpty(reqCmd.sn) && TextUtils.isEmpty(reqCmd.type) || reqCmd.items == null || reqCmd.items.isEmpty()) {
            rspCmd.code = RspCode.CODE_400.getCode();
            rspCmd.msg = RspCode.CODE_400.getMsg() + " sn and type isEmpty or items is isEmpty";
            SMLog.iLink("code " + rspCmd.code + " msg " + rspCmd.msg);
            return rspCmd;
        }
        // A firmware version of -1 means the manager is not ready. The reply is 504 with the ERROR
        // state and online 1, and no item is run.
        if (SMScaleManager.getInstance().getFirmwareVersion() == -1) {
            rspCmd.code = RspCode.CODE_504.getCode();
            rspCmd.msg = RspCode.CODE_504.getMsg();
            rspCmd.body = new RspScaleCmd.Result(1, ScaleStatusEnum.ERROR);
            SMLog.iLink("code " + rspCmd.code + " msg " + rspCmd.msg + " isInit false");
            return rspCmd;
        } else {
            // The online flag is set to 1 here no matter what init reported.
            rspCmd.body = new RspScaleCmd.Result(1, ScaleStatusEnum.NORMAL);
        }
        int itemsSize = reqCmd.items.size();
        // Items run in request order, and each adds exactly one ItemResult, so data lines up with
        // items by index. The overall code is 200 even if every item failed; failures show only in
        // the per-item codes and the counts.
        for (int i = 0; i < itemsSize; i++) {
            ReqScaleCmd.ScaleItem item = reqCmd.items.get(i);
            executeCommand(rspCmd.body, item);
        }
        rspCmd.code = RspCode.CODE_200.getCode();
        return rspCmd;
    }

    /**
     * Maps one item's type to a manager call and records an ItemResult. Action and set commands
     * succeed when the manager returns true. GET_UNIT fails when the unit is -1. The other getters
     * always report success along with whatever value the manager returns.
     */
    private void executeCommand(RspScaleCmd.Result result, ReqScaleCmd.ScaleItem item) {
        RspScaleCmd.ItemResult itemResult = null;
        switch (item.type) {
            case ScaleCommand.DIGITAL_TARE:
                // digitalTareValue is 0 when the item had no params.
                boolean digitalTare = SMScaleManager.getInstance().digitalTare(item.digitalTareValue);
                itemResult = new RspScaleCmd.ItemResult(item.type, digitalTare ? CmdRspCode.CODE_SUCCESS.getCode() : CmdRspCode.CODE_ERROR.getCode());
                break;
            case ScaleCommand.GET_CAL_PARA:
                itemResult = new RspScaleCmd.ItemResult(item.type, CmdRspCode.CODE_SUCCESS.getCode());
                int[] value = SMScaleManager.getInstance().getCalPara();
                itemResult.setCalPara(value);
                break;
            case ScaleCommand.GET_FIRMWARE_VERSION:
                int firmwareVersion = SMScaleManager.getInstance().getFirmwareVersion();
                itemResult = new RspScaleCmd.ItemResult(item.type, CmdRspCode.CODE_SUCCESS.getCode());
                itemResult.setFirmwareVersion(firmwareVersion);
                break;
            case ScaleCommand.GET_INTERVAL:
                itemResult = new RspScaleCmd.ItemResult(item.type, CmdRspCode.CODE_SUCCESS.getCode());
                // getValue is looked up by the command name itself. GET_INTERVAL,
                // GET_MAX_CAPACITY, GET_MAX_TARE and GET_MIN_CAPACITY all use this one lookup and
                // differ only in which field receives the value.
                itemResult.setInterval(SMScaleManager.getInstance().getValue(item.type));
                break;
            case ScaleCommand.GET_MAX_CAPACITY:
                itemResult = new RspScaleCmd.ItemResult(item.type, CmdRspCode.CODE_SUCCESS.getCode());
                itemResult.setMaxCapacity(SMScaleManager.getInstance().getValue(item.type));
                break;
            case ScaleCommand.GET_MAX_TARE:
                itemResult = new RspScaleCmd.ItemResult(item.type, CmdRspCode.CODE_SUCCESS.getCode());
                itemResult.setMaxTare(SMScaleManager.getInstance().getValue(item.type));
                break;
            case ScaleCommand.GET_MIN_CAPACITY:
                itemResult = new RspScaleCmd.ItemResult(item.type, CmdRspCode.CODE_SUCCESS.getCode());
                itemResult.setMinCapacity(SMScaleManager.getInstance().getValue(item.type));
                break;
            case ScaleCommand.GET_SERVICE_VERSION:
                String version = SMScaleManager.getInstance().getServiceVersion(mContext);
                itemResult = new RspScaleCmd.ItemResult(item.type, CmdRspCode.CODE_SUCCESS.getCode());
                itemResult.setServiceVersion(version);
                break;
            case ScaleCommand.GET_UNIT:
                int unit = SMScaleManager.getInstance().getUnit();
                // -1 marks a failed read. It is still stored as the unit, next to the error code.
                itemResult = new RspScaleCmd.ItemResult(item.type, unit != -1 ? CmdRspCode.CODE_SUCCESS.getCode() : CmdRspCode.CODE_ERROR.getCode());
                itemResult.setUnit(unit);
                break;
            case ScaleCommand.GET_UNIT_PRICE:
                itemResult = new RspScaleCmd.ItemResult(item.type, CmdRspCode.CODE_SUCCESS.getCode());
                itemResult.setUnitPrice(SMScaleManager.getInstance().getUnitPrice());
                break;
            case ScaleCommand.SET_UNIT:
                // item.unit is 0, UNIT_G, when the item had no params.
                boolean setUnit = SMScaleManager.getInstance().setUnit(item.unit);
                itemResult = new RspScaleCmd.ItemResult(item.type, setUnit ? CmdRspCode.CODE_SUCCESS.getCode() : CmdRspCode.CODE_ERROR.getCode());
                break;
            case ScaleCommand.SET_UNIT_PRICE:
                // unitPrice is null when the item had no params, and the empty default when params
                // lacked it.
                boolean setUnitPrice = SMScaleManager.getInstance().setUnitPrice(item.unitPrice);
                itemResult = new RspScaleCmd.ItemResult(item.type, setUnitPrice ? CmdRspCode.CODE_SUCCESS.getCode() : CmdRspCode.CODE_ERROR.getCode());
                break;
            case ScaleCommand.RESTART:
                boolean restart = SMScaleManager.getInstance().restart();
                itemResult = new RspScaleCmd.ItemResult(item.type, restart ? CmdRspCode.CODE_SUCCESS.getCode() : CmdRspCode.CODE_ERROR.getCode());
                break;
            case ScaleCommand.TARE:
                boolean tare = SMScaleManager.getInstance().tare();
                itemResult = new RspScaleCmd.ItemResult(item.type, tare ? CmdRspCode.CODE_SUCCESS.getCode() : CmdRspCode.CODE_ERROR.getCode());
                break;
            case ScaleCommand.ZERO:
                boolean zero = SMScaleManager.getInstance().zero();
                itemResult = new RspScaleCmd.ItemResult(item.type, zero ? CmdRspCode.CODE_SUCCESS.getCode() : CmdRspCode.CODE_ERROR.getCode());
                break;
            default:
                break;
        }
        // A type that matches no case leaves itemResult null here. It becomes a not-supported
        // result whose message ends with the type.
        if (itemResult == null) {
            itemResult = new RspScaleCmd.ItemResult(item.type, CmdRspCode.CODE_NOT_SUPPORT.getCode(), CmdRspCode.CODE_NOT_SUPPORT.getMsg() + " " + item.type);
        }
        // Any code other than success, including not-supported, raises failTotal. Example: the
        // items tare (succeeds) and an unknown type give successTotal 1 and failTotal 1.
        if (itemResult.getCode() == CmdRspCode.CODE_SUCCESS.getCode()) {
            result.successTotal += 1;
        } else {
            result.failTotal += 1;
        }
        result.data.add(itemResult);
    }

    /**
     * Returns early when both already exist, so one thread serves all commands until
     * exitWorkThread clears it. The lock stops two commands arriving at once from starting two
     * threads.
     */
    private synchronized void initWorkThread() {
        if (workThread != null && workHandler != null) {
            return;
        }
        // The thread name includes this instance's hash code.
        workThread = new HandlerThread("Printer-thread " + this.hashCode());
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
    }

    /**
     * Pending runnables are removed before the looper quits, so queued commands never run. Setting
     * both fields to null lets a later command build a fresh thread. A command already running
     * finishes on the old thread.
     */
    private synchronized void exitWorkThread() {
        try {
            if (workHandler != null)
                workHandler.removeCallbacksAndMessages(null);
            if (workThread != null)
                workThread.quit();
            workHandler = null;
            workThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Property writes are answered with code 509. If the consumer is null, no reply is made.
     */
    @Override
    public void setProperty(int id, BReq data, Consumer<BRsp> rspConsumer) {
        if (rspConsumer != null) {
            rspConsumer.accept(new BRsp(RspCode.CODE_509.getCode(), RspCode.CODE_509.getMsg(), data.sn, data.type, id));
        }
    }

    /**
     * Property reads are answered with code 509, the same way as writes.
     */
    @Override
    public void getProperty(int id, BReq data, Consumer<BRsp> rspConsumer) {
        if (rspConsumer != null) {
            rspConsumer.accept(new BRsp(RspCode.CODE_509.getCode(), RspCode.CODE_509.getMsg(), data.sn, data.type, id));
        }
    }

}
