package com.sunmi.max.mqtt;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.sunmi.max.mqtt";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.2.2";
  public static final String TIME = "2024/11/27 下午4:07:46";
  // Field from default config.
  public static final String COMMITID = "73edfcc";
}
