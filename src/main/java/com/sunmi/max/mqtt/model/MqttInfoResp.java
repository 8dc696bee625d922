/*
 * Gson model of the broker login data returned by the service: credentials, client id, endpoint
 * and two subscription groups. Each group (PubDTO) is a qos value plus a list of topic entries,
 * and each entry pairs a topic string with an int type.
 */
package com.sunmi.max.mqtt.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MqttInfoResp {
  @SerializedName("username")
  private String username;
  @SerializedName("password")
  private String password;
  @SerializedName("clientid")
  private String clientid;
  @SerializedName("endpoint")
  private String endpoint;
  @SerializedName("pub")
  @Deprecated
  private PubDTO pub;
  @SerializedName("bizSub")
  private PubDTO bizSub;
  @SerializedName("sysSub")
  private PubDTO sysSub;

  public PubDTO getBizSub() {
    // When bizSub is absent, this falls back to the deprecated pub field, so a payload keyed "pub"
    // still supplies business subscriptions. pub has no setter, so it can only be filled by
    // deserialisation.
    return bizSub == null ? pub : bizSub;
  }

  public String getClientid() {
    return clientid;
  }

  public String getEndpoint() {
    return endpoint;
  }

  public String getPassword() {
    return password;
  }

  public PubDTO getSysSub() {
    return sysSub;
  }

  public String getUsername() {
    return username;
  }

  public void setBizSub(PubDTO bizSub) {
    this.bizSub = bizSub;
  }

  public void setClientid(String clientid) {
    this.clientid = clientid;
  }

  public void setEndpoint(String endpoint) {
    this.endpoint = endpoint;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setSysSub(PubDTO sysSub) {
    this.sysSub = sysSub;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  @Override
  public String toString() {
    // Prints the bizSub field as stored, not the pub fallback that getBizSub returns, and omits
    // pub.
    return "MqttInfoResp{" +
        "username='" + username + '\'' +
        ", password='" + password + '\'' +
        ", clientid='" + clientid + '\'' +
        ", endpoint='" + endpoint + '\'' +
        ", bizSub=" + bizSub +
        ", sysSub=" + sysSub +
        '}';
  }

  /**
   * After Gson parsing, qos is 0 when the JSON omits it, and topics is null rather than an empty
   * list.
   */
  public static class PubDTO {
    @SerializedName("qos")
    private int qos;
    @SerializedName("topics")
    private List<TopicsDTO> topics;

    public int getQos() {
      return qos;
    }

    public List<TopicsDTO> getTopics() {
      return topics;
    }

    public void setQos(int qos) {
      this.qos = qos;
    }

    public void setTopics(List<TopicsDTO> topics) {
      this.topics = topics;
    }

  /**
   * Topic class
   */
  public static class TopicsDTO {

    @SerializedName("topic")
    private String topic;
    @SerializedName("type")
    private int type;

    public String getTopic() {
      return topic;
    }

    public int getType() {
      return type;
    }

    public void setTopic(String topic) {
      this.topic = topic;
    }

    public void setType(int type) {
      this.type = type;
    }
  }
}
}
