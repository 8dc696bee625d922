/*
 * Copies a platform BluetoothDevice's name, address, alias, bond state and type when it is built,
 * while rssi is set afterwards. Equality and hash use only the address, so the same device seen
 * twice counts as one entry in a set or map even when rssi or name differ. getName substitutes the
 * address when no name is known.
 */
package com.milelio.module.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.os.Build;

import com.blankj.utilcode.util.StringUtils;

import java.util.Objects;

/**
 * The lint suppression covers the device getters called in the constructor, which need Bluetooth
 * permission that callers must already hold.
 */
@SuppressLint("MissingPermission")
public class MaxBluetoothDevice {
    private final String name;
    private final String address;
    private final int type;
    private final String alias;
    private final int bondStatus;
    /**
     * Not set by the constructor: it stays 0 until setRssi is called, and it plays no part in
     * equality.
     */
    private int rssi;

    public MaxBluetoothDevice(BluetoothDevice device) {
        this.name = device.getName();
        this.address = device.getAddress();
        // getAlias exists only from API 30 (R), so on older systems alias is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            this.alias = device.getAlias();
        } else {
            this.alias = null;
        }
        this.bondStatus = device.getBondState();
        this.type = device.getType();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        MaxBluetoothDevice that = (MaxBluetoothDevice) obj;

        return Objects.equals(this.address, that.address);
    }

    public String getAddress() {
        return address;
    }

    public String getAlias() {
        return alias;
    }

    public int getBondStatus() {
        return bondStatus;
    }

    public String getName() {
        // An empty or null name falls back to the address, so a nameless device is shown by its
        // address.
        return StringUtils.isEmpty(name) ? address : name;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public int hashCode() {
        return Objects.hash(address);
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    @Override
    public String toString() {
        // Prints the stored name, which may be null, rather than the fallback from getName.
        return "MaxBTDevice{" + "name='" + name + '\'' + ", address='" + address + '\'' + ", bondStatus=" + bondStatus + ", type=" + type + ", rssi=" + rssi + '}';
    }
}
