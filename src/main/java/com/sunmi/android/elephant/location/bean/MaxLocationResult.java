/*
 * Holds the outcome of one location lookup: a success with latitude and longitude copied from a
 * system Location or an IP-lookup ApiLocation, or a failure with a code and message. Fields not
 * set by the chosen constructor keep Java defaults, so a failure reports 0.0 coordinates and a
 * success reports code 0 and a null message.
 */
package com.sunmi.android.elephant.location.bean;

import android.location.Location;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.GsonUtils;

public class MaxLocationResult {
    private boolean isSuccess;
    private double latitude;
    private double longitude;
    private int errorCode;
    private String errorMessage;

    /**
     * Private so failures are built only through getErrorResult.
     */
    private MaxLocationResult() {

    }

    public static MaxLocationResult getErrorResult(int errorCode, String errorMessage) {
        MaxLocationResult locationResult = new MaxLocationResult();
        locationResult.isSuccess = false;
        locationResult.errorCode = errorCode;
        locationResult.errorMessage = errorMessage;
        return locationResult;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    @NonNull
    @Override
    public String toString() {
        // Serializes the fields with Gson, so the text shows the same values the getters return.
        return GsonUtils.toJson(this);
    }

    /**
     * Expects a non-null location; a null one throws NullPointerException at getLatitude.
     */
    public MaxLocationResult(Location location) {
        this.isSuccess = true;
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
    }

    public MaxLocationResult(ApiLocation location) {
        this.isSuccess = true;
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
    }
}
