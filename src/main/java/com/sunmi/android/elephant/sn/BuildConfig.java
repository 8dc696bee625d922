package com.sunmi.android.elephant.sn;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.sunmi.android.elephant.sn";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.0.1";
  public static final String TIME = "2024/8/21 下午8:38:54";
  public static final String COMMITID = "159e46f";
}
