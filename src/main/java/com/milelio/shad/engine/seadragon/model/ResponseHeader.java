/*
 * Lombok bean holding one header name and its value.
 */
package com.milelio.shad.engine.seadragon.model;

import lombok.Data;

/**
 * A response header a script pushed onto responseHeaderData.
 */
@Data
public class ResponseHeader {
    private String name;
    private String value;
}
