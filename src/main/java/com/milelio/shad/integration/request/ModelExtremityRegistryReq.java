/*
 * Request payload for registering an extremity, holding extremityFinger, extremityType and
 * namespace as strings. The migrate service wraps it in a request envelope and posts it as JSON,
 * and unset fields stay null.
 */
package com.milelio.shad.integration.request;

import java.io.Serializable;

public class ModelExtremityRegistryReq implements Serializable {
    private String extremityFinger;
    private String extremityType;
    private String namespace;

    public String getExtremityFinger() {
        return extremityFinger;
    }

    public void setExtremityFinger(String extremityFinger) {
        this.extremityFinger = extremityFinger;
    }

    public String getExtremityType() {
        return extremityType;
    }

    public void setExtremityType(String extremityType) {
        this.extremityType = extremityType;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }
}
