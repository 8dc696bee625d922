package com.milelio.core.file;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.milelio.core.file";
  public static final String BUILD_TYPE = "release";
  public static final String TIME = "2024/11/22 下午2:54:35";
  public static final String VERSION_NAME = "0.1.5";
  public static final String COMMITID = "e4f5667";
}
