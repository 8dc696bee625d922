/*
 * Holds the settings from which a script engine is built: tenant and project identifiers, endpoint
 * strings, an engine version, script sources, country, currency, a UTC offset, and numeric limits
 * and identifiers. It is a plain mutable bean with no validation. JsEngineFactory reads the
 * version to choose an implementation and passes the whole object into that engine's constructor.
 */
package com.milelio.shad.engine.seadragon.engine;

import com.milelio.shad.engine.seadragon.enums.JsEngineVersionEnum;

import java.util.List;

public class EngineProperties {

    private String tntInstCode;

    private String  projectName;

    private String modelAPi;

    private String domainAPi;

    /**
     * Left null, JsEngineFactory falls back to the beta engine.
     */
    private JsEngineVersionEnum version;

    /**
     * Scripts can be held as text here and as raw bytes in JsByteContents. Neither setter copies
     * its list, so later changes the caller makes to a list are seen through the getters.
     */
    private List<String>  JsContents;

    private List<byte[]>  JsByteContents;

    /**
     * This field and the other Integer fields use wrapper types, so null can mean unset. Code that
     * unboxes one of them while it is null throws NullPointerException.
     */
    private Integer serveUTCOffset;

    private String country;

    private Integer maxJsContextMemSize;

    private Integer workerId;

    private Integer extremityIdentifier;

    private String currency;

    public String getTntInstCode() {
        return tntInstCode;
    }

    public void setTntInstCode(String tntInstCode) {
        this.tntInstCode = tntInstCode;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getModelAPi() {
        return modelAPi;
    }

    public void setModelAPi(String modelAPi) {
        this.modelAPi = modelAPi;
    }

    public String getDomainAPi() {
        return domainAPi;
    }

    public void setDomainAPi(String domainAPi) {
        this.domainAPi = domainAPi;
    }

    public JsEngineVersionEnum getVersion() {
        return version;
    }

    public void setVersion(JsEngineVersionEnum version) {
        this.version = version;
    }

    public List<String> getJsContents() {
        return JsContents;
    }

    public void setJsContents(List<String> jsContents) {
        JsContents = jsContents;
    }

    public List<byte[]> getJsByteContents() {
        return JsByteContents;
    }

    public void setJsByteContents(List<byte[]> jsByteContents) {
        JsByteContents = jsByteContents;
    }

    public Integer getServeUTCOffset() {
        return serveUTCOffset;
    }

    public void setServeUTCOffset(Integer serveUTCOffset) {
        this.serveUTCOffset = serveUTCOffset;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public Integer getMaxJsContextMemSize() {
        return maxJsContextMemSize;
    }

    public void setMaxJsContextMemSize(Integer maxJsContextMemSize) {
        this.maxJsContextMemSize = maxJsContextMemSize;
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

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
