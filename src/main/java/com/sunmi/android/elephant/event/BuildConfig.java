package com.sunmi.android.elephant.event;

/**
* Automatically generated file. DO NOT MODIFY
*/
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String LIBRARY_PACKAGE_NAME = "com.sunmi.android.elephant.event";
  public static final String BUILD_TYPE = "release";
  public static final String TIME = "2024/10/11 上午11:08:04";
  public static final String VERSION_NAME= "2.0.0-beta.2";
  public static final String COMMITID= "c62837f";
}
