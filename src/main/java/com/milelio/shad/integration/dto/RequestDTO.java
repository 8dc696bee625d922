/*
 * Generic envelope that pairs one request payload of type T with a context object, so any request
 * type is sent in the same outer shape. With the no-argument constructor both fields start null
 * until set.
 */
package com.milelio.shad.integration.dto;

import java.io.Serializable;

public class RequestDTO<T> implements Serializable {
    private T request;
    /**
     * The context type is named in full from another package, not the ContextDTO in this package.
     */
    private com.sunmi.max.mudskipper.integration.dto.ContextDTO context;

    public RequestDTO() {
    }

    public RequestDTO(T request) {
        this.request = request;
    }

    public RequestDTO(T request, com.sunmi.max.mudskipper.integration.dto.ContextDTO context) {
        this.request = request;
        this.context = context;
    }

    public T getRequest() {
        return this.request;
    }

    public com.sunmi.max.mudskipper.integration.dto.ContextDTO getContext() {
        return this.context;
    }

    public void setRequest(T request) {
        this.request = request;
    }

    public void setContext(com.sunmi.max.mudskipper.integration.dto.ContextDTO context) {
        this.context = context;
    }
}
