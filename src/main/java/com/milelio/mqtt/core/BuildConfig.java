package com.milelio.mqtt.core;

/**
 * 构建配置常量，用于依赖库获取和使用
 */
public final class BuildConfig {

    public static final String BUILD_TYPE = "release";

    public static final boolean DEBUG = false;

    /**
     * 构建日期
     */
    public static final String TIME = "2024/11/22 下午3:54:25";

    /** 版本名*/
    public static final String VERSION_NAME = "0.2.1";

    /** commit id*/
    public static final String COMMITID = "ab52a35";

    /** 库包名*/
    public static final String LIBRARY_PACKAGE_NAME = "com.milelio.mqtt.core";

}
