/*
 * Holds the settings an MQTT client is created with, and builds them from a fetched MqttInfoResp.
 * createBaseConfig copies the username, password, client id and endpoint, then reduces the two
 * subscription groups to one qos value.
 */
package com.sunmi.max.mqtt.model;

/**
 * create Mqtt Client with ClientConfig
 */
public class ClientConfig {

  /**
   * login name
   */
  private String username;
  /**
   * login password
   */
  private String password;
  /**
   * client id
   */
  private String clientId;
  /**
   * Endpoint address
   */
  private String endpoint;
  /**
   * system message transfer QOS
   */
  private int qos;

  /**
   *create Mqtt ClientConfig by remote data
   *
   * @param serviceResp target remote data
   * @return ClientConfig
   */
  public static ClientConfig createBaseConfig(MqttInfoResp serviceResp) {
    // A null response gives a null config, so callers must check the result before use.
    if (serviceResp == null) {
      return null;
    }
    ClientConfig config = new ClientConfig();
    config.username = serviceResp.getUsername();
    config.password = serviceResp.getPassword();
    config.clientId = serviceResp.getClientid();
    config.endpoint = serviceResp.getEndpoint();
    // qos comes from sysSub first, then from bizSub, which itself falls back to the deprecated pub
    // field; with none present it is 1. A group that is present but whose JSON lacked qos yields
    // Gson's int default of 0, not 1.
    if(serviceResp.getSysSub() != null){
      config.qos = serviceResp.getSysSub().getQos();
    }else if(serviceResp.getBizSub() != null){
      config.qos = serviceResp.getBizSub().getQos();
    }else{
      //default qos
      config.qos = 1;
    }

    return config;
  }

  public String getClientId() {
    return clientId;
  }

  public String getEndpoint() {
    return endpoint;
  }

  public String getPassword() {
    return password;
  }

  public int getQos() {
    return qos;
  }

  public String getUsername() {
    return username;
  }

  public void setClientId(String clientId) {
    this.clientId = clientId;
  }

  public void setEndpoint(String endpoint) {
    this.endpoint = endpoint;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setQos(int qos) {
    this.qos = qos;
  }

  public void setUsername(String username) {
    this.username = username;
  }
}
