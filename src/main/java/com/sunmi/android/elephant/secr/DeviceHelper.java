/*
 * Exposes one stateless lookup through the static Companion instance, which queries the
 * application's Bluetooth adapter afresh on every call.
 */
package com.sunmi.android.elephant.secr;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.blankj.utilcode.util.Utils;

import java.util.HashMap;
import java.util.Set;

/**
 * Bluetooth facts the ECR module hands to pages.
 */
public class DeviceHelper {

    /**
     * The only instance, since the Companion constructor is private.
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * Name to MAC address of every bonded device; empty when Bluetooth is off or absent.
         */
        @SuppressLint("MissingPermission")
        public HashMap<String, String> getBlueToothAddress() {
            HashMap<String, String> map = new HashMap<>();
            BluetoothManager manager = (BluetoothManager) Utils.getApp().getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
            if (adapter == null || !adapter.isEnabled()) {
                return map;
            }
            Set<BluetoothDevice> devices = adapter.getBondedDevices();
            if (devices != null) {
                for (BluetoothDevice device : devices) {
                    // Keyed by name, so of two bonded devices with the same name only the one
                    // visited last remains.
                    map.put(device.getName(), device.getAddress());
                }
            }
            return map;
        }
    }
}
