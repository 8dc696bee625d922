package com.milelio.shad.engine.common;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.milelio.shad.engine.common";
  public static final String BUILD_TYPE = "release";
  // Field from default config.
  public static final String COMMITID = "efd262d";
  // Field from default config.
  public static final String TIME = "2025/1/6 上午10:51:03";
  // Field from default config.
  public static final String VERSION_NAME = "1.0.0.2025010601";
}
