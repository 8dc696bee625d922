/*
 * Produces serial-number strings. One is a sub-device serial: a type prefix chosen by device type
 * and connection method, followed by the device's generated ID. The other is the host's own
 * serial, read from Android build info or a system property. getHubSN picks between Build.SERIAL
 * and a reflective SystemProperties lookup based on the SDK level. getProp swallows reflection
 * errors and returns null.
 */
package com.sunmi.iot.core.tools;

import android.os.Build;
import android.text.TextUtils;

import com.sunmi.iot.core.data.bean.DeviceInfo;
import com.sunmi.iot.core.data.constant.ConnMethod;
import com.sunmi.iot.core.data.constant.SnTypeEnum;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SNTool {

    /**
     * 根据设备dev_id，产生subSN
     */
    public static String getDeviceSn(DeviceInfo devInfo) {
        if (devInfo == null || devInfo.type == null) {
            return null;
        }

        // A stored subSN takes precedence over generation and is returned unchanged. A prefix is
        // chosen only when subSN is empty.
        if (!TextUtils.isEmpty(devInfo.subSN)) {
            return devInfo.subSN;
        }

        String sn = null;
        // PRINTER, SCAN and SCALE use one prefix for ConnMethod.INTEGRATED and another for every
        // other connection method. KEYBOARD, LCD and CASHBOX each have a single prefix.
        switch (devInfo.type) {
            case PRINTER:
                if (devInfo.connType == ConnMethod.INTEGRATED) {
                    sn = SnTypeEnum.MIIP.getDevType();
                } else {
                    sn = SnTypeEnum.MIEP.getDevType();
                }
                break;
            case SCAN:
                if (devInfo.connType == ConnMethod.INTEGRATED) {
                    sn = SnTypeEnum.MIIC.getDevType();
                } else {
                    sn = SnTypeEnum.MISC.getDevType();
                }
                break;
            case KEYBOARD:
                sn = SnTypeEnum.MIKD.getDevType();
                break;
            case SCALE:
                if (devInfo.connType == ConnMethod.INTEGRATED) {
                    sn = SnTypeEnum.MIGS.getDevType();
                } else {
                    sn = SnTypeEnum.MEGS.getDevType();
                }
                break;
            case LCD:
                sn = SnTypeEnum.MLCD.getDevType();
                break;
            case CASHBOX:
                sn = SnTypeEnum.MICB.getDevType();
                break;
            default:
                break;
        }

        sn += devInfo.generateDevId();

        return sn;
    }

    public static String getHubSN() {
        String sn;
        // Before Android P, Build.SERIAL is read directly. From P on, the value comes from the
        // ro.sunmi.serial property through getProp, which can return null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            sn = Build.SERIAL;
        } else {
            sn = getProp("ro.sunmi.serial");
        }
        return sn;
    }

    private static String getProp(String key) {
        String value = null;
        try {
            // SystemProperties is not part of the public SDK, so the class is loaded by name and
            // its static get(String) is invoked reflectively. The Class object passed as the
            // receiver is ignored for a static method.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            value = (String) (get.invoke(c, key));
            // An empty property is normalized to null, so callers only need a null check.
            if (TextUtils.isEmpty(value)) {
                value = null;
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return value;
    }

}
