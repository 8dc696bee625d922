/*
 * Plain Lombok data holder: @Data generates its getters, setters, equals, hashCode and toString,
 * so the fields need no hand-written accessors.
 */
package com.sunmi.max.mudskipper.dto;

import java.util.Map;

import lombok.Data;

/**
 * One sync job: a model table of a store, the gateway it syncs with, and which cloud rows it pulls
 * (range in days, -1 all, 0 none; column filter).
 */
@Data
public class Job {
    private String storeName;
    private String tableName;
    private String modelDataEnv;
    private String gatewayHost;
    private int downwardDataRange;
    private int maxLimit;
    private Map<String, Object> columnFilter;
}
