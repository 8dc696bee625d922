/*
 * Watches USB attach, detach and permission broadcasts through one receiver and hands them to a
 * UsbReceiverCallBack, asking the system for access when an attached device lacks it. init stores
 * the context and callbacks, obtains the UsbManager and a cached permission PendingIntent, then
 * registers the receiver; destroy unregisters it. An attach either adds the device at once or
 * calls requestPermission, whose answer returns as the private permission action and adds the
 * device only when granted. A detach removes the device. The optional Boolean consumer hears true
 * after each recognised attach and false after each detach.
 */
package com.sunmi.iot.core.tools;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.text.TextUtils;

import com.sunmi.iot.core.data.constant.DeviceType;
import com.sunmi.iot.core.tools.log.SMLog;

public class UsbPermissionX {
    /**
     * Returns the one shared instance, which the JVM creates when the holder class Single is first
     * touched, that is on the first call here.
     */
    public static UsbPermissionX get() {
        return Single.instance;
    }

    private Consumer<Boolean> requestPermissionCallBack;
    /**
     * The receiver filters on this action and the PendingIntent carries it, so the permission
     * reply only reaches the receiver while both use this same string.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.usb.USB_PERMISSION_X";
    /**
     * Built once and then reused, so every requestPermission call replies through the same
     * broadcast.
     */
    private PendingIntent pendingIntent;
    private UsbManager usbManager;
    private Context mContext;
    private UsbReceiverCallBack receiverCallBack;

    /**
     * May be called again: the receiver is first removed from the previous context, then the
     * fields are replaced and the receiver is registered on the new context, while usbManager and
     * pendingIntent keep the values from the first call.
     */
    public void init(Context context, Consumer<Boolean> requestPermissionCallBack, UsbReceiverCallBack receiverCallBack) {
        if (mContext != null) {
            unRegisterReceiver(mContext);
        }
        this.mContext = context;
        this.receiverCallBack = receiverCallBack;
        this.requestPermissionCallBack = requestPermissionCallBack;
        initUsbManager(context);
        registerReceiver();
    }

    /**
     * Unregisters from the context last given to init; if init never ran, the resulting exception
     * is absorbed by unRegisterReceiver.
     */
    public void destroy() {
        unRegisterReceiver(mContext);
    }

    private void initUsbManager(Context context) {
        if (usbManager == null) {
            usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        }
        pendingIntent = getPendingIntent(context);
    }

    private PendingIntent getPendingIntent(Context context) {
        if (pendingIntent != null) {
            return pendingIntent;
        }
        Intent permissionIntent = new Intent(ACTION_USB_PERMISSION);
        // setPackage makes the broadcast explicit, so it is delivered to this app only.
        permissionIntent.setPackage(context.getPackageName());
        // From Android 12 a PendingIntent must declare its mutability; it is mutable here because
        // the system adds the device and the grant result as extras when it replies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context, 0, permissionIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, 0, permissionIntent, 0);
        }
        return pendingIntent;
    }

    /**
     * 向横空管理的USB设备申请权限
     *
     * @param context context
     */
    public void requestUsbPermission(Context context, UsbDevice usbDevice) {
        // Lazy setup lets a caller request permission before init, but the reply is only handled
        // once init has registered the receiver.
        if (usbManager == null) {
            initUsbManager(context);
        }
        usbManager.requestPermission(usbDevice, getPendingIntent(context));
    }

    public boolean checkHasUsbPermission(Context context, UsbDevice usbDevice, DeviceType deviceType) {
        if (usbManager == null) {
            initUsbManager(context);
        }
        // A missing type is resolved through ConnectTool; a SCAN device reports true without
        // asking UsbManager.
        if (deviceType == null) {
            deviceType = ConnectTool.isYourDevice(usbDevice);
        }
        //扫码枪无需申请权限
        if (deviceType == DeviceType.SCAN) {
            return true;
        }
        return usbManager.hasPermission(usbDevice);
    }


    private void registerReceiver() {
        // Unregistering first keeps the same receiver from being registered twice on one context.
        unRegisterReceiver(mContext);
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            // Android 13 and later require an exported flag for receivers registered at runtime;
            // RECEIVER_NOT_EXPORTED limits delivery to system broadcasts and this app's own.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(mUsbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(mUsbReceiver, filter);
            }
        } catch (Exception e) {
            SMLog.e("UsbPermissionX registerReceiver " + e.getMessage());
        }
    }

    /**
     * unregisterReceiver throws when the receiver is not registered, and a null context throws
     * too; both are swallowed here.
     */
    private void unRegisterReceiver(Context context) {
        try {
            context.unregisterReceiver(mUsbReceiver);
        } catch (Exception e) {
            // receiver not registered
        }
    }

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every handled action needs the device extra, so an intent without it is dropped
            // before the switch.
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (TextUtils.isEmpty(action) || usbDevice == null || action == null) {
                return;
            }
            SMLog.i("Usb onReceive " + action + " usb device info " + ConnectTool.getConnectInfoByUsbDevice(usbDevice));
            switch (action) {
                case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                    //USB接入
                    DeviceType deviceType = receiverCallBack.isYourDevice(usbDevice);
                    if (deviceType == null) {
                        //非横空管理的设备先不处理 待横空添加
                        return;
                    }

                    // A device without permission is not added yet: the path is requestPermission,
                    // then the user answers, then ACTION_USB_PERMISSION arrives with granted true,
                    // and only then addDevice.
                    if (!checkHasUsbPermission(context, usbDevice, deviceType)) {
                        //SDK统一申请权限
                        requestUsbPermission(context, usbDevice);
                    } else {
                        receiverCallBack.addDevice(usbDevice);
                    }
                    // Fires true whether the device was added now or is still waiting for
                    // permission.
                    if (requestPermissionCallBack != null) {
                        requestPermissionCallBack.accept(true);
                    }
                    break;
                case UsbManager.ACTION_USB_DEVICE_DETACHED:
                    //USB拔出
                    receiverCallBack.removeDevice(usbDevice);
                    if (requestPermissionCallBack != null) {
                        requestPermissionCallBack.accept(false);
                    }
                    break;
                case ACTION_USB_PERMISSION:
                    //权限申请结果，授权成功后添加设备
                    boolean isGranted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                    // A missing grant extra counts as denied; a denial adds nothing and makes no
                    // new request, so only the next attach asks again.
                    if (isGranted) {
                        //统一监听权限结果
                        SMLog.i("Usb addDevice " + action + " usb device info " + ConnectTool.getConnectInfoByUsbDevice(usbDevice));
                        receiverCallBack.addDevice(usbDevice);
                    } else {
                        //用户拒绝USB访问权限，不再重复请求
                        SMLog.i("Usb permission denied " + ConnectTool.getConnectInfoByUsbDevice(usbDevice));
                    }
                    break;
            }
        }
    };




    /**
     * Holder idiom: instance is built once, by class initialization of Single.
     */
    private static class Single {
        private static final UsbPermissionX instance = new UsbPermissionX();
    }
}
