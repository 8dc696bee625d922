/*
 * Holds the app manifest that Gson builds from JSON in one parse call: a default environment, a
 * manifest version, the launcher route and a list of page entries. Gson fills the private fields
 * by their SerializedName keys, so a Java field can be renamed but its JSON key cannot change
 * without breaking existing manifests. Each page entry carries its route, its parent route, file
 * name, path, page code, version and two flags. Keys missing from the JSON leave fields at Java
 * defaults: null for objects, 0 for ints and false for booleans.
 */
package com.milelio.manifest;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 应用配置信息
 */
public class AppManifest {

  /**
   * One element of the "pages" array; its setters let callers build or adjust entries after
   * parsing, unlike the top-level manifest, which is read-only.
   */
  public static class Page {
    /**
     * 页面路由
     */
    @SerializedName("router")
    private String router;
    /**
     * 页面名
     */
    @SerializedName("name")
    private String name;
    /**
     * 页面版本号
     */
    @SerializedName("version")
    private int version;
    /**
     * 页面关联的文件名
     */
    @SerializedName("fileName")
    private String fileName;
    /**
     * 是否是子页面
     */
    @SerializedName("isChild")
    private boolean isChild;
    /**
     * 是否需要开启状态保持
     */
    @SerializedName("keepAlive")
    private boolean keepAlive;

    public boolean isKeepAlive() {
      return keepAlive;
    }

    public void setKeepAlive(boolean keepAlive) {
      this.keepAlive = keepAlive;
    }

    /**
     * 父页面路由
     */
    @SerializedName("parentRouter")
    private String parentRouter;
    /**
     * 页面文件的层级路径
     */
    @SerializedName("path")
    private String path;
    /**
     * 页面编码
     */
    @SerializedName("pageCode")
    private String pageCode;

    public void setRouter(String router) {
      this.router = router;
    }

    public String getPath() {
      return path;
    }

    public void setPath(String path) {
      this.path = path;
    }

    public String getRouter() {
      return router;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public int getVersion() {
      return version;
    }

    public void setVersion(int version) {
      this.version = version;
    }

    public String getFileName() {
      return fileName;
    }

    public void setFileName(String fileName) {
      this.fileName = fileName;
    }

    public String getParentRouter() {
      return parentRouter;
    }

    public void setParentRouter(String parentRouter) {
      this.parentRouter = parentRouter;
    }

    public boolean isChild() {
      return isChild;
    }

    public void setChild(boolean child) {
      isChild = child;
    }

    public String getPageCode() {
      return pageCode;
    }

    public void setPageCode(String pageCode) {
      this.pageCode = pageCode;
    }
  }

  /**
   * 默认的环境
   */
  @SerializedName("defaultEnv")
  private String defaultEnv;
  /**
   * manifest版本
   */
  @SerializedName("manifestVersion")
  private int manifestVersion;
  /**
   * 启动页路由
   */
  @SerializedName("launcherRouter")
  private String launcherRouter;
  /**
   * 页面列表
   */
  @SerializedName("pages")
  private List<Page> pages;

  /**
   * A fresh Gson is built per call; Gson returns null for null or empty content and throws
   * JsonSyntaxException on malformed JSON, so callers must expect either case.
   */
  public static AppManifest parse(String content) {
    Gson gson = new Gson();
    return gson.fromJson(content, AppManifest.class);
  }

  public String getDefaultEnv() {
    return defaultEnv;
  }

  public int getManifestVersion() {
    return manifestVersion;
  }

  public String getLauncherRouter() {
    return launcherRouter;
  }

  /**
   * Returns the parsed list itself, which is null when the JSON has no "pages" key.
   */
  public List<Page> getPages() {
    return pages;
  }

}
