package com.sunmi.max;

public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final String COMMITID = "bb7b1d9";
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.sunmi.max";
    public static final String TIME = "2024/11/15 下午4:00:56";
    public static final String VERSION_NAME = "1.5.2";
}
