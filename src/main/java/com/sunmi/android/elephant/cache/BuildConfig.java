package com.sunmi.android.elephant.cache;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.0.1";
  public static final String LIBRARY_PACKAGE_NAME = "com.sunmi.android.elephant.cache";
  public static final String COMMITID = "b3b3b93";
  public static final String TIME = "2024/10/11 下午5:34:07";
}
