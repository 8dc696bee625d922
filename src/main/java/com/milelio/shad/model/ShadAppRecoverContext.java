/*
 * Holds what is needed to restore one loaded app: its name, config, byte code list, migration
 * info, QuickJS version name, load parameters and probe URI. It persists that as JSON in private
 * shared preferences. saveRecoverContext serializes the object with Jackson under a key built from
 * the app's full name, and getRecoverContext reads the same key back, so several apps each keep
 * their own entry in one preferences file. Jackson uses the public getter/setter pairs and the
 * no-argument constructor on both sides, so a field without an accessor pair would not round-trip.
 */
package com.milelio.shad.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.milelio.common.log.MaxUILogger;
import com.milelio.shad.core.mapp.ModelApplicationConfig;

import java.util.List;

public class ShadAppRecoverContext {
  /**
   * Preferences file shared by all per-app entries, opened with mode 0, which is
   * Context.MODE_PRIVATE.
   */
  private static final String SHAD_APP_PREF = "shadAppPref";

  public ShadAppRecoverContext() {
  }

  /**
   * Leaves quickJsVersionName, applicationLoadContext and probeUri null; callers set them
   * afterwards through their setters.
   */
  public ShadAppRecoverContext(String fullName, ModelApplicationConfig config,
      List<byte[]> byteCodes, MigrateInfo migrateInfo) {
    this.fullName = fullName;
    this.config = config;
    this.byteCodes = byteCodes;
    this.migrateInfo = migrateInfo;
  }

  private String fullName;
  private ModelApplicationConfig config;
  private List<byte[]> byteCodes;
  // 迁移信息
  private MigrateInfo migrateInfo;
  //quickjs版本名称
  private String quickJsVersionName;
  //记录app的成功加载的参数
  private ApplicationLoadContext applicationLoadContext;
  //带有后缀的探测uri
  private String probeUri;
  /**
   * Prefix for each app's key: an app named demo is stored under recoverApp_demo, and a null name
   * gives recoverApp_null.
   */
  private static final String KEY_RECOVER_APP_FLEX = "recoverApp_";

  public String getFullName() {
    return fullName;
  }

  public void setFullName(String fullName) {
    this.fullName = fullName;
  }

  public ModelApplicationConfig getConfig() {
    return config;
  }

  public void setConfig(ModelApplicationConfig config) {
    this.config = config;
  }

  public List<byte[]> getByteCodes() {
    return byteCodes;
  }

  public void setByteCodes(List<byte[]> byteCodes) {
    this.byteCodes = byteCodes;
  }

  public MigrateInfo getMigrateInfo() {
    return migrateInfo;
  }

  public void setMigrateInfo(MigrateInfo migrateInfo) {
    this.migrateInfo = migrateInfo;
  }

  /**
   * The fastjson string only feeds the log; the stored value is Jackson's output. apply() writes
   * to disk in the background but updates the in-memory preferences at once, so an immediate read
   * sees the new value. If serialization throws, the trace is printed and nothing is stored, so
   * any earlier entry for that name stays.
   */
  public static void saveRecoverContext(Context context, ShadAppRecoverContext shadRecoverContext) {
    MaxUILogger.d(ShadRecoverContext.class.getName(),
        "shad::save recovery app context." + JSON.toJSONString(shadRecoverContext));
    SharedPreferences preferences = context.getSharedPreferences(SHAD_APP_PREF, 0);
    SharedPreferences.Editor edit = preferences.edit();
    try {
      ObjectMapper objectMapper = new ObjectMapper();
      // This feature only affects reading, so it has no effect on writeValueAsString here.
      objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
      String shadRecoverContextString = objectMapper.writeValueAsString(shadRecoverContext);
      edit.putString(KEY_RECOVER_APP_FLEX + shadRecoverContext.getFullName(),
          shadRecoverContextString);
      edit.apply();
      MaxUILogger.d(ShadRecoverContext.class.getName(), "shad::recovery app context saved.");
    } catch (JsonProcessingException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns null both when no entry exists for the name and when the stored JSON cannot be parsed,
   * so callers cannot tell the two cases apart.
   */
  public static ShadAppRecoverContext getRecoverContext(Context context, String fullName) {
    MaxUILogger.d(ShadRecoverContext.class.getName(), "shad::read recovery app context.");
    SharedPreferences preferences = context.getSharedPreferences(SHAD_APP_PREF, 0);
    String shadRecoverContextString = preferences.getString(KEY_RECOVER_APP_FLEX + fullName, null);
    if (shadRecoverContextString != null) {
      try {
        MaxUILogger.d(ShadRecoverContext.class.getName(),
            "shad::read recovery app context." + shadRecoverContextString);

        ObjectMapper objectMapper = new ObjectMapper();
        // Properties in the stored JSON without a matching setter are skipped instead of failing
        // the read.
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        ShadAppRecoverContext shadRecoverContext = objectMapper.readValue(shadRecoverContextString,
            ShadAppRecoverContext.class);
        return shadRecoverContext;
      } catch (JsonProcessingException e) {
        e.printStackTrace();
        return null;
      }
    }
    return null;

  }

  public String getQuickJsVersionName() {
    return quickJsVersionName;
  }

  public void setQuickJsVersionName(String quickJsVersionName) {
    this.quickJsVersionName = quickJsVersionName;
  }

  public ApplicationLoadContext getApplicationLoadContext() {
    return applicationLoadContext;
  }

  public void setApplicationLoadContext(ApplicationLoadContext applicationLoadContext) {
    this.applicationLoadContext = applicationLoadContext;
  }

  public String getProbeUri() {
    return probeUri;
  }

  public void setProbeUri(String probeUri) {
    this.probeUri = probeUri;
  }
}
