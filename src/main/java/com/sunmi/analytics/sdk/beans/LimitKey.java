/*
 * Defines string constants naming device identifier kinds, such as IMEI, MAC and OAID, plus the
 * carrier.
 */
package com.sunmi.analytics.sdk.beans;

public class LimitKey {
    public static String IMEI = "IMEI";
    public static String MEID = "MEID";
    public static String MAC = "MAC";
    public static String OAID = "OAID";
    public static String ANDROID_ID = "ANDROID_ID";
    public static String CARRIER = "CARRIER";
}
