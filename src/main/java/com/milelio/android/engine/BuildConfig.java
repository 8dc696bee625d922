package com.milelio.android.engine;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.milelio.android.engine";
    public static final String TIME = "2025/1/4 下午7:37:17";
    public static final String COMMITID = "b224c41";
    public static final String VERSION_NAME = "1.0.10-alpha-28";
    public static final String BUILD_TYPE = "release";
}
