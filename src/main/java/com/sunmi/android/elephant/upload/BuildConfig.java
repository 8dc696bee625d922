package com.sunmi.android.elephant.upload;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String LIBRARY_PACKAGE_NAME = "com.sunmi.android.elephant.upload";
  public static final String BUILD_TYPE = "release";
  public static final String TIME = "2024/12/9 上午10:25:12";
  public static final String VERSION_NAME = "2.2.4";
  public static final String COMMITID = "f68b56a";
}
