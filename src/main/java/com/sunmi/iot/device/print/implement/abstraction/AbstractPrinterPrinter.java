/*
 * Connects a printer over USB, network or Bluetooth, tracks its online and status state, and runs
 * batches of print items from a request. initPrinter picks the ESC or TSC command set from the
 * device ability and fills default properties. When port checking is enabled, it also opens a port
 * and waits for the result, storing the outcome as a DeviceState on deviceInfo. exeCommands
 * validates a request and checks connection and printer status. It then either sends each item
 * through dispatchCommand or, in "bmp" mode, hands the items to BmpPrinter, which renders a bitmap
 * and calls back into printBitmap. Port callbacks reach notifyEvent through stateListener, which
 * drops repeated identical states before forwarding them. initPrinter must run before exeCommands,
 * since deviceInfo, command and mContext are set there.
 */
package com.sunmi.iot.device.print.implement.abstraction;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sunmi.iot.core.data.base.BReq;
import com.sunmi.iot.core.data.base.BRsp;
import com.sunmi.iot.core.data.bean.DeviceInfo;
import com.sunmi.iot.core.data.bean.DeviceState;
import com.sunmi.iot.core.data.constant.CmdRspCode;
import com.sunmi.iot.core.data.constant.ConnMethod;
import com.sunmi.iot.core.data.constant.DeviceAbility;
import com.sunmi.iot.core.data.constant.RspCode;
import com.sunmi.iot.core.data.rsp.RspEvent;
import com.sunmi.iot.core.tools.CodeTool;
import com.sunmi.iot.core.tools.ConnectTool;
import com.sunmi.iot.core.tools.Consumers;
import com.sunmi.iot.core.tools.HexTool;
import com.sunmi.iot.core.tools.TrackTool;
import com.sunmi.iot.core.tools.log.SMLog;
import com.sunmi.iot.device.print.implement.command.Command;
import com.sunmi.iot.device.print.implement.data.bean.PrinterDevice;
import com.sunmi.iot.device.print.implement.data.bean.PrinterProperty;
import com.sunmi.iot.device.print.implement.data.bean.PrinterState;
import com.sunmi.iot.device.print.implement.data.bean.PrinterStateListener;
import com.sunmi.iot.device.print.implement.data.constant.StatusEnum;
import com.sunmi.iot.device.print.implement.data.req.ReqPrinterExe;
import com.sunmi.iot.device.print.implement.data.rsp.RspPrinterExe;
import com.sunmi.iot.device.print.implement.io.AbstractPort;
import com.sunmi.iot.device.print.implement.io.BluetoothPort;
import com.sunmi.iot.device.print.implement.io.EthernetPort;
import com.sunmi.iot.device.print.implement.io.IPort;
import com.sunmi.iot.device.print.implement.io.UsbPort;
import com.sunmi.iot.device.print.product.standard.BmpPrinter;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 抽象Printer能力执行类
 */
public abstract class AbstractPrinterPrinter extends AbstractControlPrinter {

    private final String TAG = "[AbstractPrinter][" + hashCode() + "]";
    /**
     * Created on the first "bmp" mode request and reused by every later one.
     */
    private BmpPrinter printer;
    /**
     * Receives defaults from setDefaultValue in initPrinter and updateDeviceInfo; setPrintConfig,
     * setPrintMode and openCashBox change it afterwards.
     */
    protected PrinterProperty property = new PrinterProperty();
    protected Context mContext;
    public DeviceInfo deviceInfo;
    /**
     * Stays null when isCheckPort is false or the connection type has no port class, and destroy
     * sets it back to null.
     */
    protected IPort port;
    /**
     * ESC for receipt printers and TSC for all others; chosen in initPrinter and used for property
     * defaults, status parsing and the setPrintConfig branch.
     */
    private Command command;
    /**
     * notifyEvent forwards nothing while this is null.
     */
    private Consumers<BRsp, DeviceInfo> eventConsumer;
    /**
     * Starts at 0, so the first identical state always passes the 180000 ms window in notifyEvent.
     */
    protected long lastEventTimeMillis = 0;

    /**
     * Replaces any earlier consumer; notifyEvent hands it an RspEvent together with deviceInfo.
     */
    @Override
    void setEventListener(Consumers<BRsp, DeviceInfo> eventListener) {
        this.eventConsumer = eventListener;
    }

    /**
     * 判断是否需要检测端口.
     *
     * @return true需要检测端口
     */
    @Override
    public boolean isCheckPort() {
        // With the default false, initPrinter opens no port and returns null, and
        // checkPrinterStatus skips its port checks and relies only on the stored deviceState.
        return false;
    }

    /**
     * 判断是否支持检测打印机状态.
     *
     * @return true支持
     */
    @Override
    public boolean isSupportCheckPrinterStatus() {
        // With the default false, getPrintStatus always returns null, so the state stored in
        // deviceInfo is never refreshed from the device.
        return false;
    }

    /**
     * 开始执行打印
     */
    protected abstract void startDispatchCommand();

    /**
     * 结束执行打印.
     *
     * @return true表示有打印情况
     */
    protected abstract boolean endDispatchCommand();

    @Override
    public DeviceInfo initPrinter(Context context, DeviceInfo info) {
        // A USB device forces the USB connection type whatever connType says; a Wi-Fi or LAN entry
        // without a positive port gets 9100.
        if (info.usbDevice != null) {
            info.connType = ConnMethod.USB;
        } else if ((info.connType == ConnMethod.WIFI || info.connType == ConnMethod.LAN) && info.port <= 0) {
            info.port = 9100;
        }
        if (DeviceAbility.RECEIPT == info.ability) {
            command = Command.ESC;
        } else {
            command = Command.TSC;
        }
        // Defaults are applied before the port check, so property has values even when no port is
        // opened.
        this.property.setDefaultValue(info, command);
        this.deviceInfo = info;
        this.mContext = context;
        // This path leaves deviceInfo.deviceState as the caller supplied it, and later requests
        // are judged against that state.
        if (!isCheckPort()) {
            SMLog.i("No need to detect communication ports " + info.subSN);
            return null;
        }
        // A port left over from an earlier call is reused instead of being created again.
        if (port == null) {
            this.port = createPort(info);
        }
        DeviceState state = new DeviceState();
        // createPort has no port class for this connection type, so the device is reported offline
        // with NOT_SUPPORT_CONN and the type added to the message.
        if (port == null) {
            state.online = 0;
            state.stateCode = StatusEnum.NOT_SUPPORT_CONN.code;
            state.stateMsg = StatusEnum.NOT_SUPPORT_CONN.msg + info.connType;
            deviceInfo.deviceState = state;
            return deviceInfo;
        }
        PrinterDevice.Build build = new PrinterDevice.Build();
        build.setContext(context);
        build.setRetryCount(info.retryCount);
        build.setConnMethod(info.connType);
        build.setUsbDevice(info.usbDevice);
        build.setIp(info.ipAddress);
        build.setPort(info.port);
        build.setMacAddress(info.bluetoothMac);
        build.setCommand(command);
        build.setStateListener(stateListener);
        // openPort reports back through a callback, so its result goes into ab and the latch
        // releases this thread; a null result leaves ab false.
        AtomicBoolean ab = new AtomicBoolean(false);
        CountDownLatch latch = new CountDownLatch(1);
        PrinterDevice device = build.build();
        port.openPort(device, b -> {
            if (b != null) {
                ab.set(b);
            }
            latch.countDown();
        });
        try {
            // Waits at most 15 seconds; if the callback has not set ab by then, the printer is
            // treated as offline.
            latch.await(15000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (!ab.get()) {
            state.stateCode = StatusEnum.OFFLINE.code;
            state.stateMsg = StatusEnum.OFFLINE.msg;
        } else {
            state.stateCode = StatusEnum.NORMAL.code;
            state.stateMsg = StatusEnum.NORMAL.msg;
        }
        state.online = ab.get() ? 1 : 0;
        // Once connected, a detailed status replaces the plain NORMAL state when the subclass
        // supports status reads.
        if (ab.get()) {
            DeviceState status = getPrintStatus();
            if (status != null) {
                state = status;
            }
        }
        // Keeps the Bluetooth name found while opening, which getPrinterConnectInfo later reports.
        if (!TextUtils.isEmpty(device.getBlueName())) {
            deviceInfo.blueToothName = device.getBlueName();
        }
        SMLog.iLink("initPrinter openPort " + ab + " sn:" + info.subSN + " " + state + "\n " + info);
        deviceInfo.deviceState = state;
        return deviceInfo;
    }

    @Override
    public void destroy(Context context, boolean isSendEvent) {
        // Closes and clears the port after the superclass teardown; with isSendEvent it sends an
        // OFFLINE event through stateListener using error code -6.
        super.destroy(context, isSendEvent);
        if (port != null) {
            SMLog.i("destroy printer closePort " + port.closePort() + " sn:" + deviceInfo.subSN);
            port = null;
        }
        if (isSendEvent && stateListener != null) {
            stateListener.onOffline(-6);
        }
    }

    @Override
    public void notifyEvent(DeviceState deviceState) {
        boolean notify = true;
        // An identical state within 180000 ms of the last forwarded event is dropped; for example,
        // the same state 100 s later is dropped but 200 s later is sent, and any different state
        // is sent at once.
        if (deviceState.isEquals(deviceInfo.deviceState) && System.currentTimeMillis() - lastEventTimeMillis <= 180000) {
            notify = false;
        }
        if (eventConsumer != null && notify) {
            lastEventTimeMillis = System.currentTimeMillis();
            // deviceInfo.deviceState changes only when an event is actually forwarded.
            deviceInfo.deviceState = deviceState;
            eventConsumer.accept(new RspEvent(deviceInfo.subSN, deviceInfo.type.type, deviceState), deviceInfo);
        }
    }

    /**
     * Passed to PrinterDevice in initPrinter, so the port reports connection and status changes
     * here.
     */
    private final PrinterStateListener stateListener = new PrinterStateListener() {
        @Override
        public void onSuccess(PrinterDevice printerDevices) {
            notifyEvent(new DeviceState(1, StatusEnum.NORMAL));
        }

        @Override
        public void onReceive(byte[] bytes) {
            // resolveData returns -1 for bytes it does not treat as a status, and these are
            // ignored; other values that findByStatus cannot map are dropped as well.
            int ret = PrinterState.resolveData(bytes, command);
            if (ret == -1)
                return;
            StatusEnum statusEnum = StatusEnum.findByStatus(ret);
            SMLog.i("onReceive sn:" + deviceInfo.subSN + " ret " + ret + " onReceive:  " + HexTool.byte2HexStr(bytes) + " statusEnum " + statusEnum);
            if (statusEnum != null) {
                notifyEvent(new DeviceState(1, statusEnum));
            }
        }

        // Starts at 0; an error is tracked only when its code differs from the previous one, while
        // the offline event itself still goes to notifyEvent each time.
        int lastErrorCode;

        @Override
        public void onOffline(int errorCode) {
            notifyEvent(new DeviceState(0, StatusEnum.OFFLINE));
            if (errorCode != lastErrorCode) {
                lastErrorCode = errorCode;
                TrackTool.trackError("printer_connect_error", "onOffline errorCode " + errorCode + " deviceInfo " + deviceInfo);
            }
        }

        @Override
        public void onConnecting() {
        }

        @Override
        public void onCheckCommand() {
        }

        @Override
        public void onInterruptPrinting() {
            // Lets subclasses react to an interruption reported by the port.
            AbstractPrinterPrinter.this.onInterruptPrinting();
        }
    };

    /**
     * 非正常中断打印，实现需要中断原有的打印指令.
     */
    @Override
    public void onInterruptPrinting() {

    }

    /**
     * Connection types other than USB, WIFI, LAN and BLUETOOTH leave iPort null, and initPrinter
     * then reports NOT_SUPPORT_CONN.
     */
    private IPort createPort(DeviceInfo info) {
        if (info == null) {
            return null;
        }
        AbstractPort iPort = null;
        switch (info.connType) {
            case USB:
                iPort = new UsbPort();
                break;
            case WIFI:
            case LAN:
                iPort = new EthernetPort();
                break;
            case BLUETOOTH:
                iPort = new BluetoothPort();
                break;
        }
        return iPort;
    }

    @Override
    public BRsp<RspPrinterExe.Result> exeCommands(String method, int reqHandle, BReq bReq) {
        ReqPrinterExe exe = new ReqPrinterExe(bReq);
        RspPrinterExe rsp = new RspPrinterExe();
        rsp.sn = exe.sn;
        rsp.handler = reqHandle;
        // Rejected with 400 when both sn and type are empty or there are no items.
        if ((TextUtils.isEmpty(exe.sn) && TextUtils.isEmpty(exe.type)) || exe.items == null || exe.items.isEmpty()) {
            rsp.code = RspCode.CODE_400.getCode();
            rsp.msg = RspCode.CODE_400.getMsg() + " sn and type isEmpty or items is isEmpty";
            SMLog.iLink("code " + rsp.code + " msg " + rsp.msg);
            return rsp;
        }
        // setProperty and getProperty only need an online printer; they run their items directly,
        // without the dispatch bracket or bmp rendering.
        boolean isInitOrGetProperty = TextUtils.equals(method, "setProperty") || TextUtils.equals(method, "getProperty");
        RspPrinterExe rspPrinterExe = checkPrinterStatus(rsp, isInitOrGetProperty);
        if (rspPrinterExe != null) {
            if (rspPrinterExe.body != null) {
                // When the status check fails, every item counts as failed and none as successful.
                rspPrinterExe.body.failTotal = exe.items.size();
                rspPrinterExe.body.successTotal = 0;
            }
            return rspPrinterExe;
        }
        // The result body starts from the stored online flag and NORMAL, and each item adds its
        // own result and count.
        rsp.body = new RspPrinterExe.Result(deviceInfo.deviceState.online, StatusEnum.NORMAL);
        if (isInitOrGetProperty) {
            for (ReqPrinterExe.PrinterItem item : exe.items) {
                exeCommand(rsp.body, item);
            }
            if (!rsp.hasResult()) {
                rsp.code = RspCode.CODE_200.getCode();
            }
            return rsp;
        }
        // In "bmp" mode BmpPrinter handles the whole batch, and the subclass hooks bracket the
        // rendering and printing.
        if (TextUtils.equals(property.printMode, "bmp")) {
            startDispatchCommand();
            bmpMode(property, exe, rsp);
            endDispatchCommand();
            if (!rsp.hasResult()) {
                rsp.code = RspCode.CODE_200.getCode();
            }
            return rsp;
        }
        // In the normal path items run in request order between the subclass hooks, and the return
        // value of endDispatchCommand is ignored.
        startDispatchCommand();
        for (ReqPrinterExe.PrinterItem item : exe.items) {
            exeCommand(rsp.body, item);
        }
        if (!rsp.hasResult()) {
            rsp.code = RspCode.CODE_200.getCode();
        }
        endDispatchCommand();
        return rsp;
    }

    @Override
    void updateDeviceInfo(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return;
        }
        // Reapplies defaults using the command chosen in initPrinter; the deviceInfo field itself
        // is not replaced.
        property.setDefaultValue(deviceInfo, command);
    }

    /**
     * Returns rsp filled with an error, or null to let the request proceed. The checks run in
     * order: missing port gives 504, disconnected port 502, and a missing, offline or code-less
     * stored state 502. Property calls stop after these; print calls with checkPrinter set also
     * read the live status and fail with 505 when it is not NORMAL.
     */
    private RspPrinterExe checkPrinterStatus(RspPrinterExe rsp, boolean isInitOrGetProperty) {
        if (isCheckPort()) {
            if (port == null) {
                rsp.code = RspCode.CODE_504.getCode();
                rsp.msg = StatusEnum.CONNECT_ERROR.msg;
                rsp.body = new RspPrinterExe.Result(0, StatusEnum.CONNECT_ERROR);
                return rsp;
            }
            if (!port.getConnectStatus()) {
                rsp.code = RspCode.CODE_502.getCode();
                rsp.msg = StatusEnum.OFFLINE.msg;
                rsp.body = new RspPrinterExe.Result(0, StatusEnum.CONNECT_ERROR);
                return rsp;
            }
        }
        // This also catches the case where initPrinter returned early and the caller never
        // supplied a state.
        if (deviceInfo.deviceState == null || !deviceInfo.deviceState.isOnline() || TextUtils.isEmpty(deviceInfo.deviceState.stateCode)) {
            rsp.code = RspCode.CODE_502.getCode();
            rsp.msg = StatusEnum.OFFLINE.msg;
            rsp.body = new RspPrinterExe.Result(0, StatusEnum.OFFLINE);
            return rsp;
        }
        if (isInitOrGetProperty) {
            return null;
        }
        if (property.checkPrinter != 0) {
            DeviceState status = getPrintStatus();
            if (status != null) {//需要检测打印机具体的状态
                notifyEvent(status);
                // Stored even when notifyEvent suppressed the event, so the NORMAL check below
                // always sees the fresh status.
                deviceInfo.deviceState = status;
            }
            if (deviceInfo.deviceState != null && !TextUtils.equals(deviceInfo.deviceState.stateCode, StatusEnum.NORMAL.code)) {
                rsp.code = RspCode.CODE_505.getCode();
                // Reported as online with the StatusEnum matching the stored code.
                rsp.body = new RspPrinterExe.Result(1, StatusEnum.find(deviceInfo.deviceState.stateCode));
                return rsp;
            }
        }
        return null;
    }

    @Override
    public DeviceState getPrintStatus() {
        if (isSupportCheckPrinterStatus()) {
            try {
                // A null port or any failure while reading lands in the catch, so the method
                // returns null; status values that findByStatus cannot map also give null.
                int status = port.getPrinterStatus(command);
                SMLog.i("getPrinterStatus " + deviceInfo.subSN + " " + status);
                StatusEnum se = StatusEnum.findByStatus(status);
                if (se != null) {
                    return new DeviceState(1, se);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    protected abstract CmdRspCode printBitmap(Bitmap bmp);

    private void bmpMode(PrinterProperty property, ReqPrinterExe req, RspPrinterExe rsp) {
        if (printer == null) {
            printer = new BmpPrinter(mContext);
        }
        // BmpPrinter decides per item whether it is drawn into the bitmap. Items it does not
        // consume go through exeCommand, consumed ones are recorded here as success or error, and
        // the rendered bitmap comes back through printBmp.
        printer.createBimap(property, req.items, new BmpPrinterListener() {
            @Override
            public void onCommand(ReqPrinterExe.PrinterItem params, boolean isConsume, boolean isError, String errorMsg) {
                if (!isConsume) {
                    exeCommand(rsp.body, params);
                    return;
                }
                RspPrinterExe.ItemResult result = new RspPrinterExe.ItemResult(params.type);
                result.code = isError ? CmdRspCode.CODE_ERROR.getCode() : CmdRspCode.CODE_SUCCESS.getCode();
                result.msg = isError ? (CmdRspCode.CODE_ERROR.getMsg() + " " + errorMsg) : CmdRspCode.CODE_SUCCESS.getMsg();
                if (result.code == CmdRspCode.CODE_SUCCESS.getCode()) {
                    rsp.body.successTotal++;
                } else {
                    rsp.body.failTotal++;
                }
                rsp.body.data.add(result);
            }

            @Override
            public CmdRspCode printBmp(Bitmap bitmap) {
                Bitmap bitmapToPrint = bitmap;
                // Rotates only when rotate is positive, using the angle set by setPrintConfig,
                // before handing the bitmap to the subclass.
                if (property.rotate > 0) {
                    bitmapToPrint = CodeTool.rotateBimap(bitmap, property.rotate);
                }
                return printBitmap(bitmapToPrint);
            }

            @Override
            public void onFail(int code, String errorCode, String msg) {
                // A rendering failure overrides the response code and message and drops the
                // per-item results, but leaves the success and fail totals as counted.
                rsp.code = code;
                rsp.msg = msg;
                rsp.body.data.clear();
                SMLog.i("createBimap error " + msg);
                TrackTool.trackLog("create_bimap_error", msg);
            }
        });
    }

    private void exeCommand(RspPrinterExe.Result body, ReqPrinterExe.PrinterItem params) {
        RspPrinterExe.ItemResult result = dispatchCommand(params);
        if (result == null) {
            // A null result, whether from an unknown type, an unimplemented operation or an
            // exception, is reported as CODE_NOT_SUPPORT with the type name and counted as a
            // failure.
            result = new RspPrinterExe.ItemResult(params.type, CmdRspCode.CODE_NOT_SUPPORT.getCode(), CmdRspCode.CODE_NOT_SUPPORT.getMsg() + " " + params.type);
        }
        if (result.code == CmdRspCode.CODE_SUCCESS.getCode()) {
            body.successTotal++;
        } else {
            body.failTotal++;
        }
        body.data.add(result);
    }

    private RspPrinterExe.ItemResult dispatchCommand(ReqPrinterExe.PrinterItem params) {
        RspPrinterExe.ItemResult result = null;
        try {
            // Each type string maps to one overridable operation; anything unmatched leaves result
            // null.
            switch (params.type) {
                case "text"://文本
                    result = printText(params);
                    break;
                case "columns"://多列文本
                    result = printTexts(params);
                    break;
                case "image"://图片
                    result = printPicture(params);
                    break;
                case "qrcode"://QR码
                    result = printQRCode(params);
                    break;
                case "barcode"://条形码
                    result = printBarcode(params);
                    break;
                case "dividing"://虚线
                    // An empty dividing value defaults to "stroke" by changing the request item
                    // itself.
                    if (TextUtils.isEmpty(params.value)) {
                        params.value = "stroke";
                    }
                    result = printDividing(params);
                    break;
                case "cutPaper": //切纸
                    result = cutPaper(params);
                    break;
                case "labelLocate": //杯贴定位
                    result = labelLocate(params);
                    break;
                case "beep"://蜂鸣
                    result = beep(params);
                    break;
                case "openCashBox"://开钱箱
                    result = openCashBox(params);
                    break;
                case "setLanguage"://设置语言
                    result = setLanguage(params);
                    break;
                case "setOrientation"://设置方向
                    result = setOrientation(params);
                    break;
                case "setPrintConfig"://设置打印尺寸
                    result = setPrintConfig(params);
                    break;
                case "setPrintMode"://设置打印模式
                    result = setPrintMode(params);
                    break;
                case "getPrinterStatus"://获取打印机状态
                    result = getPrinterStatus(params);
                    break;
                case "getPrinterType"://获取打印机类型
                    result = getPrinterType(params);
                    break;
                case "getConnectInfo"://获取打印机连接信息
                    result = getPrinterConnectInfo(params);
                    break;
                case "getPrintMode"://获取打印模式
                    result = getPrinterMode(params);
                    break;
                case "getLanguage"://获取语言
                    result = getLanguage(params);
                    break;
                case "getPrintConfig"://获取打印尺寸
                    result = getPrintConfig(params);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 设置打印模式
     *
     * @param params 打印项
     * @return 通用结果
     */
    @Override
    public RspPrinterExe.ItemResult setPrintMode(ReqPrinterExe.PrinterItem params) {
        RspPrinterExe.ItemResult result = new RspPrinterExe.ItemResult(params.type);
        result.code = CmdRspCode.CODE_SUCCESS.getCode();
        // Always reports success; an empty mode keeps the current one, and "bmp" switches
        // exeCommands to bitmap rendering.
        if (!TextUtils.isEmpty(params.printMode)) {
            this.property.printMode = params.printMode;
        }
        return result;
    }

    @Override
    public RspPrinterExe.ItemResult getPrinterType(ReqPrinterExe.PrinterItem param) {
        RspPrinterExe.ItemResult result = new RspPrinterExe.ItemResult(param.type, CmdRspCode.CODE_SUCCESS.getCode());
        result.printerType = deviceInfo.ability.ability;
        return result;
    }

    @Override
    public RspPrinterExe.ItemResult getPrinterConnectInfo(ReqPrinterExe.PrinterItem param) {
        RspPrinterExe.ItemResult result = new RspPrinterExe.ItemResult(param.type);
        Map<String, String> map = null;
        // Builds the info map for the current connection type; any other type leaves the map null
        // and the item reports CODE_ERROR.
        if (deviceInfo.connType == ConnMethod.USB) {
            map = ConnectTool.getConnectInfoByUsbDevice(deviceInfo.usbDevice);
            map.put("connectType", deviceInfo.connType.method);
        } else if (deviceInfo.connType == ConnMethod.WIFI || deviceInfo.connType == ConnMethod.LAN) {
            map = ConnectTool.getConnectInfoByLan(deviceInfo.ipAddress, String.valueOf(deviceInfo.port));
            map.put("connectType", deviceInfo.connType.method);
        } else if (deviceInfo.connType == ConnMethod.BLUETOOTH) {
            map = ConnectTool.getConnectInfoByBlue(deviceInfo.bluetoothMac, deviceInfo.blueToothName);
            map.put("connectType", deviceInfo.connType.method);
        }
        result.connectType = deviceInfo.connType.method;
        result.map = map;
        if (result.map != null) {
            result.code = CmdRspCode.CODE_SUCCESS.getCode();
        } else {
            result.code = CmdRspCode.CODE_ERROR.getCode();
        }
        return result;
    }

    @Override
    public RspPrinterExe.ItemResult getPrinterMode(ReqPrinterExe.PrinterItem param) {
        RspPrinterExe.ItemResult result = new RspPrinterExe.ItemResult(param.type, CmdRspCode.CODE_SUCCESS.getCode());
        result.printerMode = property.printMode;
        return result;
    }

    @Override
    public RspPrinterExe.ItemResult labelLocate(ReqPrinterExe.PrinterItem params) {
        // Returning null makes exeCommand report CODE_NOT_SUPPORT unless a subclass overrides
        // this.
        return null;
    }

    @Override
    public RspPrinterExe.ItemResult getLanguage(ReqPrinterExe.PrinterItem param) {
        RspPrinterExe.ItemResult result = new RspPrinterExe.ItemResult(param.type, CmdRspCode.CODE_SUCCESS.getCode());
        result.language = property.language;
        return result;
    }

    @Override
    public RspPrinterExe.ItemResult getPrintConfig(ReqPrinterExe.PrinterItem param) {
        RspPrinterExe.ItemResult result = new RspPrinterExe.ItemResult(param.type, CmdRspCode.CODE_SUCCESS.getCode());
        // Reports the paper width in millimetres as text, such as "58" or "80" after
        // setPrintConfig on an ESC printer.
        result.pageWidth = String.valueOf(property.pageWidthMM);
        return result;
    }

    @Override
    public RspPrinterExe.ItemResult setPrintConfig(ReqPrinterExe.PrinterItem params) {
        // ESC widths up to 480 select 58 mm paper (384 dots, 32 characters per line); larger
        // widths select 80 mm (576 dots, 48 characters). A width of 576 therefore gives 80 mm.
        if (command == Command.ESC) {
            if (params.width <= 480) {
                property.charLineCount = 32;
                property.pageWidth = 384;
                property.pageWidthMM = 58;
            } else {
                property.charLineCount = 48;
                property.pageWidth = 576;
                property.pageWidthMM = 80;
            }
            property.measure = params.measure;
            property.marginLeft = params.marginLeft;
            property.marginRight = params.marginRight;
            property.marginTop = params.marginTop;
            property.marginBottom = params.marginBottom;
            // Capped at 1; any non-zero value turns on the live status check in
            // checkPrinterStatus.
            property.checkPrinter = Math.min(params.checkPrinter, 1);
            property.feedLines = params.feedLines;
        } else {
            // TSC margins get floors of 6 left, 8 top and 8 right. The page width subtracts the
            // right margin plus 8 for widths up to 320, or plus 32 otherwise. For example, width
            // 300 with marginRight 10 gives 282, and width 400 with marginRight 0 gives 400 - 8 -
            // 32 = 360.
            if (params.width <= 320) {
                property.marginLeft = Math.max(params.marginLeft, 6);
                property.marginTop = Math.max(params.marginTop, 8);
                property.marginRight = Math.max(params.marginRight, 8);
                property.marginBottom = params.marginBottom;
                property.pageWidth = params.width - property.marginRight - 8;
                property.pageHeight = params.height;
            } else if (params.width <= 480) {
                property.marginLeft = Math.max(params.marginLeft, 6);
                property.marginTop = Math.max(params.marginTop, 8);
                property.marginRight = Math.max(params.marginRight, 8);
                property.marginBottom = params.marginBottom;
                property.pageWidth = params.width - property.marginRight - 32;
                property.pageHeight = params.height;
            } else {
                property.marginLeft = Math.max(params.marginLeft, 6);
                property.marginTop = Math.max(params.marginTop, 8);
                property.marginRight = Math.max(params.marginRight, 8);
                property.marginBottom = params.marginBottom;
                property.pageWidth = params.width - property.marginRight - 32;
                property.pageHeight = params.height;
            }
            property.rotate = params.rotate;
            // Only the TSC branch sets rotate and marks the page as a label; only the ESC branch
            // sets feedLines.
            property.isLabel = true;
            property.measure = params.measure;
            property.checkPrinter = Math.min(params.checkPrinter, 1);
        }
        return new RspPrinterExe.ItemResult(params.type, CmdRspCode.CODE_SUCCESS.getCode());
    }

    @Override
    public RspPrinterExe.ItemResult openCashBox(ReqPrinterExe.PrinterItem params) {
        // Only records the request in property; nothing is sent to the device here.
        property.openCashBox = true;
        return new RspPrinterExe.ItemResult(params.type, CmdRspCode.CODE_SUCCESS.getCode());
    }

    @Override
    public RspPrinterExe.ItemResult cutPaper(ReqPrinterExe.PrinterItem param) {
        // Returns null, so the item is reported as not supported unless a subclass overrides it.
        return null;
    }

    @Override
    public RspPrinterExe.ItemResult setOrientation(ReqPrinterExe.PrinterItem params) {
        // Returns null, so the item is reported as not supported unless a subclass overrides it.
        return null;
    }

}
