package com.milelio.shad.engine.seadragon;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.milelio.shad.engine.seadragon";
  public static final String BUILD_TYPE = "release";
  public static final String COMMITID = "efd262d";
  public static final String TIME = "2025/1/6 上午10:51:05";
  public static final String VERSION_NAME="1.0.0.2025010601";
}
