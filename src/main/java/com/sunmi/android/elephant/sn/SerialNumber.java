/*
 * Reports the device serial number to a script callback, picking the source by Android version.
 * Below Android 9 it reads Build.SERIAL. On Android 9 it asks for phone-state permission and falls
 * back to ANDROID_ID if denied. Above 9 it reads a system property by reflection, falling back to
 * ANDROID_ID. sendSerial wraps the value as {"sunmi-sn": sn, success: true}, or {success: false}
 * when the value is empty. It then releases the callback, so each callback is answered once.
 */
package com.sunmi.android.elephant.sn;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.common.permission.MaxPermission;
import com.milelio.core.MaxUIModule;
import com.milelio.core.monitor.MaxExceptionMonitor;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class SerialNumber extends MaxUIModule {

    public static final int DEFAULT_CODE = 0;

    /**
     * When the instance is already released or the callback is null, it returns before creating or
     * releasing anything.
     */
    public final void sendSerial(final JSFunction result, final String sn) {
        if (getInstanceContext().isReleased() || result == null) return;

        JSObject object = getJSContext().createNewJSObject();
        try {
            if (!TextUtils.isEmpty(sn)) {
                // Only the first non-empty serial is cached under "local_sn"; later values never
                // overwrite it.
                if (!SPUtils.getInstance("mileLio").contains("local_sn")) {
                    SPUtils.getInstance("mileLio").put("local_sn", sn);
                }
                object.setProperty("sunmi-sn", sn);
                object.setProperty("success", true);
            } else {
                // Both null and "" end up here, so the script sees success=false and no "sunmi-sn"
                // key.
                object.setProperty("success", false);
            }
            result.callVoid(object);
        } catch (Exception e) {
            // Failures while building or calling are reported to the monitor; the releases below
            // still run afterwards.
            MaxExceptionMonitor.onException(e);
        }
        object.release();
        result.release();
    }

    @MaxUIMethodAnnotation
    public void getSerialNumber(@MaxUIParamsAnnotation JSObject param) {
        // param is used without a null check, so a null argument from the dispatcher throws here.
        Object jsCallback = param.getProperty("result");
        // A plain object under "result" is released without a reply; anything that is not a
        // JSObject is ignored.
        if (jsCallback instanceof JSObject) {
            if (jsCallback instanceof JSFunction) {
                // 判断高低系统
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    String serial = Build.SERIAL;
                    sendSerial((JSFunction) jsCallback, serial);
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                    // 9.0需要申请权限获取序列号
                    MaxPermission.requestPermission(new String[]{"android.permission.READ_PHONE_STATE"}, new MaxPermission.PermissionCallBack() {
                        @Override
                        public final void isGrant(boolean isGranted, List<String> available, List<String> denied) {
                            // If the module is destroyed while the permission request is pending,
                            // no reply is sent.
                            if (isDestroyed())
                                return;
                            if (isGranted) {
                                String serial = Build.getSerial();
                                sendSerial((JSFunction) jsCallback, serial);
                            } else {
                                String androidId = Settings.Secure.getString(getAndroidContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                                sendSerial((JSFunction) jsCallback, androidId);
                            }
                        }
                    });
                } else {
                    //10.0及以上需要通过反射获取
                    String serial = null;
                    try {
                        Class<?> c = Class.forName("android.os.SystemProperties");//获取Class
                        Method get = c.getMethod("get", String.class);
                        // The receiver argument is ignored because get is static.
                        serial = (String) get.invoke(c, "ro.sunmi.serial");
                        if (TextUtils.isEmpty(serial)) {
                            // An empty property is turned into null.
                            serial = null;
                        }
                    } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                        // Any reflection failure leaves serial null.
                        e.printStackTrace();
                    }
                    // When the property is unavailable or empty, ANDROID_ID takes its place. For
                    // example, when the property lookup fails, the reply carries the ANDROID_ID
                    // value.
                    if (TextUtils.isEmpty(serial)) {
                        String androidId = Settings.Secure.getString(getAndroidContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                        serial = androidId;
                    }
                    sendSerial((JSFunction) jsCallback, serial);
                }
            } else {
                ((JSObject) jsCallback).release();
            }
        }
        // param is released on every path, including the Android 9 path where the reply comes
        // later. The callback was already taken out of param before this release.
        param.release();
    }

    @Override
    public void onDestroy() {
    }
}
