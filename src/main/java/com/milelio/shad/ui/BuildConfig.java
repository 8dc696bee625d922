package com.milelio.shad.ui;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  // This is driven by the BUILD_TYPE variable during generation.
  public static final String BUILD_TYPE = "release";

  public static final String TIME= "2024/12/25 下午3:51:50";



  public static final String COMMITID= "e83f52e";

  public static final String LIBRARY_PACKAGE_NAME = "com.milelio.shad.ui";

  public static final String VERSION_NAME = "1.0.5";
}
