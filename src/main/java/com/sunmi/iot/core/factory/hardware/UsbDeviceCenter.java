/*
 * Tracks attached USB devices of supported types in a map keyed by the USB device name and keeps
 * asking for USB permission until every tracked device has it. init registers UsbPermissionX
 * callbacks that add, refresh or remove entries on attach or detach and report changes through
 * changeListener. loadList scans UsbManager directly and returns a snapshot. Whenever some device
 * lacks permission, a background HandlerThread polls every 5 seconds, requests permission for one
 * device at a time, and shuts itself down once all devices have it.
 */
package com.sunmi.iot.core.factory.hardware;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.sunmi.iot.core.data.bean.DeviceInfo;
import com.sunmi.iot.core.data.constant.DeviceModel;
import com.sunmi.iot.core.data.constant.DeviceType;
import com.sunmi.iot.core.tools.ConnectTool;
import com.sunmi.iot.core.tools.Consumers;
import com.sunmi.iot.core.tools.UsbPermissionX;
import com.sunmi.iot.core.tools.UsbReceiverCallBack;
import com.sunmi.iot.core.tools.log.SMLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 从java类上看，本类是“factory/hardware/”文件夹下的注册中心，
 * 从用途上看，本类是 USB 设备生成时，必不可缺的核心类。
 * <p>
 * 本类实现的内容
 * 1、实现 USB 设备的注册接口回调
 * 2、通过广播实现 USB 设备的注册注销
 */
public class UsbDeviceCenter {

    private static class Single {
        private static final UsbDeviceCenter instance = new UsbDeviceCenter();
    }

    public static UsbDeviceCenter get() {
        return Single.instance;
    }

    /**
     * key : UsbDevice.DeviceName
     * 用于保存所有设备
     */
    public final Map<String, DeviceInfo> map = new ConcurrentHashMap<>();

    /**
     * Runs its body only on the first call. When UsbPermissionX invokes the first callback, the
     * poll thread is created if needed and one WHAT_LOOP is scheduled 5 s later; removing pending
     * ones first keeps polls from stacking.
     */
    public void init(Context context,
                     Consumers<Boolean, DeviceInfo> changeListener) {

        if (isInit) return;

        mContext = context;

        isInit = true;

        UsbPermissionX.get().init(context,b -> {
            initWorkThread();
            usbHandler.removeMessages(WHAT_LOOP);
            usbHandler.sendEmptyMessageDelayed(WHAT_LOOP, 5000);
        }, new UsbReceiverCallBack() {
            @Override
            public DeviceType isYourDevice(UsbDevice device) {

                // 是否为已支持维护的设备
                DeviceType deviceType = ConnectTool.isYourDevice(device);

                // Returning null for unsupported devices tells the receiver to ignore them.
                if (deviceType == null) {
                    SMLog.i("UsbReceiver Unknown device " + ConnectTool.getConnectInfoByUsbDevice(device));
                    return null;
                }

                // An existing entry for this device name is reused so its other fields survive,
                // and only usbDevice is refreshed.
                DeviceInfo deviceInfo = UsbDeviceCenter.this.map.get(device.getDeviceName());

                if (deviceInfo == null) {
                    deviceInfo = ConnectTool.getDeviceInfo(context, device, deviceType);
                }

                deviceInfo.usbDevice = device;

                UsbDeviceCenter.this.map.put(device.getDeviceName(), deviceInfo);

                return deviceType;
            }

            @Override
            public void addDevice(UsbDevice device) {
                DeviceInfo deviceInfo = UsbDeviceCenter.this.map.get(device.getDeviceName());
                // The listener hears of an attach only for devices that isYourDevice put into the
                // map.
                if (deviceInfo != null) {
                    deviceInfo.usbDevice = device;
                    deviceInfo.hasPermission = UsbPermissionX.get().checkHasUsbPermission(context, device, deviceInfo.type);
                    changeListener.accept(true, deviceInfo);
                }

                for (DeviceInfo usbDeviceInfo : UsbDeviceCenter.this.map.values()) {
                    if (usbDeviceInfo.usbDevice == null) continue;

                    // case1: 如果当前的无权限，则请求授权后跳出循环。
                    if (!UsbPermissionX.get().checkHasUsbPermission(context, usbDeviceInfo.usbDevice, usbDeviceInfo.type)) {
                        usbDeviceInfo.hasPermission = false;
                        UsbPermissionX.get().requestUsbPermission(context, usbDeviceInfo.usbDevice);
                        // Permission is requested for just the first device lacking it, one dialog
                        // at a time; the rest are handled by later events or polls.
                        break;
                    }
                }
            }

            @Override
            public void removeDevice(UsbDevice device) {
                DeviceInfo deviceInfo = UsbDeviceCenter.this.map.get(device.getDeviceName());
                if (deviceInfo != null) {
                    // The listener is called before removal, so it receives the entry that was
                    // stored for the device.
                    changeListener.accept(false, deviceInfo);
                    UsbDeviceCenter.this.map.remove(device.getDeviceName());
                }
            }
        });
    }

    /**
     * Context saved by init and used by the polling handler.
     */
    private Context mContext;
    private boolean isInit = false;

    /**
     * Synchronized so concurrent scans do not interleave. Each attached supported device gets a
     * freshly built DeviceInfo that replaces any entry with its name. For example, with device A
     * permitted and device B not, B is marked hasPermission = false, permission is requested for
     * it, and a poll is scheduled in 5 s. The returned list is a copy that includes any entries
     * already in the map.
     */
    public synchronized List<DeviceInfo> loadList(Context context) {
        boolean allHasPermission = true;
        // 当通过 USB 接口查询到设备时，跟新 map，
        // 同时检测 usb 权限是否存在：不存在，即 --> allHasPermission = false
        for (UsbDevice device : ((UsbManager) context.getSystemService(Context.USB_SERVICE)).getDeviceList().values()) {

            // 是否为已支持维护的设备
            DeviceType deviceType = ConnectTool.isYourDevice(device);

            if (deviceType == null) {
                SMLog.i("loadList Unknown device " + ConnectTool.getConnectInfoByUsbDevice(device));
                continue;
            }

            DeviceInfo deviceInfo = ConnectTool.getDeviceInfo(context, device, deviceType);

            // 如果当前设备没有权限，则请求授权
            if (!UsbPermissionX.get().checkHasUsbPermission(context, device, deviceType)) {
                allHasPermission = false;
                deviceInfo.hasPermission = false;
                // Unlike the poll, this loop requests permission for every device that lacks it,
                // not only the first.
                UsbPermissionX.get().requestUsbPermission(context, device);
            }

            SMLog.i("loadList deviceInfo "+deviceInfo);

            map.put(device.getDeviceName(), deviceInfo);
        }

        // 用户如果在此期间授权，usb 广播注册会截胡 UsbPermissionX ， 会再次判断权限和决定循环停止。
        if (!allHasPermission) {
            initWorkThread();
            usbHandler.removeMessages(WHAT_LOOP);
            usbHandler.sendEmptyMessageDelayed(WHAT_LOOP, 5000);
        }

        return new ArrayList<>(map.values());
    }

    /**
     * 按 VendorId, ProductId 和 DeviceModel 查询是否有对应的 DeviceInfo
     *
     * @param vendorId    USB VendorId
     * @param productId   USB ProductId
     * @param deviceModel 用于检索 DeviceInfo.DeviceModel.model
     */
    public DeviceInfo findUsbDevice(int vendorId, int productId, String deviceModel) {
        // Entries are tried in the map's unordered iteration, and the first entry that passes any
        // of three checks is returned: matching vendor and product IDs, a matching model name
        // other than the STANDARD_58 and STANDARD_80 models, or the name appearing in aliasModel.
        // For instance, asking for STANDARD_80.model with no ID match can only succeed through an
        // alias.
        if (map.isEmpty()) {
            return null;
        }

        for (DeviceInfo deviceInfo : map.values()) {
            if (deviceInfo.usbDevice.getVendorId() == vendorId && deviceInfo.usbDevice.getProductId() == productId) {
                return deviceInfo;
            }

            // 特殊型号过滤
            if (deviceInfo.deviceModel != null && TextUtils.equals(deviceInfo.deviceModel.model, deviceModel)
                    && !TextUtils.equals(deviceModel, DeviceModel.STANDARD_58.model)
                    && !TextUtils.equals(deviceModel, DeviceModel.STANDARD_80.model)) {
                return deviceInfo;
            }

            HashSet<String> aliasModel = deviceInfo.aliasModel;
            if (aliasModel != null &&
                    aliasModel.contains(deviceModel)) {
                return deviceInfo;
            }
        }

        return null;
    }


    /**
     * Message code for the permission poll; it is the only message the worker handler acts on.
     */
    private static final int WHAT_LOOP = 0x10;

    private HandlerThread usbThread;
    private Handler usbHandler;

    /**
     * Creates the thread and handler lazily and reuses them while both exist. Each WHAT_LOOP
     * message checks every entry with a usbDevice. If one lacks permission it requests it and
     * schedules the next check 5 s later; once all have permission it tears the thread down.
     */
    private void initWorkThread() {
        if (usbThread == null || usbHandler == null) {
            usbThread = new HandlerThread("usb-thread");
            usbThread.start();
            usbHandler = new Handler(usbThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case WHAT_LOOP:
                            boolean allHasPermission = true;
                            for (DeviceInfo usbDeviceInfo : UsbDeviceCenter.this.map.values()) {
                                if (usbDeviceInfo.usbDevice == null) continue;

                                // case1: 如果当前的无权限，则请求授权后跳出循环。
                                if (!UsbPermissionX.get().checkHasUsbPermission(mContext, usbDeviceInfo.usbDevice, usbDeviceInfo.type)) {
                                    allHasPermission = false;
                                    usbDeviceInfo.hasPermission = false;
                                    UsbPermissionX.get().requestUsbPermission(mContext, usbDeviceInfo.usbDevice);
                                    break;
                                }
                            }

                            // case2: 如果全部有权限了，则退出循环，释放资源，重置。
                            SMLog.i("all device hasPermission " + allHasPermission);
                            if (!allHasPermission) {
                                usbHandler.removeMessages(WHAT_LOOP);
                                usbHandler.sendEmptyMessageDelayed(WHAT_LOOP, 5000);
                            } else {
                                // exitWorkThread nulls both fields, so a later initWorkThread call
                                // starts a new thread.
                                exitWorkThread();
                            }

                            break;
                    }
                }
            };
        }
    }

    /**
     * Pending messages are cleared before quitting the looper, so no scheduled poll runs after
     * shutdown. The fields are reset so initWorkThread can rebuild them.
     */
    private void exitWorkThread() {
        try {
            if (usbHandler != null) {
                usbHandler.removeCallbacksAndMessages(null);
            }
            if (usbThread != null) {
                usbThread.quit();
            }
            usbHandler = null;
            usbThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
