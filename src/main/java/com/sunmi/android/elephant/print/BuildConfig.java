package com.sunmi.android.elephant.print;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  /** Whether this is a debug build. */
  public static final boolean DEBUG = false;

  /** The value of build type. */
  public static final String BUILD_TYPE = "release";

  /** The name of the aar. */
  public static final String LIBRARY_PACKAGE_NAME = "com.sunmi.android.elephant.print";

  /** The app version of this build. */
  public static final String VERSION_NAME = "2.0.0-beta.3";
  public static final String COMMITID = "0a587d1";
  public static final String TIME = "2024/11/22 上午11:39:26";
}
