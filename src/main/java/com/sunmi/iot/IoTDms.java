/*
 * Serves as the device-management entry point as a process-wide singleton. Callers add, remove,
 * update, query, command and read or write properties of devices, and register event listeners.
 * Each public request only checks the init flag on the calling thread. It then posts its work to
 * one HandlerThread, so both device maps change serially. init must run first: it loads the device
 * factories and reconnects USB, integrated and previously saved devices. deviceMap holds the live
 * devices and localDeviceMap mirrors the persisted ones. Results arrive later through consumers,
 * tagged with the request id that was returned at once.
 */
package com.sunmi.iot;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.sunmi.iot.core.FactoryProducer;
import com.sunmi.iot.core.data.base.BReq;
import com.sunmi.iot.core.data.base.BRsp;
import com.sunmi.iot.core.data.bean.DeviceInfo;
import com.sunmi.iot.core.data.bean.DeviceState;
import com.sunmi.iot.core.data.bean.LocalDeviceInfo;
import com.sunmi.iot.core.data.constant.ConnMethod;
import com.sunmi.iot.core.data.constant.DeviceAbility;
import com.sunmi.iot.core.data.constant.DeviceBrand;
import com.sunmi.iot.core.data.constant.DeviceModel;
import com.sunmi.iot.core.data.constant.DeviceType;
import com.sunmi.iot.core.data.constant.RspCode;
import com.sunmi.iot.core.data.req.ReqAdd;
import com.sunmi.iot.core.data.req.ReqQuery;
import com.sunmi.iot.core.data.req.ReqUpdate;
import com.sunmi.iot.core.data.rsp.RspAdd;
import com.sunmi.iot.core.data.rsp.RspQuery;
import com.sunmi.iot.core.engine.ClassScanner;
import com.sunmi.iot.core.engine.Factory;
import com.sunmi.iot.core.event.EventController;
import com.sunmi.iot.core.event.EventListener;
import com.sunmi.iot.core.event.InitListener;
import com.sunmi.iot.core.factory.hardware.IntegratedManager;
import com.sunmi.iot.core.factory.hardware.LocalStorageCenter;
import com.sunmi.iot.core.factory.hardware.UsbDeviceCenter;
import com.sunmi.iot.core.factory.interfaces.IDMS;
import com.sunmi.iot.core.factory.interfaces.IDevice;
import com.sunmi.iot.core.tools.BluetoothTool;
import com.sunmi.iot.core.tools.BroadcastControl;
import com.sunmi.iot.core.tools.Consumer;
import com.sunmi.iot.core.tools.Consumers;
import com.sunmi.iot.core.tools.ModelTool;
import com.sunmi.iot.core.tools.SDKUtils;
import com.sunmi.iot.core.tools.SNTool;
import com.sunmi.iot.core.tools.SpTool;
import com.sunmi.iot.core.tools.TrackTool;
import com.sunmi.iot.core.tools.log.SMLog;
import com.sunmi.iot.device.print.implement.data.constant.StatusEnum;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 设备管理模块(DMS)，DeviceManageService
 */
public class IoTDms implements IDMS<
        ReqAdd, RspAdd,//添加设备
        BReq, BRsp,//移除设备
        ReqUpdate, RspAdd,//修改设备能力集
        ReqQuery, RspQuery,//查询设备
        //控制模块(ICS)，ControlMsgService
        BReq, BRsp,//下发命令
        BReq, BRsp//属性设置
        > {
    /**
     * Package scanned for Factory subclasses, and the prefix used to load the five factory classes
     * by name during init.
     */
    private final String PACKAGE_NAME = "com.sunmi.iot.device.factory";
    /**
     * Set by the first init call and never cleared afterwards. Every public request method returns
     * -1 and logs an error while it is still false.
     */
    private final AtomicBoolean isInit = new AtomicBoolean(false);
    /**
     * Hub serial stamped into hubSN of every DeviceInfo before it is added.
     */
    private String hubSn;

    /**
     * Application context captured in init and passed to device init, destroy and broadcast calls.
     */
    private Context mContext;

    /**
     * Persisted devices keyed by serial. init replaces the whole map on the worker thread with
     * what LocalStorageCenter loads. addDevice merges matching entries into new devices and adds
     * an entry after a successful active add. remove and update delete entries.
     */
    private Map<String, LocalDeviceInfo> localDeviceMap = new ConcurrentHashMap<>();
    /**
     * Devices known in this session, keyed by subSN. Passive adds insert an entry before
     * connecting, while active adds insert only after the device reports online. Queries, commands
     * and property calls read only this map.
     */
    private final Map<String, DeviceInfo> deviceMap = new ConcurrentHashMap<>();


    /**
     * Holder idiom: the JVM creates the instance lazily and thread-safely on the first get() call.
     */
    private static class Single {
        private static final IoTDms instance = new IoTDms();
    }

    /**
     * Starts the worker thread here so that workHandler already exists before any public method
     * posts to it.
     */
    private IoTDms() {
        initWorkThread();
    }

    public static IoTDms get() {
        return Single.instance;
    }

    /**
     * Same as the five-argument init with no track listener.
     */
    @Override
    public void init(final Context context, final String hubSn, final boolean isOpenLog, final InitListener listener) {
        init(context, hubSn, isOpenLog, listener, null);
    }

    @Override
    public void init(final Context context, String inputHubSn, final boolean isOpenLog,
                     InitListener listener, TrackTool.TrackListener trackListener) {
        // Only the first call does any work. Later calls return without touching state and never
        // invoke their listener.
        if (isInit.get()) {
            return;
        }
        isInit.set(true);
        // An empty hub serial is replaced by a fixed default and reported as a tracked error, so
        // hubSN is never empty afterwards.
        if (TextUtils.isEmpty(inputHubSn)) {
            inputHubSn = "1234567890";
            TrackTool.trackError("iot_sn_null", "iot init ,sn is null ");
        }
        hubSn = inputHubSn;
        // Keeping the application context means the singleton does not hold on to an Activity
        // passed in by the caller.
        mContext = context.getApplicationContext();
        TrackTool.trackListener = trackListener;
        // Preferences and broadcasts are set up synchronously, so they are ready before any worker
        // task runs.
        SpTool.init(mContext);
        BroadcastControl.init(mContext, isOpenLog);
        // Captured copy of the serial for the lambdas below, including the USB callback that fires
        // later.
        final String hubSnLocal = hubSn;
        // The rest of init runs on the worker thread. init returns at once, and the listener is
        // called from the worker thread when loading finishes.
        workHandler.post(() -> {
            SMLog.i("DMS init start");
//-------------------扫描需要初始化类
            ClassScanner.scanClasses(mContext, Factory.class, PACKAGE_NAME);
            // Off a device there is no dex to scan: load the factories, which register themselves.
            for (String factory : new String[]{"PrintFactory", "ScanFactory", "ScaleFactory", "LcdFactory", "CashBoxFactory"}) {
                // A missing factory class is only printed, and the remaining factories still load.
                try {
                    Class.forName(PACKAGE_NAME + "." + factory);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
//-------------------加载上次连接的设备
            localDeviceMap = LocalStorageCenter.get().loadLocalDevice();

//-------------------监听USB连接状态
            UsbDeviceCenter.get().init(mContext, (isConnect, deviceInfo) -> workHandler.post(() -> {
                deviceInfo.hubSN = hubSnLocal;
                if (isConnect) {
                    addDevice(false, mContext, -1, deviceInfo, null);
                } else {
                    removeUsbDevice(mContext, deviceInfo);
                }
            }));

//-------------------连接USB连接状态下的设备
            List<DeviceInfo> connectList = new ArrayList<>();
            List<DeviceInfo> usbList = UsbDeviceCenter.get().loadList(mContext);
            if (usbList != null && !usbList.isEmpty()) {
                connectList.addAll(usbList);
            } else {
                SMLog.i("USB deviceList isEmpty");
            }

//-------------------连接内制打印
            IntegratedManager.init(mContext);
            List<DeviceInfo> integratedList = IntegratedManager.loadDevices();
            if (!integratedList.isEmpty()) {
                connectList.addAll(integratedList);
            } else {
                SMLog.i("integratedList  isEmpty");
            }
//-------------------连接LocalDevice
            boolean isBluetooth = false;
            if (localDeviceMap != null && !localDeviceMap.isEmpty()) {
                for (LocalDeviceInfo localDeviceInfo : localDeviceMap.values()) {
                    connectList.add(DeviceInfo.localToInfo(localDeviceInfo));
                    if (TextUtils.equals(localDeviceInfo.connMethod, ConnMethod.BLUETOOTH.method)) {
                        isBluetooth = true;
                    }
                }
                if (isBluetooth) {
                    BluetoothTool.get().enableMonitor(context, 30000L);
                }
            } else {
                SMLog.i("localList  isEmpty");
            }
            // Each device is added passively, with requestId -1 and no consumer, so no per-device
            // response is sent. Each add can block up to 10 s on its latch. For example, three
            // saved devices that never answer delay the listener by about 30 s.
            if (!connectList.isEmpty()) {//保存的设备连接
                for (DeviceInfo deviceInfo : connectList) {
                    SMLog.i("$$ Will connect device " + deviceInfo);
                    deviceInfo.hubSN = hubSnLocal;
                    addDevice(false, mContext, -1, deviceInfo, null);
                }
            } else {
                SMLog.i("connectList  isEmpty");
            }
            // The listener always receives true and a copy of deviceMap's values. Because passive
            // adds insert before connecting, the copy can include devices that are still offline.
            if (listener != null) {
                listener.init(true, new ArrayList<>(deviceMap.values()));
            }
            SMLog.i("DMS init end");
        });
    }

    /**
     * Posted rather than set directly, so it is ordered with other queued work on the worker
     * thread.
     */
    public void setEventCenterListener(final EventListener eventListener) {
        workHandler.post(() -> EventController.i().setEventListener(eventListener));
    }

    /**
     * Registers an event subscription for a serial and/or device type; the consumer receives the
     * events.
     */
    @Override
    public int registerEvent(final BReq mBReq, final Consumer<BRsp> consumer) {
        if (!isInit.get()) {
            Log.e("MustIoT", "IoT DMS Uninitialized, please check");
            return -1;
        }
        // The id is the consumer's hashCode, so the consumer must be non-null. Reusing one
        // consumer object for two requests gives both the same id.
        final int requestId = consumer.hashCode();
        workHandler.post(() -> {
            // Rejected with 507 only when both sn and type are empty. Either one alone is enough
            // to subscribe.
            if (TextUtils.isEmpty(mBReq.sn) && TextUtils.isEmpty(mBReq.type)) {
                consumer.accept(new BRsp<>(RspCode.CODE_507.getCode(), RspCode.CODE_507.getMsg(),
                        mBReq.sn, mBReq.type, requestId));
            } else {
                EventController.i().addEventListener(requestId, mBReq, consumer);
            }
        });
        return requestId;
    }

    @Override
    public int unregisterEvent(final int eventId, final BReq mBReq, final Consumers<BRsp, Set<Integer>> consumer) {
        if (!isInit.get()) {
            Log.e("MustIoT", "IoT DMS Uninitialized, please check");
            return -1;
        }
        final int requestId = consumer.hashCode();
        workHandler.post(() -> {
            // Rejected only when sn and type are empty and eventId is not positive. For example,
            // eventId 5 with no sn or type still reaches removeEventListener. On rejection the set
            // argument is null.
            if (TextUtils.isEmpty(mBReq.sn)
                    && TextUtils.isEmpty(mBReq.type) && eventId <= 0) {
                consumer.accept(new BRsp<>(RspCode.CODE_507.getCode(), RspCode.CODE_507.getMsg(),
                        mBReq.sn, mBReq.type, requestId), null);
            } else {
                EventController.i().removeEventListener(eventId, requestId, mBReq, consumer);
            }
        });
        return requestId;
    }

    /**
     * Checks the request field by field. The first failing check answers 400 and stops. A valid
     * request then goes to the USB lookup or the request-built path, and both end in the private
     * addDevice as an active add.
     */
    @Override
    public int addDevice(final ReqAdd mReqAdd, final Consumer<RspAdd> consumer) {
        if (!isInit.get()) {
            Log.e("MustIoT", "IoT DMS Uninitialized, please check");
            return -1;
        }
        final int requestId = consumer.hashCode();
        workHandler.post(() -> {
            // A null request is only detected here on the worker thread, but the consumer must be
            // non-null because its hashCode is taken before posting.
            if (mReqAdd == null) {//必传校验
                String errMsg = "addDev fail, Request is null ";
                consumer.accept(new RspAdd(RspCode.CODE_400.getCode(), errMsg, requestId));
                SMLog.i(errMsg);
                return;
            }
            if (ConnMethod.find(mReqAdd.connMethod) == null) {////必传校验
                String errMsg = "addDev fail, not found connMethod" + mReqAdd.connMethod;
                consumer.accept(new RspAdd(RspCode.CODE_400.getCode(), errMsg, requestId));
                SMLog.i(errMsg + " " + mReqAdd);
                return;
            }
            if (DeviceType.find(mReqAdd.deviceType) == null) {////必传校验
                String errMsg = "addDev fail, not found deviceType " + mReqAdd.deviceType;
                consumer.accept(new RspAdd(RspCode.CODE_400.getCode(), errMsg, requestId));
                SMLog.i(errMsg + " " + mReqAdd);
                return;
            }
            if (DeviceAbility.find(mReqAdd.deviceAbility) == null) {////必传校验
                String errMsg = "addDev fail, not found deviceAbility " + mReqAdd.deviceAbility;
                consumer.accept(new RspAdd(RspCode.CODE_400.getCode(), errMsg, requestId));
                SMLog.i(errMsg + " " + mReqAdd);
                return;
            }
            if (DeviceBrand.find(mReqAdd.deviceBrand) == null) {////必传校验
                String errMsg = "addDev fail, not found deviceBrand " + mReqAdd.deviceBrand;
                consumer.accept(new RspAdd(RspCode.CODE_400.getCode(), errMsg, requestId));
                SMLog.i(errMsg + " " + mReqAdd);
                return;
            }
            // WIFI and LAN requests must carry an ip that passes SDKUtils.checkIP.
            if ((TextUtils.equals(mReqAdd.connMethod, ConnMethod.WIFI.method) || TextUtils.equals(mReqAdd.connMethod, ConnMethod.LAN.method))
                    && !SDKUtils.checkIP(mReqAdd.ip)) {
                String errMsg = "addDev fail, ip or port request parameter exception ";
                consumer.accept(new RspAdd(RspCode.CODE_400.getCode(), errMsg, requestId));
                SMLog.i(errMsg + mReqAdd);
                return;
            }
            // Bluetooth requests need a non-empty bluetoothMac.
            if (TextUtils.equals(mReqAdd.connMethod, ConnMethod.BLUETOOTH.method)
                    && TextUtils.isEmpty(mReqAdd.bluetoothMac)) {
                String errMsg = " addDev fail, bluetoothMac request parameter exception ";
                consumer.accept(new RspAdd(RspCode.CODE_400.getCode(), errMsg, requestId));
                SMLog.i("addDev fail, bluetoothMac request parameter exception " + mReqAdd);
                return;
            }
            // USB requests are rejected only when pid and vid are both -1 and the model is empty.
            // For example, pid -1 with vid 1234 passes this check.
            if ((TextUtils.equals(mReqAdd.connMethod, ConnMethod.USB.method)
                    || TextUtils.equals(mReqAdd.connMethod, ConnMethod.USB_TO_SERIAL.method))
                    && mReqAdd.pid == -1 && mReqAdd.vid == -1 && TextUtils.isEmpty(mReqAdd.deviceModel)) {
                String errMsg = "addDev usb fail, pid or vid request parameter exception  ";
                consumer.accept(new RspAdd(RspCode.CODE_400.getCode(), errMsg, requestId));
                SMLog.i("addDev usb fail, pid or vid request parameter exception " + mReqAdd);
                return;
            }
            if (ConnMethod.find(mReqAdd.connMethod) == null) {
                String errMsg = "addDev fail, the connection mode is not supported " + mReqAdd.connMethod;
                consumer.accept(new RspAdd(RspCode.CODE_401.getCode(), errMsg, requestId));
                SMLog.i("addDev fail, The connection mode is not supported " + mReqAdd);
                return;
            }
            DeviceInfo deviceInfo = null;
            // USB requests resolve to an attached device by vid, pid and model. A match without a
            // usbDevice handle counts as absent and answers 506.
            if (TextUtils.equals(mReqAdd.connMethod, ConnMethod.USB.method)
                    || TextUtils.equals(mReqAdd.connMethod, ConnMethod.USB_TO_SERIAL.method)) {//usb型
                deviceInfo = UsbDeviceCenter.get().findUsbDevice(mReqAdd.vid, mReqAdd.pid, mReqAdd.deviceModel);
                if (deviceInfo == null || deviceInfo.usbDevice == null) {
                    SMLog.i("addDev fail, The usbDevice does not exist " + mReqAdd);
                    consumer.accept(new RspAdd(RspCode.CODE_506.getCode(), " addDev fail, The usbDevice does not exist", requestId));
                    return;
                }
                deviceInfo.hubSN = hubSn;
                //兼容不确定的标准型号查询
                DeviceModel deviceModel = DeviceModel.find(mReqAdd.deviceModel);
                if ((deviceInfo.deviceModel == null || deviceInfo.brand == DeviceBrand.STANDARD)
                        && deviceModel != null) {
                    deviceInfo.deviceModel = deviceModel;
                }
                // Active add: the consumer is answered from the private addDevice, either right
                // away or from the device's init callback.
                addDevice(true, mContext, requestId, deviceInfo, consumer);
            } else if (TextUtils.equals(mReqAdd.connMethod, ConnMethod.WIFI.method)
                    || TextUtils.equals(mReqAdd.connMethod, ConnMethod.LAN.method)
                    || TextUtils.equals(mReqAdd.connMethod, ConnMethod.BLUETOOTH.method)
                    || TextUtils.equals(mReqAdd.connMethod, ConnMethod.INTEGRATED.method)) {//网络型 & 蓝牙
                // For network, Bluetooth and integrated devices, the DeviceInfo is built entirely
                // from the request.
                deviceInfo = DeviceInfo.reqToInfo(mReqAdd);
                deviceInfo.hubSN = hubSn;
                addDevice(true, mContext, requestId, deviceInfo, consumer);
            }
            // deviceInfo stays null only when no branch above matched the connection method; the
            // answer is then 506.
            if (deviceInfo == null) {
                consumer.accept(new RspAdd(RspCode.CODE_506.getCode(), RspCode.CODE_506.getMsg(), requestId));//设备不存在
                SMLog.i("addDev fail, The device does not exist " + mReqAdd);
            }
        });
        return requestId;
    }

    /**
     * Forgets a device by serial: it deletes the stored record and answers 200 with the device
     * type.
     */
    @Override
    public int removeDevice(final BReq mBReq, final Consumer<BRsp> consumer) {
        if (!isInit.get()) {
            Log.e("MustIoT", "IoT DMS Uninitialized, please check");
            return -1;
        }
        final int requestId = consumer.hashCode();
        workHandler.post(() -> {
            if (TextUtils.isEmpty(mBReq.sn)) {//必传
                consumer.accept(new RspAdd(RspCode.CODE_400.getCode(), " removeDev fail, sn isEmpty ", requestId));
                SMLog.i("removeDev fail, sn isEmpty " + mBReq);
                return;
            }
            // Only devices in deviceMap can be removed. An unknown serial answers 508.
            final DeviceInfo deviceInfo = deviceMap.get(mBReq.sn);
            if (deviceInfo == null) {
                consumer.accept(new RspAdd(RspCode.CODE_508.getCode(), "removeDev fail, The device does not exist ", requestId));
                SMLog.i("removeDev fail, The device does not exist " + mBReq);
                return;
            }
            // USB, USB-serial and integrated devices stay in deviceMap with their connection kept
            // open, and only hasAdd is cleared. They still appear in queries and can be re-added.
            // Every other kind is destroyed and dropped from the map.
            if (deviceInfo.connType == ConnMethod.USB || deviceInfo.connType == ConnMethod.USB_TO_SERIAL
                    || deviceInfo.connType == ConnMethod.INTEGRATED) {
                LocalStorageCenter.get().removeDeviceInfo(mBReq.sn, LocalDeviceInfo.toLocalInfo(deviceInfo));
                deviceInfo.hasAdd = false;
            } else {
                LocalStorageCenter.get().removeDeviceInfo(mBReq.sn, LocalDeviceInfo.toLocalInfo(deviceInfo));
                if (deviceInfo.device != null) {
                    deviceInfo.device.destroy(mContext, false);
                    deviceInfo.device = null;
                }
                deviceMap.remove(mBReq.sn);
            }
            localDeviceMap.remove(mBReq.sn);// the saved entry would be cloned back on the next add
            // The answer's type comes from the stored device and falls back to the request's type.
            String type = deviceInfo.type == null ? mBReq.type : deviceInfo.type.type;
            consumer.accept(new BRsp<>(RspCode.CODE_200.getCode(), RspCode.CODE_200.getMsg(),
                    mBReq.sn, type, requestId));
        });
        return requestId;
    }

    /**
     * Changes a device's ability by tearing it down and re-adding it with the new ability as an
     * active add.
     */
    @Override
    public int updateDevice(ReqUpdate mReqUpdate, Consumer<RspAdd> consumer) {
        if (!isInit.get()) {
            Log.e("MustIoT", "IoT DMS Uninitialized, please check");
            return -1;
        }
        final int requestId = consumer.hashCode();
        workHandler.post(() -> {
            if (mReqUpdate == null) {
                String errMsg = "updateDevice fail, Request is null ";
                consumer.accept(new RspAdd(RspCode.CODE_400.getCode(), errMsg, requestId));
                SMLog.i(errMsg);
                return;
            }
            if (TextUtils.isEmpty(mReqUpdate.sn)) {
                consumer.accept(new RspAdd(RspCode.CODE_400.getCode(), " updateDevice fail, sn isEmpty ", requestId));
                SMLog.i("updateDevice fail, sn isEmpty " + mReqUpdate);
                return;
            }
            if (DeviceAbility.find(mReqUpdate.deviceAbility) == null) {
                String errMsg = "updateDevice fail, not found deviceAbility " + mReqUpdate.deviceAbility;
                consumer.accept(new RspAdd(RspCode.CODE_400.getCode(), errMsg, requestId, mReqUpdate.sn));
                SMLog.i(errMsg + " " + mReqUpdate);
                return;
            }
            DeviceInfo deviceInfo = deviceMap.get(mReqUpdate.sn);
            if (deviceInfo == null || deviceInfo.ability == null) {
                String errMsg = "updateDevice fail, The device does not exist or ability is null " + mReqUpdate;
                consumer.accept(new RspAdd(RspCode.CODE_508.getCode(), errMsg, requestId, mReqUpdate.sn));
                SMLog.i(errMsg);
                return;
            }
            // Asking for the ability the device already has is rejected with 400 rather than
            // reconnecting.
            if (TextUtils.equals(deviceInfo.ability.ability, mReqUpdate.deviceAbility)) {
                String errMsg = "updateDevice fail, ability equals " + mReqUpdate;
                consumer.accept(new RspAdd(RspCode.CODE_400.getCode(), errMsg, requestId, mReqUpdate.sn));
                SMLog.i(errMsg);
                return;
            }
            // The device is destroyed and the map entry removed first, so addDevice finds no
            // existing entry and creates a fresh device through FactoryProducer.
            if (deviceInfo.device != null) {
                deviceInfo.device.destroy(mContext, false);
                deviceInfo.device = null;
            }
            deviceMap.remove(mReqUpdate.sn);
            localDeviceMap.remove(mReqUpdate.sn);// the saved ability would override the new one
            // The same DeviceInfo is reused with the new ability. As an active add, it is put back
            // into deviceMap only if it comes online; otherwise the consumer gets 504 and the
            // device stays out of the map.
            deviceInfo.ability = DeviceAbility.find(mReqUpdate.deviceAbility);
            addDevice(true, mContext, requestId, deviceInfo, consumer);
        });
        return requestId;
    }

    /**
     * Lists devices by serial, by type, or all. An empty result answers 508 and an unknown type
     * answers 503. The request must be non-null.
     */
    @Override
    public int queryDevice(final ReqQuery mReqQuery, final Consumer<RspQuery> consumer) {
        if (!isInit.get()) {
            Log.e("MustIoT", "IoT DMS Uninitialized, please check");
            return -1;
        }
        final int requestId = consumer.hashCode();
        workHandler.post(() -> {
            final RspQuery.RspBody body = new RspQuery.RspBody();
            if (!TextUtils.isEmpty(mReqQuery.sn)) {
                DeviceInfo deviceInfo = deviceMap.get(mReqQuery.sn);
                if (deviceInfo == null) {
                    consumer.accept(new RspQuery(RspCode.CODE_508, body, requestId));
                    return;
                }
                body.data.add(RspQuery.infoToRsp(deviceInfo));
                consumer.accept(new RspQuery(RspCode.CODE_200, body, requestId));
                return;
            }
            Iterator<Map.Entry<String, DeviceInfo>> iterator = deviceMap.entrySet().iterator();
            if (!TextUtils.isEmpty(mReqQuery.type)) {
                if (DeviceType.find(mReqQuery.type) == null) {
                    consumer.accept(new RspQuery(RspCode.CODE_503, body, requestId));
                    return;
                }
                while (iterator.hasNext()) {
                    DeviceInfo value = iterator.next().getValue();
                    // Entries whose type is null are skipped, in the unfiltered listing as well.
                    if (value != null && value.type != null
                            && TextUtils.equals(mReqQuery.type, value.type.type)) {
                        body.data.add(RspQuery.infoToRsp(value));
                    }
                }
                RspCode code = body.data.isEmpty() ? RspCode.CODE_508 : RspCode.CODE_200;
                consumer.accept(new RspQuery(code, body, requestId));
            } else {
                while (iterator.hasNext()) {
                    DeviceInfo value = iterator.next().getValue();
                    if (value != null && value.type != null) {
                        body.data.add(RspQuery.infoToRsp(value));
                    }
                }
                consumer.accept(new RspQuery(body.data.isEmpty() ? RspCode.CODE_508 : RspCode.CODE_200, body, requestId));
            }
        });
        return requestId;
    }

    /**
     * @param mBReq    执行指令参数
     * @param consumer 执行指令返回
     * @return 回调支持参数
     */
    @Override
    public int exeCommands(final BReq mBReq, final Consumer<BRsp> consumer) {
        if (!isInit.get()) {
            Log.e("MustIoT", "IoT DMS Uninitialized, please check");
            return -1;
        }
        final int requestId = consumer.hashCode();
        workHandler.post(() -> {
            if (!TextUtils.isEmpty(mBReq.sn)) {
                final DeviceInfo deviceInfo = deviceMap.get(mBReq.sn);
                if (deviceInfo == null) {
                    consumer.accept(new BRsp<>(RspCode.CODE_506.getCode(),
                            RspCode.CODE_506.getMsg(), mBReq.sn, mBReq.type, requestId));
                    return;
                }
                // By serial: an unknown serial answers 506. A device that has no driver object or
                // is not online answers 502.
                if (deviceInfo.device != null && deviceInfo.deviceState != null && deviceInfo.deviceState.isOnline()) {
                    deviceInfo.device.exeCommands(requestId, mBReq, consumer);
                } else {
                    consumer.accept(new BRsp<>(RspCode.CODE_502.getCode(),
                            RspCode.CODE_502.getMsg(), mBReq.sn, mBReq.type, requestId));
                }
            } else if (TextUtils.isEmpty(mBReq.type)) {
                consumer.accept(new BRsp<>(RspCode.CODE_400.getCode(),
                        RspCode.CODE_400.getMsg() + ", sn and type isEmpty",
                        mBReq.sn, mBReq.type, requestId));
            } else if (DeviceType.find(mBReq.type) == null) {
                consumer.accept(new BRsp<>(RspCode.CODE_503.getCode(),
                        RspCode.CODE_503.getMsg(), mBReq.sn, mBReq.type, requestId));
            } else {
                // By type: the first online device of that type found while iterating the
                // ConcurrentHashMap is chosen. With two online devices of one type, which one
                // receives the command is not fixed.
                DeviceInfo deviceInfo = null;
                for (Map.Entry<String, DeviceInfo> entry : deviceMap.entrySet()) {
                    DeviceInfo value = entry.getValue();
                    if (value != null && value.type != null && TextUtils.equals(mBReq.type, value.type.type)
                            && value.deviceState != null && value.deviceState.isOnline()) {
                        deviceInfo = value;
                        break;
                    }
                }
                if (deviceInfo == null) {
                    consumer.accept(new BRsp<>(RspCode.CODE_502.getCode(),
                            RspCode.CODE_502.getMsg(), mBReq.sn, mBReq.type, requestId));
                } else {
                    // The caller's request object is changed in place: its sn becomes the chosen
                    // device's subSN before dispatch.
                    mBReq.sn = deviceInfo.subSN;
                    deviceInfo.device.exeCommands(requestId, mBReq, consumer);
                }
            }
        });
        return requestId;
    }

    /**
     * @param mBReq    设置属性参数
     * @param consumer 设置属性回调
     * @return 回调支持参数
     */
    @Override
    public int setProperty(final BReq mBReq, final Consumer<BRsp> consumer) {
        if (!isInit.get()) {
            Log.e("MustIoT", "IoT DMS Uninitialized, please check");
            return -1;
        }
        final int requestId = consumer.hashCode();
        workHandler.post(() -> {
            if (!TextUtils.isEmpty(mBReq.sn)) {
                final DeviceInfo deviceInfo = deviceMap.get(mBReq.sn);
                if (deviceInfo == null) {
                    consumer.accept(new BRsp<>(RspCode.CODE_506.getCode(),
                            RspCode.CODE_506.getMsg(), mBReq.sn, mBReq.type, requestId));
                    return;
                }
                if (deviceInfo.device != null && deviceInfo.deviceState != null && deviceInfo.deviceState.isOnline()) {
                    deviceInfo.device.setProperty(requestId, mBReq, consumer);
                } else {
                    consumer.accept(new BRsp<>(RspCode.CODE_502.getCode(),
                            RspCode.CODE_502.getMsg(), mBReq.sn, mBReq.type, requestId));
                }
            } else if (TextUtils.isEmpty(mBReq.type)) {
                consumer.accept(new BRsp<>(RspCode.CODE_400.getCode(),
                        RspCode.CODE_400.getMsg() + " type and sn isEmpty" , mBReq.sn, mBReq.type, requestId));
            } else if (DeviceType.find(mBReq.type) == null) {
                consumer.accept(new BRsp<>(RspCode.CODE_503.getCode(),
                        RspCode.CODE_503.getMsg(), mBReq.sn, mBReq.type, requestId));

            } else {
                DeviceInfo deviceInfo = null;
                for (Map.Entry<String, DeviceInfo> entry : deviceMap.entrySet()) {
                    DeviceInfo value = entry.getValue();
                    if (value != null && value.type != null && TextUtils.equals(mBReq.type, value.type.type)
                            && value.deviceState != null && value.deviceState.isOnline()) {
                        deviceInfo = value;
                        break;
                    }
                }

                if (deviceInfo == null) {
                    consumer.accept(new BRsp<>(RspCode.CODE_502.getCode(),
                            RspCode.CODE_502.getMsg(), mBReq.sn, mBReq.type, requestId));
                } else {
                    // As in exeCommands, the caller's request gets the chosen device's serial.
                    mBReq.sn = deviceInfo.subSN;
                    deviceInfo.device.setProperty(requestId, mBReq, consumer);
                }
            }
        });
        return requestId;
    }

    /**
     * @param mBReq    获取属性参数
     * @param consumer 获取属性回调
     * @return 回调支持参数
     */
    @Override
    public int getProperty(final BReq mBReq, final Consumer<BRsp> consumer) {
        if (!isInit.get()) {
            Log.e("MustIoT", "IoT DMS Uninitialized, please check");
            return -1;
        }
        final int requestId = consumer.hashCode();
        workHandler.post(() -> {
            if (!TextUtils.isEmpty(mBReq.sn)) {
                final DeviceInfo deviceInfo = deviceMap.get(mBReq.sn);
                if (deviceInfo == null) {
                    consumer.accept(new BRsp<>(RspCode.CODE_506.getCode(),
                            RspCode.CODE_506.getMsg(), mBReq.sn, mBReq.type, requestId));
                    return;
                }
                if (deviceInfo.device != null && deviceInfo.deviceState != null && deviceInfo.deviceState.isOnline()) {
                    deviceInfo.device.getProperty(requestId, mBReq, consumer);
                } else {
                    consumer.accept(new BRsp<>(RspCode.CODE_502.getCode(),
                            RspCode.CODE_502.getMsg(), mBReq.sn, mBReq.type, requestId));
                }
            } else if (TextUtils.isEmpty(mBReq.type)) {
                consumer.accept(new BRsp<>(RspCode.CODE_400.getCode(),
                        RspCode.CODE_400.getMsg() + " type and sn isEmpty",
                        mBReq.sn, mBReq.type, requestId));
            } else if (DeviceType.find(mBReq.type) == null) {
                consumer.accept(new BRsp<>(RspCode.CODE_503.getCode(),
                        RspCode.CODE_503.getMsg(), mBReq.sn, mBReq.type, requestId));
            } else {
                DeviceInfo deviceInfo = null;
                for (Map.Entry<String, DeviceInfo> entry : deviceMap.entrySet()) {
                    DeviceInfo value = entry.getValue();
                    if (value != null && value.type != null && TextUtils.equals(mBReq.type, value.type.type)
                            && value.deviceState != null && value.deviceState.isOnline()) {
                        deviceInfo = value;
                        break;
                    }
                }
                if (deviceInfo == null) {
                    consumer.accept(new BRsp<>(RspCode.CODE_502.getCode(),
                            RspCode.CODE_502.getMsg(), mBReq.sn, mBReq.type, requestId));
                } else {
                    // As in exeCommands, the caller's request gets the chosen device's serial.
                    mBReq.sn = deviceInfo.subSN;
                    deviceInfo.device.getProperty(requestId, mBReq, consumer);
                }
            }
        });
        return requestId;
    }

    @Override
    protected void finalize() {
        exitWorkThread();
    }

    //-----------------------------------------------------------------
    private void addDevice(boolean isActiveAdd, Context context, int requestId,
                           DeviceInfo deviceInfo, Consumer<RspAdd> consumer) {
        // The serial is derived from the DeviceInfo and becomes its subSN, which is the key for
        // both maps. An empty serial answers 506.
        final String sn = SNTool.getDeviceSn(deviceInfo);
        deviceInfo.subSN = sn;
        if (TextUtils.isEmpty(sn)) {
            SMLog.iLink("addDevice sn is isEmpty, return " + deviceInfo);
            if (consumer != null) {
                consumer.accept(new RspAdd(RspCode.CODE_506.getCode(), "addDevice error, sn is isEmpty ", requestId));
            }
            return;
        }
        DeviceInfo tmpInfo = deviceMap.get(sn);

        // Already online: hasAdd is ORed with the incoming flag. It answers 210 if the device was
        // added before and 200 otherwise. For example, a device reconnected passively at init
        // answers 200 on the user's first add, which sets hasAdd, and 210 on the next add.
        if (tmpInfo != null && tmpInfo.deviceState != null && tmpInfo.deviceState.isOnline()) {//已存在在线
            tmpInfo.hasAdd = tmpInfo.hasAdd || deviceInfo.hasAdd;//-------返回规则-----
            SMLog.i("Device already exists,  sn " + sn + " isOnline ; isAdd " + isActiveAdd + " tmpInfo.hasAdd " + tmpInfo.hasAdd + " " + tmpInfo);
            if (consumer != null) {
                RspCode code = tmpInfo.hasAdd ? RspCode.CODE_210 : RspCode.CODE_200;
                RspAdd.RspBody body = new RspAdd.RspBody(RspAdd.infoToRsp(tmpInfo));
                // The answer's type is read from the incoming deviceInfo, not from tmpInfo.
                consumer.accept(new RspAdd(code, sn, deviceInfo.type.type, body, requestId));
            }
            // An active add of an online device marks it added, takes the incoming model, pushes
            // the change to the driver and persists it, without reconnecting.
            if (isActiveAdd) {//存储在线项，绑定；用户无感知
                tmpInfo.hasAdd = true;
                tmpInfo.deviceModel = deviceInfo.deviceModel;//不直接使用model
                if (tmpInfo.device != null) {
                    tmpInfo.device.updateDevice(tmpInfo);
                }
                LocalStorageCenter.get().saveDeviceInfo(tmpInfo.subSN, LocalDeviceInfo.toLocalInfo(tmpInfo));
            }
        } else {
            //本地有的，补充返回、补充hasAdd
            LocalDeviceInfo localDeviceInfo = localDeviceMap.get(deviceInfo.subSN);
            DeviceInfo.cloneLocalInfo(deviceInfo, localDeviceInfo);
            //保存上次属性、参数、能力集
            IDevice iDevice;
            DeviceInfo infoFinal = deviceInfo;
            // A known entry with a driver keeps that driver and its DeviceInfo: business data is
            // aligned from the incoming info, and the existing object is what gets initialised.
            if (tmpInfo != null && tmpInfo.device != null) {//已存在，业务数据对齐
                DeviceInfo.cloneInfo(tmpInfo, deviceInfo);
                iDevice = tmpInfo.device;
                infoFinal = tmpInfo;
            } else {
                // A new driver comes from the factory for this device's kind. A null driver
                // answers 503.
                iDevice = FactoryProducer.createDevice(deviceInfo);
            }
            if (iDevice == null) {
                SMLog.iLink("Unsupported device type , sn " + sn + " " + infoFinal);
                if (consumer != null) {
                    consumer.accept(new RspAdd(RspCode.CODE_503.getCode(), "The type device  does not exist ", requestId));
                }
                return;
            }
            infoFinal.device = iDevice;//映射相关devChild
            //设备状态差异化
            if (infoFinal.deviceState == null) {
                infoFinal.deviceState = new DeviceState(0, StatusEnum.OFFLINE);
            }
            //主动添加直接更新，等待时长为异步处理时间
            if (!isActiveAdd) {//非激活，channel
                infoFinal.retryCount = 1;//第一次尝试连接
                deviceMap.put(sn, infoFinal);//存储，打印已连接，下次连接移除
            } else {
                infoFinal.retryCount = 2;//至少尝试2次
            }
            // USB devices need a live usbDevice handle, otherwise 503 is answered. A passive USB
            // add is already in deviceMap at this point.
            if (infoFinal.connType == ConnMethod.USB || infoFinal.connType == ConnMethod.USB_TO_SERIAL) {
                if (infoFinal.usbDevice == null) {
                    SMLog.iLink("usbDevice is null return , sn " + sn + " " + infoFinal);
                    if (consumer != null) {
                        consumer.accept(new RspAdd(RspCode.CODE_503.getCode(), "The type device  does not exist ", requestId));
                    }
                    return;
                }
            }
            // The worker thread blocks until the device's init callback or 10 s, so queued
            // requests wait during a connect. A timeout is not reported, and a late callback can
            // still answer the consumer afterwards.
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            iDevice.init(context, infoFinal, new Consumer<DeviceInfo>() {
                        @Override
                        public void accept(DeviceInfo resultTmpInfo) {
                            // Only active adds with a consumer answer here; a passive add only
                            // releases the latch.
                            if (isActiveAdd && consumer != null) {
                                if (resultTmpInfo.deviceState != null && resultTmpInfo.deviceState.isOnline()) {
                                    RspAdd.RspBody body = new RspAdd.RspBody(RspAdd.infoToRsp(resultTmpInfo));
                                    consumer.accept(new RspAdd(RspCode.CODE_200, resultTmpInfo.subSN, resultTmpInfo.type.type, body, requestId));
                                    resultTmpInfo.hasAdd = true;//返回true
                                    // On success the device enters deviceMap, storage and
                                    // localDeviceMap together, so later adds and restarts see it.
                                    deviceMap.put(sn, resultTmpInfo);
                                    //初始化支持即存
                                    LocalDeviceInfo localInfoEd = LocalDeviceInfo.toLocalInfo(resultTmpInfo);
                                    LocalStorageCenter.get().saveDeviceInfo(resultTmpInfo.subSN, localInfoEd);
                                    localDeviceMap.put(sn, localInfoEd);
                                } else {//连接失败不存，无log上报
                                    RspAdd.RspBody body = new RspAdd.RspBody(RspAdd.infoToRsp(resultTmpInfo));
                                    consumer.accept(new RspAdd(RspCode.CODE_504, resultTmpInfo.subSN, resultTmpInfo.type.type, body, requestId));
                                    // On failure the driver is destroyed only if this serial is
                                    // not in deviceMap, so an existing connection stays open.
                                    if (!deviceMap.containsKey(resultTmpInfo.subSN) && resultTmpInfo.device != null) {
                                        resultTmpInfo.device.destroy(mContext, false);
                                    }//已存在连接，无需关闭
                                }
                            }
                            // Counted down on every outcome, so the latch never waits for the full
                            // timeout once the callback has run.
                            countDownLatch.countDown();
                        }
                    },
                    (eventObj, eventInfo) -> {
                        //event处理；log处理
                        BRsp eventMsg = (BRsp) eventObj;
                        EventController.i().handleMsgEvent(eventMsg,
                                eventInfo != null ? (DeviceInfo) eventInfo : null);

                        if (!TextUtils.equals(eventMsg.type, DeviceType.SCALE.type)) {
                            SMLog.i("eventMsg " + ModelTool.toJson(eventObj)
                                    + "\n deviceInfo " + ((eventInfo != null) ? eventInfo.toString() : ""));
                        }
                    });
            // An interruption is only printed, and the add then returns normally.
            try {
                countDownLatch.await(10000L, TimeUnit.MILLISECONDS);//连接需要时间
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles a USB detach. It acts only if the stored entry has the same usbDevice handle: the
     * driver is destroyed with the true flag, the handle is cleared and the state becomes offline.
     * The entry stays in deviceMap.
     */
    private void removeUsbDevice(Context mContext, DeviceInfo deviceInfo) {
        final String sn = SNTool.getDeviceSn(deviceInfo);
        deviceInfo.subSN = sn;
        if (TextUtils.isEmpty(sn)) {
            SMLog.iLink("removeUsbDevice getDeviceSn is null, return " + deviceInfo);
            return;
        }
        DeviceInfo tmpInfo = deviceMap.get(sn);
        if (tmpInfo != null && tmpInfo.usbDevice != null && tmpInfo.usbDevice.equals(deviceInfo.usbDevice)) {
            if (tmpInfo.device != null) {
                tmpInfo.device.destroy(mContext, true);
            }
            tmpInfo.usbDevice = null;
            tmpInfo.deviceState = new DeviceState(0, StatusEnum.OFFLINE);
        }
        // The close-adapter broadcast is sent on every call that gets past the serial check,
        // whether or not a matching entry was found.
        BroadcastControl.sendBroadcastCloseAdapter(mContext);
    }

    /**
     * Worker thread that runs all queued work of this class; created in the constructor.
     */
    private HandlerThread workThread;
    /**
     * Handler bound to the worker thread's looper; every public request posts its work through it.
     */
    private Handler workHandler;

    /**
     * Creates and starts the thread only when the thread or handler is missing.
     */
    private void initWorkThread() {
        if (workThread == null || workHandler == null) {
            workThread = new HandlerThread("DMS-thread");
            workThread.start();
            workHandler = new Handler(workThread.getLooper());
        }
    }

    /**
     * Drops all pending tasks, quits the looper and clears both references. Any exception is only
     * printed.
     */
    private void exitWorkThread() {
        try {
            if (workHandler != null) {
                workHandler.removeCallbacksAndMessages(null);
            }
            if (workThread != null) {
                workThread.quit();
            }
            workHandler = null;
            workThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
