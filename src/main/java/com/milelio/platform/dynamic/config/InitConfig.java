/*
 * Collects setup values for dynamic configuration through chainable setters that return this,
 * alongside plain getters and setters. Region, tenant, project code, env and domain carry
 * @Required, but nothing in this class checks them, so a caller must read the annotation. The
 * remaining fields are optional.
 */
package com.milelio.platform.dynamic.config;

import com.milelio.platform.dynamic.listener.ConfigChangeListener;
import com.milelio.platform.dynamic.log.DynamicConfigLog;

import java.util.List;

public class InitConfig {
    @Required
    private String region;

    @Required
    private String tenant;

    @Required
    private String projectCode;

    @Required
    private String env;

    @Required
    private String domain;

    /**
     * Optional, and stored by reference, so later changes to the passed list show here.
     */
    private List<String> bakDomains;

    private List<ConfigChangeListener> listenerList;

    private DynamicConfigLog dynamicConfigLog;

    /**
     * Defaults to false when never set.
     */
    private boolean autoRefresh;

    /**
     * Instance method that ignores this object and returns a fresh InitConfig with every field
     * unset, so values set on the receiver are not carried over.
     */
    public InitConfig builder() {
        return new InitConfig();
    }

    /**
     * Chainable form of setRegion; the other fluent setters below work the same way and write the
     * same fields as their setX counterparts.
     */
    public InitConfig region(String region) {
        this.region = region;
        return this;
    }

    public InitConfig tenant(String tenant) {
        this.tenant = tenant;
        return this;
    }

    public InitConfig projectCode(String projectCode) {
        this.projectCode = projectCode;
        return this;
    }

    public InitConfig env(String env) {
        this.env = env;
        return this;
    }

    public InitConfig domain(String domain) {
        this.domain = domain;
        return this;
    }

    public InitConfig bakDomains(List<String> bakDomains) {
        this.bakDomains = bakDomains;
        return this;
    }

    /**
     * Listeners are kept exactly as given, null included, with no copy or filtering.
     */
    public InitConfig listenerList(List<ConfigChangeListener> listenerList) {
        this.listenerList = listenerList;
        return this;
    }

    public InitConfig dynamicConfigLog(DynamicConfigLog log) {
        this.dynamicConfigLog = log;
        return this;
    }

    public InitConfig autoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
        return this;
    }

    public String getRegion() {
        return region;
    }

    /**
     * Same effect as region(...) but returns nothing, so it cannot be chained.
     */
    public void setRegion(String region) {
        this.region = region;
    }

    public String getTenant() {
        return tenant;
    }

    public void setTenant(String tenant) {
        this.tenant = tenant;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public List<String> getBakDomains() {
        return bakDomains;
    }

    public void setBakDomains(List<String> bakDomains) {
        this.bakDomains = bakDomains;
    }

    public List<ConfigChangeListener> getListenerList() {
        return listenerList;
    }

    public void setListenerList(List<ConfigChangeListener> listenerList) {
        this.listenerList = listenerList;
    }

    public DynamicConfigLog getDynamicConfigLog() {
        return dynamicConfigLog;
    }

    public void setDynamicConfigLog(DynamicConfigLog dynamicConfigLog) {
        this.dynamicConfigLog = dynamicConfigLog;
    }

    /**
     * Reflects either autoRefresh(true) or setAutoRefresh(true), since both write the same field.
     */
    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }
}
