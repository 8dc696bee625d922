/*
 * Immutable pair of a success flag and a message, fixed in the constructor and only read
 * afterwards.
 */
package com.sunmi.max.mqtt.model;

/**
 * Connect and subscribe outcome handed to a topic's observers (and as JSON to a page's event callback).
 */
public class ResultBean {
  private final boolean success;
  private final String msg;

  public ResultBean(boolean success, String msg) {
    this.success = success;
    this.msg = msg;
  }

  public boolean isSuccess() {
    return success;
  }

  public String getMsg() {
    return msg;
  }
}
