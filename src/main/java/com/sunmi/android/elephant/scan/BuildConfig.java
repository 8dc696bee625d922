package com.sunmi.android.elephant.scan;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.sunmi.android.elephant.scan";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.0.0-beta.1";
  public static final String COMMITID = "db38025";
  public static final String TIME = "2024/7/24 上午11:49:21";
}
