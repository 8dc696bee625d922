package com.sunmi.android.elephant.storage;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.sunmi.android.elephant.storage";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "0.2.2";
  public static final String COMMITID = "8194539";
  public static final String TIME = "2024/10/15 上午10:26:18";
}
