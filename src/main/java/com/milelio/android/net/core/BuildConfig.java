package com.milelio.android.net.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.milelio.android.net.core";
  public static final String BUILD_TYPE = "release";
  public static final String COMMITID = "97ba45a";
  public static final String TIME = "2024/12/9 上午10:21:53";
  public static final String VERSION_NAME = "0.2.3";
}
