/*
 * Plain Lombok data holder for the migrate config; getAppCode derives the app key from two of its
 * fields.
 */
package com.milelio.shad.model;

import java.util.List;

import lombok.Data;

/**
 * The package's migrate config (WEB-INF/migrateConfig.json): the models to sync and the functions
 * allowed offline.
 */
@Data
public class MigrateInfo {
    private String tenantCode;
    private String storeName;
    private List<MigrateModelInfo> entities;
    private List<MigrateServiceInfo> bizServices;

    /**
     * Joins with an underscore: tenantCode "t1" and storeName "s1" give "t1_s1". A null part
     * appears as "null".
     */
    public String getAppCode() {
        return tenantCode + "_" + storeName;
    }

    /**
     * A function that may run offline.
     */
    @Data
    public static class MigrateServiceInfo {
        private String name;
    }
}
