package com.sunmi.android.elephant.io;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.sunmi.android.elephant.io";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "2.1.0";

    public final static String TIME = "2024/11/22 下午2:56:23";
    public final static String COMMITID = "e4f5667";
}
