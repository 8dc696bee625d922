/*
 * Maps each application environment code to the database and cloud targets it runs against.
 * Lookups by code go through a static map that is filled from every constant when the class
 * initializes.
 */
package com.milelio.shad.common.constant;

import java.util.HashMap;
import java.util.Map;

public enum AppEnvEnum {

    /**
     * 沙盒环境
     */
    DEV("dev", "sandbox", "sandbox", "development to sandbox"),
    TEST("test", "sandbox", "sandbox", "test to sandbox "),
    UAT("uat", "sandbox", "sandbox", "uat to sandbox"),

    /**
     * 生产环境
     */
    PRE("pre", "production", "pre", "pre to production"),
    ONL("prod", "production", "production", "onl to production");

    private static final Map<String, AppEnvEnum> map = new HashMap<String, AppEnvEnum>();

    static {
        for (AppEnvEnum type : AppEnvEnum.values()) {
            map.put(type.getApp(), type);
        }
    }

    private String app;
    private String db;
    private String cloud;
    private String desc;

    AppEnvEnum() {
    }

    AppEnvEnum(String app, String db, String cloud, String desc) {
        this.app = app;
        this.db = db;
        this.cloud = cloud;
        this.desc = desc;
    }

    /**
     * Only the app codes dev, test, uat, pre and prod resolve, so ONL is found by "prod", not
     * "onl". Any other code, or null, returns null.
     */
    public static AppEnvEnum of(String appEnv) {
        return map.get(appEnv);
    }

    public String getApp() {
        return app;
    }

    public String getDb() {
        return db;
    }

    public String getCloud() {
        return cloud;
    }
}
