/*
 * Builds a device identifier string and reads the device serial number. On SUNMI-branded devices
 * with a readable serial, the identifier is stable: brand, product and serial joined by "::".
 * Otherwise a random UUID and the current time are added, so each call returns a different value.
 * The serial comes from Build.SERIAL before Android P, and afterwards from a system property read
 * through reflection.
 */
package com.milelio.shad.common.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class DeviceUtils {

    private static final String SUNMI = "SUNMI";

    public static String generateExtremityFinger() {
        String brand = Build.BRAND;
        String product = Build.PRODUCT;
        // The brand match ignores case, so "sunmi" and "SUNMI" take the same path.
        if (SUNMI.equalsIgnoreCase(brand)) {
            String sunmiSn = getDeviceSN();
            // A serial of "unknown", in any case, or a blank serial is treated as unreadable and
            // falls through to the random form.
            if (StringUtils.isNotBlank(sunmiSn) && !"unknown".equalsIgnoreCase(sunmiSn)) {
                return brand + "::" + product + "::" + sunmiSn;
            }
        }
        // The UUID has its dashes removed, e.g. "SUNMI::p2::<32 hex>::<millis>" on a SUNMI device
        // with no serial.
        return brand + "::" + product + "::" + UUID.randomUUID().toString().replace("-", "") + "::" + System.currentTimeMillis();
    }

    /**
     * Get device SN from Build or, on newer systems, from a system property
     *
     * @return device SN
     */
    @SuppressLint("HardwareIds,MissingPermission")
    public static String getDeviceSN() {
        String serial = null;
        // Below API 28, Build.SERIAL is read directly. From API 28 on, the value comes from
        // ro.sunmi.serial.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            serial = Build.SERIAL;
        } else {
            serial = getSnBySystemProp();
        }

        return serial;
    }

    private static String getSnBySystemProp() {
        return getProp("ro.sunmi.serial");
    }

    private static String getProp(String key) {
        String value = null;
        try {
            Class<?> aClass = Class.forName("android.os.SystemProperties");
            Method setProp = aClass.getMethod("get", String.class);
            // SystemProperties.get is static, so the receiver passed to invoke is ignored.
            String result = (String) setProp.invoke(aClass, key);
            // An empty property value is returned as null rather than "".
            if (!TextUtils.isEmpty(result)) value = result;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException |
                InvocationTargetException e) {
            // Reflection failures are printed and swallowed, and the method returns null.
            e.printStackTrace();
        }
        return value;
    }


}
