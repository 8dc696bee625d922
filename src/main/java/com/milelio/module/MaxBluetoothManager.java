/*
 * Runs one process-wide Bluetooth scan that merges classic discovery, BLE scan results and bonded
 * devices into a single deduplicated device set shared by all registered listeners. startDiscovery
 * registers the listener, requests permissions, turns the adapter on if needed and calls
 * beginDiscovery. When enabling completes asynchronously, the broadcast receiver resumes discovery
 * on STATE_ON. Classic ACTION_FOUND broadcasts and the BLE callback both feed onDeviceFound, which
 * adds each new device and hands every listener the whole set. When the last listener leaves
 * through stopDiscovery, scanning stops, the set is cleared, the receiver is unregistered and the
 * singleton is dropped, so the next getInstance builds and registers a fresh manager.
 */
package com.milelio.module;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;
import com.milelio.common.log.MaxUILogger;
import com.milelio.common.permission.MaxPermission;
import com.milelio.module.bluetooth.MaxBluetoothDevice;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class MaxBluetoothManager {

  /**
   * Public and reset to null by stopDiscovery once no listeners remain.
   */
  public static MaxBluetoothManager instance;
  public static final Object lock = new Object();

  /**
   * Copy-on-write sets let listener loops iterate while broadcasts or scan callbacks add entries.
   * Deduplication in devices relies on MaxBluetoothDevice equality.
   */
  public final Set<DiscoveryListener> listeners = new CopyOnWriteArraySet<>();
  public final Set<MaxBluetoothDevice> devices = new CopyOnWriteArraySet<>();
  public final String[] permissions;
  public BluetoothAdapter adapter = null;
  /**
   * Records that this manager started classic discovery. Nothing resets it when discovery
   * finishes, so beginDiscovery also checks adapter.isDiscovering().
   */
  public boolean discovering = false;
  public BluetoothLeScanner leScanner = null;
  public boolean scanning = false;
  public final ScanCallback leScanCallback =
      new ScanCallback() {
        @Override
        public void onScanFailed(int errorCode) {
          super.onScanFailed(errorCode);
          MaxUILogger.d("BluetoothManager", "BLE: Scan failed with error: " + errorCode);
        }

        // Batch results are dropped; only per-result callbacks feed the device set.
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
          BluetoothDevice device = result.getDevice();
          if (device != null) {
            onDeviceFound(device, result.getRssi());
          }
        }
      };

  /**
   * Checks without the lock first, then creates the instance under the lock, so at most one
   * manager exists between stops.
   */
  public static MaxBluetoothManager getInstance() {
    if (instance != null) {
      return instance;
    }
    synchronized (lock) {
      if (instance == null) {
        instance = new MaxBluetoothManager();
      }
      return instance;
    }
  }

  public MaxBluetoothManager() {
    // On Android 12 (API S) and later, scanning and connecting need their own runtime permissions;
    // older versions use the legacy BLUETOOTH permission plus location.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      permissions =
          new String[] {
              // new permission for discovery
              Manifest.permission.BLUETOOTH_SCAN,
              // new permission for connection to bluetooth device,
              Manifest.permission.BLUETOOTH_CONNECT,
              Manifest.permission.ACCESS_FINE_LOCATION
          };
    } else {
      permissions =
          new String[] {
              Manifest.permission.BLUETOOTH,
              Manifest.permission.ACCESS_COARSE_LOCATION,
              Manifest.permission.ACCESS_FINE_LOCATION
          };
    }

    // adapter stays null on hardware without Bluetooth. leScanner may be null while the adapter is
    // off, which is why beginDiscovery fetches it again.
    BluetoothManager manager =
        (BluetoothManager) Utils.getApp().getSystemService(Context.BLUETOOTH_SERVICE);
    if (manager != null) {
      adapter = manager.getAdapter();
      if (adapter != null) {
        leScanner = adapter.getBluetoothLeScanner();
      }
    }

    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
    intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
    intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
    intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
    intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
    // Registered once per instance and unregistered only when stopDiscovery removes the last
    // listener.
    Utils.getApp().registerReceiver(stateReceiver, intentFilter);
  }

  public void startDiscovery(DiscoveryListener listener) {
    if (adapter == null) {
      MaxUILogger.d("BluetoothManager", "The device has no bluetooth module");
      // This error goes only to the caller, because the listener has not yet been added.
      listener.onDiscoveryError(9000);
      return;
    }

    // The listener is added before permissions resolve, so a denial reports 9001 to every
    // registered listener, including earlier ones.
    listeners.add(listener);
    MaxPermission.requestPermission(
        permissions,
        (granted, deniedForever, denied) -> {
          if (!granted) {
            notifyDiscoveryError(9001);
            return;
          }

          // While an accepted enable() is still turning the adapter on, discovery starts when
          // STATE_ON arrives in the receiver.
          if (!adapter.isEnabled()) {
            try {
              // If enable() was accepted but the adapter is not on yet, the method returns and the
              // STATE_ON broadcast starts discovery. If enable() returns false, execution
              // continues into beginDiscovery anyway. An exception from enable() reports 9002
              // instead.
              if (adapter.enable() && !adapter.isEnabled()) {
                return;
              }
            } catch (Exception e) {
              notifyDiscoveryError(9002);
              e.printStackTrace();
              return;
            }
          }

          // A listener that joins while discovery is running gets the devices gathered so far at
          // once.
          if (adapter.isDiscovering() && !devices.isEmpty()) {
            listener.onDevicesFound(devices);
          }

          beginDiscovery();
        });
  }

  public final void beginDiscovery() {
    if (!hasPermissions()) {
      notifyDiscoveryError(9001);
      return;
    }

    // Skips only when the flag and the adapter agree; if the system has ended discovery, it is
    // started again.
    if (discovering && adapter.isDiscovering()) {
      return;
    }

    if (listeners.isEmpty()) {
      MaxUILogger.d("BluetoothManager", "listeners is empty");
      return;
    }

    // On a false result, listeners get 9003 and the BLE scan is not started.
    boolean discoveryStart = adapter.startDiscovery();
    MaxUILogger.d("BluetoothManager", "start discovery result = " + discoveryStart);
    if (!discoveryStart) {
      notifyDiscoveryError(9003);
      return;
    }
    discovering = true;

    if (leScanner == null) {
      leScanner = adapter.getBluetoothLeScanner();
    }
    if (leScanner != null && !scanning) {
      leScanner.startScan(leScanCallback);
      scanning = true;
    }

    // Bonded devices are added with no RSSI set. onDeviceFound(null, 0) skips adding anything and
    // only notifies, so listeners see the paired devices even when none of them is new.
    Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
    if (!pairedDevices.isEmpty()) {
      for (BluetoothDevice d : pairedDevices) {
        devices.add(new MaxBluetoothDevice(d));
      }
      onDeviceFound(null, 0);
    }
  }

  /**
   * Every listed permission must be granted; the first missing one returns false.
   */
  public final boolean hasPermissions() {
    for (String permission : permissions) {
      if (ContextCompat.checkSelfPermission(Utils.getApp(), permission)
          != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }

    return true;
  }

  public final BroadcastReceiver stateReceiver =
      new BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        @Override
        public void onReceive(Context context, Intent intent) {
          String action = intent.getAction();
          if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            int state =
                intent.getIntExtra(
                    BluetoothAdapter.EXTRA_STATE, -1);
            // Only STATE_ON acts, by resuming discovery; the other states are only logged.
            switch (state) {
              case BluetoothAdapter.STATE_TURNING_OFF:
                MaxUILogger.d(
                    "BluetoothManager", "ACTION_STATE_CHANGED : STATE_TURNING_OFF");
                break;
              case BluetoothAdapter.STATE_OFF:
                MaxUILogger.d("BluetoothManager", "ACTION_STATE_CHANGED : STATE_OFF");
                break;
              case BluetoothAdapter.STATE_TURNING_ON:
                MaxUILogger.d("BluetoothManager", "ACTION_STATE_CHANGED : STATE_TURNING_ON");
                break;
              case BluetoothAdapter.STATE_ON:
                MaxUILogger.d("BluetoothManager", "ACTION_STATE_CHANGED : STATE_ON");
                beginDiscovery();
                break;
              default:
                break;
            }
          } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
            MaxUILogger.d("BluetoothManager", "ACTION_DISCOVERY_STARTED");
          } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            MaxUILogger.d("BluetoothManager", "ACTION_DISCOVERY_FINISHED");
          } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Stays 0 when the intent has no extras, and Bundle.getShort also returns 0 when
            // EXTRA_RSSI is absent.
            short rssi = 0;
            if (intent.getExtras() != null) {
              rssi = intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI);
            }
            if (device != null) {
              onDeviceFound(device, rssi);
            }
          }
        }
      };

  @SuppressLint("MissingPermission")
  public final void onDeviceFound(BluetoothDevice device, int rssi) {
    if (device != null) {
      MaxBluetoothDevice bleDevice = new MaxBluetoothDevice(device);
      bleDevice.setRssi(rssi);
      if (devices.add(bleDevice)) {
        MaxUILogger.d(
            "BluetoothManager",
            "New device found : " + device.getAddress() + ", List size = " + devices.size());
      } else {
        return;
      }
    }

    for (DiscoveryListener l : listeners) {
      l.onDevicesFound(devices);
    }
  }

  public final void notifyDiscoveryError(int errorCode) {
    MaxUILogger.d("BluetoothManager", "onDiscoveryError : " + errorCode);
    for (DiscoveryListener l : listeners) {
      l.onDiscoveryError(errorCode);
    }
  }

  /**
   * Removing a listener while others remain leaves scanning running. Once the set is empty, scans
   * are cancelled only if permissions are still held, but the device set is always cleared, the
   * receiver unregistered and the singleton dropped.
   */
  public void stopDiscovery(DiscoveryListener listener) {
    synchronized (lock) {
      MaxUILogger.d("BluetoothManager", "cancel discovery == " + listener.hashCode());

      listeners.remove(listener);
      if (!listeners.isEmpty()) {
        return;
      }

      if (hasPermissions()) {
        if (adapter != null && adapter.isDiscovering()) {
          adapter.cancelDiscovery();
        }
        discovering = false;
        if (leScanner != null && scanning) {
          leScanner.stopScan(leScanCallback);
          scanning = false;
        }
      }

      synchronized (lock) {
        devices.clear();
        Utils.getApp().unregisterReceiver(stateReceiver);
        // A later getInstance() builds a new manager that registers its receiver again, and the
        // old instance should no longer be used.
        instance = null;
        MaxUILogger.d("BluetoothManager", "destroy");
      }
    }
  }

}
