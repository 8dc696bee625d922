package com.sunmi.android.elephant.convert;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.sunmi.android.elephant.convert";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.0.0-beta.5";
  public static final String COMMITID = "a3717b9";
  public static final String TIME = "2024/10/12 下午5:08:52";
}
