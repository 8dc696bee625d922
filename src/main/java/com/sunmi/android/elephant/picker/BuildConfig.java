package com.sunmi.android.elephant.picker;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  /** Whether this is a debug build. */
  public static final boolean DEBUG = false;

  /** The value of build type. */
  public static final String BUILD_TYPE = "release";

  /** The name of the aar. */
  public static final String LIBRARY_PACKAGE_NAME = "com.sunmi.android.elephant.picker";

  /** The app version of this build. */
  public static final String VERSION_NAME = "1.0.1";
  public static final String COMMITID = "432107b";
  public static final String TIME = "2024/3/15 上午11:21:41";
}
