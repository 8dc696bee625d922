/*
 * Holds the build-time extras that Gson reads from the packaged extras.json: user, environment,
 * build and project identifiers, design widths, i18n language lists, a free-form string map and
 * the raw project configuration string. parse reads the asset, stores the result in the static
 * extrasInstance and returns it. Until parse has run, getInstance returns null, and
 * AppManifestManager.init depends on that instance for its project string. Fields are bound by
 * SerializedName keys, and some are package-private or public as well as having accessors, so they
 * can be read or changed without the getters.
 */
package com.milelio.manifest;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.milelio.core.assets.MaxAssetsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 额外附加信息
 */
public class Extras {

  /**
   * 用户ID
   */
  @SerializedName("userId")
  String userId;

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getPageAnimation() {
    return pageAnimation;
  }

  public void setPageAnimation(String pageAnimation) {
    this.pageAnimation = pageAnimation;
  }

  /**
   * 页面动画
   */
  @SerializedName("pageAnimation")
  String pageAnimation;

  /**
   * Has no setter, so it comes only from JSON and is false when the key is absent.
   */
  @SerializedName("followSystemLanguage")
  private boolean followSystemLanguage;

  /**
   * Public and also exposed through a getter and setter, so writes through either path change the
   * same value.
   */
  @SerializedName("i18nLanguage")
  public String i18nLanguage;

  @SerializedName("i18nSupportLanguage")
  public List<String> i18nSupportLanguage;

  public boolean isFollowSystemLanguage() {
    return followSystemLanguage;
  }

  public String getI18nLanguage() {
    return i18nLanguage;
  }

  public void setI18nLanguage(String i18nLanguage) {
    this.i18nLanguage = i18nLanguage;
  }

  public List<String> getI18nSupportLanguage() {
    return i18nSupportLanguage;
  }

  public void setI18nSupportLanguage(List<String> i18nSupportLanguage) {
    this.i18nSupportLanguage = i18nSupportLanguage;
  }

  /**
   * 环境
   */
  @SerializedName("env")
  private String env;
  /**
   * 打包Id
   */
  @SerializedName("buildId")
  private String buildId;
  /**
   * 自定义额外配置Map
   */
  @SerializedName("extras")
  private HashMap<String, String> extras;
  /**
   * 设计平台宽度
   */
  @SerializedName("baseWidth")
  private int baseWidth;
  /**
   * 子页面设计时的基础宽度
   */
  @SerializedName("subBaseWidth")
  private int subBaseWidth;

  /**
   * Read from JSON; written only through setMaxAppId, which has no matching read from the same
   * field except getMaxAppId.
   */
  @SerializedName("maxAppId")
  private String maxAppId;

  @SerializedName("projectCode")
  private String projectCode;

  @SerializedName("tenantCode")
  private String tenantCode;

  /**
   * 工程配置
   */
  @SerializedName("project")
  String project;

  /**
   * 未完成的国际化语言
   */
  @SerializedName("i18nUndoneLanguage")
  private List<String> i18nUndoneLanguage = new ArrayList<>();

  /**
   * Package-private with a getter only, so outside the package it can be changed only through
   * parsing.
   */
  @SerializedName("platformHost")
  String platformHost;

  public void setMaxAppId(String maxAppId) {
    this.maxAppId = maxAppId;
  }

  public String getProjectCode() {
    return projectCode;
  }

  public void setProjectCode(String projectCode) {
    this.projectCode = projectCode;
  }

  public String getTenantCode() {
    return tenantCode;
  }

  public void setTenantCode(String tenantCode) {
    this.tenantCode = tenantCode;
  }

  public String getProject() {
    return project;
  }

  public String getBuildId() {
    return buildId;
  }

  public void setBuildId(String buildId) {
    this.buildId = buildId;
  }


  public String getEnv() {
    return env;
  }

  public void setEnv(String env) {
    this.env = env;
  }

  public int getSubBaseWidth() {
    return subBaseWidth;
  }

  public void setSubBaseWidth(int subBaseWidth) {
    this.subBaseWidth = subBaseWidth;
  }

  public HashMap<String, String> getExtras() {
    return extras;
  }

  public void setExtras(HashMap<String, String> extras) {
    this.extras = extras;
  }

  /**
   * Has no setter; the value comes only from JSON and is 0 when the key is absent.
   */
  public int getBaseWidth() {
    return baseWidth;
  }

  /**
   * Package-private static instance; it is replaced on every parse call, and classes in the same
   * package may also assign it directly.
   */
  static Extras extrasInstance;

  public static Extras getInstance() {
    return extrasInstance;
  }

  /**
   * Each call rereads the asset and replaces the shared instance. Gson builds the object through
   * the implicit no-arg constructor, so field initializers run and an absent "i18nUndoneLanguage"
   * key keeps the empty list. Null or empty content makes Gson return null, which leaves
   * getInstance() null.
   */
  public static Extras parse() {
    Gson gson = new Gson();
    String content = MaxAssetsManager.getString("dist/manifest/extras.json");
    extrasInstance = gson.fromJson(content, Extras.class);
    return extrasInstance;
  }

  public List<String> getI18nUndoneLanguage() {
    return i18nUndoneLanguage;
  }

  public void setI18nUndoneLanguage(List<String> i18nUndoneLanguage) {
    this.i18nUndoneLanguage = i18nUndoneLanguage;
  }

  public String getMaxAppId() {
    return maxAppId;
  }

  public String getPlatformHost() {
    return platformHost;
  }

}
