/*
 * A read-only bean with getters only. Nothing here sets the fields, so any not filled read as null
 * and 0.0.
 */
package com.sunmi.android.elephant.location.bean;

/**
 * Position found for the device's public IP by the platform's IP lookup.
 */
public class ApiLocation {
    private String sourceIp;
    private double latitude;
    private double longitude;

    public String getSourceIp() {
        return sourceIp;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
