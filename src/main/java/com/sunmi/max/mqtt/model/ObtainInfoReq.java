/*
 * Carries the parameters sent to the login service: client type, environment, device fingerprint,
 * package name, app id, tenant and an extension map. The constructor fixes every field except
 * localIp, which starts null and changes only through setLocalIp; extInfo alone can also be
 * replaced later.
 */
package com.sunmi.max.mqtt.model;

import java.util.Map;

/**
 * ------------------------------------------------
 * <p>
 * desc: Request parameters of login service interface
 *
 */
public class ObtainInfoReq {
  /**
   * client type
   */
  private int clientType;
  /**
   * Environment in which the application is located
   */
  private String env;
  /**
   * device fingerprint
   */
  private String finger;
  /**
   * package name
   */
  private String packageName;
  /**
   * app id
   */
  private String appId;
  /**
   * Tenant
   */
  private String tenant;
  /**
   * extension parameter
   */
  private Map<String, Object> extInfo;
  private String localIp;

  public ObtainInfoReq(int clientType, String env, String finger, String packageName, String appId, String tenant,Map<String, Object> extInfo) {
    this.clientType = clientType;
    this.env = env;
    this.finger = finger;
    this.packageName = packageName;
    this.appId = appId;
    this.tenant = tenant;
    // The map is stored as given, not copied, so later changes by the caller show through
    // getExtInfo.
    this.extInfo = extInfo;
  }

  public String getAppId() {
    return appId;
  }

  public int getClientType() {
    return clientType;
  }

  public String getEnv() {
    return env;
  }

  public Map<String, Object> getExtInfo() {
    return extInfo;
  }

  public String getFinger() {
    return finger;
  }

  public String getLocalIp() {
    return localIp;
  }

  public String getPackageName() {
    return packageName;
  }

  public String getTenant() {
    return tenant;
  }

  public void setExtInfo(Map<String, Object> extInfo) {
    this.extInfo = extInfo;
  }

  public void setLocalIp(String localIp) {
    this.localIp = localIp;
  }
}
