package com.sunmi.android.elephant.reflect;

public final class BuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "com.sunmi.android.elephant.reflect";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "2.0.2";
    public static final String COMMITID = "5d60131";
    public static final String TIME = "2024/10/17 下午2:27:20";
}
