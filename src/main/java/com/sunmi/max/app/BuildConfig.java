package com.sunmi.max.app;

public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final String COMMITID = "611123f8b";
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.sunmi.max.app";
    public static final String TIME = "2025/1/4 下午1:34:11";
    public static final String VERSION_NAME = "2.1.4-iot";
}
