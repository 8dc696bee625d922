package com.sunmi.android.elephant.image;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.sunmi.android.elephant.image";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.3.4-alpha-5";
    public static final String TIME = "2024/4/22 下午7:49:20";
    public static final String COMMITID = "e20bec7";
}
