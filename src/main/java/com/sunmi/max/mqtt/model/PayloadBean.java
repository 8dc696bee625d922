/*
 * Read-only holder of an action string and an untyped payload object; it has no setters or
 * constructor.
 */
package com.sunmi.max.mqtt.model;

/**
 * One platform message: the action names the listeners, the payload is handed to them as parsed.
 */
public class PayloadBean {
  private String action;
  private Object payload;

  public String getAction() {
    return action;
  }

  public Object getPayload() {
    return payload;
  }
}
