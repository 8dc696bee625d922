/*
 * Callback for a connection attempt: success, or fail with code and message.
 */
package com.sunmi.android.elephant.ecr;

public interface ECRServiceFunction {
  void success();

  void fail(int code, String msg);
}
