/*
 * Holds one global recovery snapshot and persists it as Jackson JSON in private shared preferences
 * under a single fixed key. The snapshot covers environment, app requests, user info, migration
 * config, network status and offline duration. Every save replaces the previous snapshot, and
 * getRecoverContext returns whatever was last stored, or null. Jackson writes and rebuilds the
 * object through the no-argument constructor and the getter/setter pairs.
 */
package com.milelio.shad.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.milelio.common.log.MaxUILogger;

import java.util.List;

public class ShadRecoverContext {

  private String env;
  private List<MigrateAppReq> apps;
  private UserInfo userInfo;
  private MigrateConfig config;
  private String networkStatus;
  /**
   * The five-argument constructor does not set this, so it stays 0 unless setOfflineDuration is
   * called; it is still saved and restored through its accessors.
   */
  private int offlineDuration;
  private static final String SHAD_PREF = "shadPref";
  /**
   * Because this key is fixed, only one snapshot is ever stored, and a second save overwrites the
   * first.
   */
  private static final String KEY_RECOVER_CONTEXT = "recoverContext";

  public ShadRecoverContext() {
  }

  public ShadRecoverContext(String env, List<MigrateAppReq> apps, UserInfo userInfo,
      MigrateConfig config, String networkStatus) {
    this.env = env;
    this.apps = apps;
    this.userInfo = userInfo;
    this.config = config;
    this.networkStatus = networkStatus;
  }

  public String getEnv() {
    return env;
  }

  public void setEnv(String env) {
    this.env = env;
  }

  public List<MigrateAppReq> getApps() {
    return apps;
  }

  public void setApps(List<MigrateAppReq> apps) {
    this.apps = apps;
  }

  public UserInfo getUserInfo() {
    return userInfo;
  }

  public void setUserInfo(UserInfo userInfo) {
    this.userInfo = userInfo;
  }

  public MigrateConfig getConfig() {
    return config;
  }

  public void setConfig(MigrateConfig config) {
    this.config = config;
  }

  public String getNetworkStatus() {
    return networkStatus;
  }

  public void setNetworkStatus(String networkStatus) {
    this.networkStatus = networkStatus;
  }

  /**
   * Logs with fastjson but stores Jackson output, and apply() commits in the background. A
   * JsonProcessingException is only printed, so a failed save leaves the previous snapshot in
   * place.
   */
  public static void saveRecoverContext(Context context, ShadRecoverContext shadRecoverContext) {
    MaxUILogger.d(ShadRecoverContext.class.getName(),
        "shad::save recovery context." + JSON.toJSONString(shadRecoverContext));
    SharedPreferences preferences = context.getSharedPreferences(SHAD_PREF, 0);
    SharedPreferences.Editor edit = preferences.edit();
    try {
      ObjectMapper objectMapper = new ObjectMapper();
      objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
      String shadRecoverContextString = objectMapper.writeValueAsString(shadRecoverContext);
      edit.putString(KEY_RECOVER_CONTEXT, shadRecoverContextString);
      edit.apply();
      MaxUILogger.d(ShadRecoverContext.class.getName(), "shad::recovery context saved.");
    } catch (JsonProcessingException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns null when nothing has been saved yet or the stored JSON fails to parse; unknown
   * properties in the JSON are ignored rather than causing that failure.
   */
  public static ShadRecoverContext getRecoverContext(Context context) {
    MaxUILogger.d(ShadRecoverContext.class.getName(), "shad::read recovery context.");
    SharedPreferences preferences = context.getSharedPreferences(SHAD_PREF, 0);
    String shadRecoverContextString = preferences.getString(KEY_RECOVER_CONTEXT, null);
    if (shadRecoverContextString != null) {
      try {
        MaxUILogger.d(ShadRecoverContext.class.getName(),
            "shad::read recovery context." + shadRecoverContextString);
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        ShadRecoverContext shadRecoverContext = objectMapper.readValue(shadRecoverContextString,
            ShadRecoverContext.class);
        return shadRecoverContext;
      } catch (JsonProcessingException e) {
        e.printStackTrace();
        return null;
      }
    }
    return null;
  }

  public int getOfflineDuration() {
    return offlineDuration;
  }

  public void setOfflineDuration(int offlineDuration) {
    this.offlineDuration = offlineDuration;
  }
}
