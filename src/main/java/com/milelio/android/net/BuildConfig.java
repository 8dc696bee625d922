package com.milelio.android.net;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.milelio.android.net";
    public static final String TIME = "2025/1/7 下午4:12:12";
    public static final String COMMITID = "f35ceef";
    public static final String VERSION_NAME = "0.6.0";
    public static final String BUILD_TYPE = "release";
}
