/*
 * Collects hardware, telephony and platform identifiers for the MQTT side. getDeviceId joins every
 * non-empty identifier with '-', ends with the package name, records each part in the caller's map
 * and returns the SHA-256 hex of the joined string; the serial, IMEI, SIM and MAC helpers feed it.
 * System properties are read by reflection through getSystemProperty. Each helper turns a missing
 * service, a permission error or a reflection failure into null or an empty string, so none of
 * them throws for those cases.
 */
package com.sunmi.max.mqtt;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DeviceUtils {

    private static final String TAG = "MaxMqttDevice";

    /**
     * extMap must be non-null and mutable, because each part used is written into it under its own
     * key.
     */
    public static String getDeviceId(Context context, Map<String, Object> extMap) {
        // The parts are appended in a fixed order, so the same device values always give the same
        // hash. For example, android id a1, model M and package p, with nothing else present, give
        // "a1-M-p" before hashing.
        StringBuilder deviceId = new StringBuilder();

        // android_id
        String androidId = Settings.Secure
                .getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            deviceId.append(androidId + "-");
            extMap.put("androidId", androidId);
        }

        // imei-meid
        String imei = getDeviceImei(context);
        if (!TextUtils.isEmpty(imei)) {
            deviceId.append(imei + "-");
            extMap.put("imei", imei);
        }

        // sim 卡序列号
        String sim = getSimSerial(context);
        if (!TextUtils.isEmpty(sim)) {
            deviceId.append(sim + "-");
            extMap.put("sim", sim);
        }

        String brand = Build.BRAND;
        String manufacturer = Build.MANUFACTURER;
        if (!TextUtils.isEmpty(brand) || !TextUtils.isEmpty(manufacturer)) {
            // Equal brand and manufacturer are appended once: X and X give "X-", while X and Y
            // give "X-Y-".
            if (TextUtils.equals(brand, manufacturer)) {
                deviceId.append(brand + "-");
                extMap.put("brand", brand);
            } else {
                if (!TextUtils.isEmpty(brand)) {
                    deviceId.append(brand + "-");
                    extMap.put("brand", brand);
                }
                if (!TextUtils.isEmpty(manufacturer)) {
                    deviceId.append(manufacturer + "-");
                    extMap.put("manufacturer", manufacturer);
                }
            }
        }

        // device model
        String model = Build.MODEL;
        if (!TextUtils.isEmpty(model)) {
            deviceId.append(model + "-");
            extMap.put("model", model);
        }

        // SERIAL SN
        String sn = getSerialNumber(manufacturer);
        // The manufacturer read above decides where getSerialNumber looks first.
        if (!TextUtils.isEmpty(sn)) {
            deviceId.append(sn + "-");
            extMap.put("sn", sn);
        }

        // wifi mac address
        String mac = getWifiMacAddress(context);
        // This uses the WifiManager MAC directly, not getMacAddress, so no per-API choice is made
        // here.
        if (!TextUtils.isEmpty(mac)) {
            deviceId.append(mac + "-");
            extMap.put("mac", mac);
        }

        String packageName = context.getApplicationInfo().packageName;
        // The package name is always appended and has no trailing '-', so the hashed string is
        // never empty.
        deviceId.append(packageName);
        extMap.put("pkgName", packageName);
        // sha256Hex gives 64 lowercase hex characters, or null if hashing throws.
        return sha256Hex(deviceId.toString());
    }

    /**
     * Tries sources in order: the Sunmi property when a manufacturer is given, otherwise
     * ro.serialno; then ro.boot.serialno; then Build.getSerial on API 26 and above; then
     * Build.SERIAL.
     */
    public static String getSerialNumber(String manufacturer) {
        String serial;
        if (!TextUtils.isEmpty(manufacturer)) {
            serial = DeviceUtils.getSunmiSerial();
        } else {
            serial = DeviceUtils.getSystemProperty("ro.serialno");
        }
        if (TextUtils.isEmpty(serial)) {
            serial = DeviceUtils.getSystemProperty("ro.boot.serialno");
        }
        try {
            if (TextUtils.isEmpty(serial) && Build.VERSION.SDK_INT >= 26) {
                // A SecurityException from getSerial jumps past the Build.SERIAL fallback, so
                // serial stays null.
                serial = Build.getSerial();
            }
            if (TextUtils.isEmpty(serial)) {
                serial = Build.SERIAL;
            }
        } catch (SecurityException e) {
            Log.e(TAG, "getSn error", e);
        }
        // Build.UNKNOWN is turned into an empty string so callers treat it as missing.
        if (TextUtils.equals(serial, Build.UNKNOWN)) {
            serial = "";
        }
        return serial;
    }

    public static String getSunmiSerial() {
        return DeviceUtils.getSystemProperty("ro.sunmi.serial");
    }

    /**
     * Null when there is no telephony service or a SecurityException is thrown.
     */
    private static String getSimSerial(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                return tm.getSimSerialNumber();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取设备MAC地址
     */
    public static String getMacAddress(Context context) {
        String macAddress;
        // Below API 23 it reads WifiManager, on API 23 the wlan0 sysfs file, and on 24 and above
        // the wlan0 network interface.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            macAddress = DeviceUtils.getWifiMacAddress(context);
        } else if (Build.VERSION.SDK_INT < 24) {
            macAddress = getWlanMacFromSysFile();//android 6.0,直接从系统文件读取wlan的mac地址
        } else {
            macAddress = getMacFromNetworkInterface();
        }
        // Uppercased in the default locale; a null result becomes an empty string.
        if (macAddress != null) {
            macAddress = macAddress.toUpperCase();
        } else {
            macAddress = "";
        }
        return macAddress;
    }

    private static String sha256Hex(String string) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(string.getBytes(StandardCharsets.UTF_8));
            StringBuilder hexString = new StringBuilder();

            for (byte aE : digest) {
                // 255 & aE turns a signed byte into 0 to 255, so -1 gives "ff". A single digit
                // gets a leading 0, so 10 gives "0a".
                String hex = Integer.toHexString(255 & aE);
                if (hex.length() == 1) {
                    hexString.append('0');
                }

                hexString.append(hex);
            }

            return hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for a null context, a missing WifiManager, a failed getConnectionInfo or no
     * WifiInfo. Otherwise it returns the MAC uppercased with an English locale.
     */
    public static String getWifiMacAddress(Context context) {
        if (context == null) {
            return null;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        WifiInfo wifiInfo = null;
        try {
            wifiInfo = wifiManager.getConnectionInfo();
        } catch (Exception ignored) {
        }
        if (wifiInfo == null) {
            return null;
        }
        String mac = wifiInfo.getMacAddress();
        if (!TextUtils.isEmpty(mac)) {
            mac = mac.toUpperCase(Locale.ENGLISH);
        }
        return mac;
    }

    private static String getMacFromNetworkInterface() {
        try {
            List<NetworkInterface> networkInterfaceList = Collections.list(NetworkInterface.getNetworkInterfaces());
            Log.d("Utils", "all:" + networkInterfaceList.size());
            for (NetworkInterface nif : networkInterfaceList) {
                // Only wlan0 is used; if wlan0 has no hardware address, the search ends with null.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return null;
                }
                Log.d("Utils", "macBytes:" + macBytes.length + "," + nif.getName());
                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte is written as "%02X:" and the last colon is then removed, so bytes
                    // 0A and 1B give "0A:1B".
                    mac.append(String.format("%02X:", b));
                }
                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * 获得设备的IMEI/MEID（需要先请求：<uses-permission android:name="android.permission.READ_PHONE_STATE" />）
     */
    public static String getDeviceImei(Context context) {
        // Returns something only on API 26 and above: the IMEI for GSM phones and the MEID for
        // CDMA. Other phone types, older APIs and a SecurityException give null.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // GSM
                        return tm.getImei();
                    }
                } else if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // CDMA
                        return tm.getMeid();
                    }
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String getSystemProperty(String name) {
        String value = null;
        try {
            // SystemProperties is reached by reflection and its static get is invoked. An empty
            // result becomes null, and any reflection failure also leaves null.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            value = (String) clazz.getMethod("get", String.class)
                    .invoke(clazz, name);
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

    private static String getWlanMacFromSysFile() {
        String macAddress = null;
        BufferedReader bufferedReader = null;
        try {
            // Returns the first line of the wlan0 address file, or null on IOException.
            bufferedReader = new BufferedReader(new FileReader("/sys/class/net/wlan0/address"));
            macAddress = bufferedReader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return macAddress;
    }

}
