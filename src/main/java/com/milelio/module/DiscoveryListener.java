/*
 * Callback contract for Bluetooth discovery: it receives the accumulated device set on each
 * change, or an integer error code.
 */
package com.milelio.module;

import com.milelio.module.bluetooth.MaxBluetoothDevice;

import java.util.Collection;

public interface DiscoveryListener {

  /**
   * 发现设备
   */
  void onDevicesFound(Collection<MaxBluetoothDevice> devices);

  /**
   * 出现异常
   *
   * @param errorCode 错误码
   */
  void onDiscoveryError(int errorCode);

}
