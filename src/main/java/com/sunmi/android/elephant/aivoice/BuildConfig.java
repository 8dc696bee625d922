package com.sunmi.android.elephant.aivoice;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.sunmi.android.elephant.aivoice";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.2.6";
  public static final String COMMITID = "68ed0a8"; //获取最后提交的hash值
  public static final String TIME = "2024/12/26 下午4:14:43"; //时间
}
