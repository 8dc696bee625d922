package com.sunmi.android.elephant.wheel;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.sunmi.android.elephant.wheel";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.0.1";
  public static final String COMMITID = "432107b";
  public static final String TIME = "2024/3/15 上午11:21:42";
}
