package com.sunmi.max.mqtt.model;

/**
 * -----------------------------------------------
 * <p>
 * desc: Packaging receiving service request parameters
 */
public class BaseRequest<R,C> {
  /**
   * request parameter
   */
  public R request;
  /**
   * request context
   */
  public C context;

  /**
   * Both fields are public and may be null; the constructor stores the given references without
   * checking them.
   */
  public BaseRequest(R request, C context) {
    this.request = request;
    this.context = context;
  }

  /**
   * set request context
   *
   * @param context request context
   */
  public void setContext(C context){
    this.context = context;
  }

  public void setRequest(R request) {
    this.request = request;
  }
}
