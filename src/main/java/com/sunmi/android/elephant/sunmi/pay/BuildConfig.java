package com.sunmi.android.elephant.sunmi.pay;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.sunmi.android.elephant.sunmi.pay";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.3.4-alpha-5";
  public static final String COMMITID = "fc45a46";
  public static final String TIME = "2024/4/23 上午10:53:56";
}
