/*
 * Reads Android system properties by reflection on the hidden
 * android.os.SystemProperties.get(String), and keeps cachedSerial, the device serial that
 * BoxClient reuses across calls.
 */
package com.milelio.module;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SysProps {
    public static String cachedSerial = "";

    public static String getSystemProperty(String key) {
        String result = null;
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            @SuppressLint("DiscouragedPrivateApi") Method getMethod = systemPropertiesClass.getMethod("get", String.class);
            // get is static, so the receiver passed to invoke is ignored. An empty value and any
            // reflection failure both give null, and failures are printed.
            Object value = getMethod.invoke(systemPropertiesClass, key);
            if (!TextUtils.isEmpty((String) value)) {
                result = (String) value;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return result;
    }
}
