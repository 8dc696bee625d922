/*
 * Wraps a typed request payload with an optional ContextDTO; Lombok supplies the accessors and the
 * no-arg constructor.
 */
package com.sunmi.max.mudskipper.integration.dto;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class RequestDTO<T> {

    private T request;

    private ContextDTO context;

    /**
     * Leaves context null.
     */
    public RequestDTO(T request) {
        this.request = request;
    }

    public RequestDTO(T request, ContextDTO context) {
        this.request = request;
        this.context = context;
    }


}
