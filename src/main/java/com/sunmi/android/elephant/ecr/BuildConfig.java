package com.sunmi.android.elephant.ecr;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.sunmi.android.elephant.ecr";
  public static final String BUILD_TYPE = "release";
  // Field from adapter definition
  public static final String VERSION_NAME = "1.3.4-alpha-5";
  // Field from plugin definition
  public static final String COMMITID = "fc1fcf5";
  // Field from plugin definition
  public static final String TIME = "2024/4/23 上午10:53:55";
}
