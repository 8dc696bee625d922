/*
 * Migration parameters for one application: tenant and store codes, build code, sharding value,
 * service names, users, host and terminal data. Callers either fill it through setters or start
 * from the two-argument constructor, then may call initServices to copy service names out of a
 * MigrateInfo. getAppCode derives the combined code from the two identifying fields; everything
 * else is a plain field with accessors.
 */
package com.milelio.shad.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 迁移参数扩展
 */

public class MigrateApp {
    //租户code
    private String tenantCode;
    //应用code
    private String storeName;
    //应用laf版本号
    private String buildCode;
    //分库键
    private String shardingVal;
    //工贸云storeId
    private String ecoStoreId;
    //需要迁移的服务列表
    private List<String> migrateServices;
    //迁移的用户信息
    private List<UserInfo> users;
    //迁移时指定的host
    private String host;
    //终端id
    private String extremityFinger;
    //授权唯一标识
    private Integer extremityIdentifier;
    /**
     * Like extremityIdentifier these are boxed Integers that stay null until set, so code that
     * unboxes them must check for null first.
     */
    private Integer serveUTCOffset;
    private Integer workerId;

    public MigrateApp() {
    }

    /**
     * Sets only the two fields getAppCode needs; every other field stays null.
     */
    public MigrateApp(String tenantCode,String storeName) {
        this.tenantCode = tenantCode;
        this.storeName = storeName;
    }

    /**
     * Replaces migrateServices with the names of migrateInfo's business services, in iteration
     * order, keeping duplicates; an empty service list yields an empty list. A null migrateInfo,
     * or a null service list from it, throws NullPointerException.
     */
    public void initServices(MigrateInfo migrateInfo){
        // Names are gathered into a fresh list and assigned only at the end, so if reading fails
        // midway the previous migrateServices stays in place.
        List<String> services = new ArrayList<>();
        migrateInfo.getBizServices().forEach(migrateServiceInfo -> {
            services.add(migrateServiceInfo.getName());
        });
        this.migrateServices = services;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getShardingVal() {
        return shardingVal;
    }

    public void setShardingVal(String shardingVal) {
        this.shardingVal = shardingVal;
    }

    public String getEcoStoreId() {
        return ecoStoreId;
    }

    public void setEcoStoreId(String ecoStoreId) {
        this.ecoStoreId = ecoStoreId;
    }

    public List<String> getMigrateServices() {
        return migrateServices;
    }

    public void setMigrateServices(List<String> migrateServices) {
        this.migrateServices = migrateServices;
    }
    /**
     * Joins tenant and store codes with an underscore, e.g. tenantCode "t1" and storeName "shop"
     * give "t1_shop"; a null field appears as the text "null".
     */
    public String getAppCode(){
        return this.tenantCode + "_" + this.storeName;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public List<UserInfo> getUsers() {
        return users;
    }

    public void setUsers(List<UserInfo> users) {
        this.users = users;
    }

    public String getBuildCode() {
        return buildCode;
    }

    public void setBuildCode(String buildCode) {
        this.buildCode = buildCode;
    }

    public Integer getWorkerId() {
        return workerId;
    }

    public void setWorkerId(Integer workerId) {
        this.workerId = workerId;
    }

    public Integer getExtremityIdentifier() {
        return extremityIdentifier;
    }

    public void setExtremityIdentifier(Integer extremityIdentifier) {
        this.extremityIdentifier = extremityIdentifier;
    }

    public String getExtremityFinger() {
        return extremityFinger;
    }

    public void setExtremityFinger(String extremityFinger) {
        this.extremityFinger = extremityFinger;
    }

    public Integer getServeUTCOffset() {
        return serveUTCOffset;
    }

    public void setServeUTCOffset(Integer serveUTCOffset) {
        this.serveUTCOffset = serveUTCOffset;
    }
}
