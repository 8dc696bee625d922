/*
 * Lombok bean; params is an Object array that goes with the sql and is null until set.
 */
package com.milelio.shad.engine.mdrs.core.request;

import lombok.Data;

/**
 * Arguments of an update or delete by SQL.
 */
@Data
public class SqlReq {
    private String storeName;
    private String sql;
    private Object[] params;
}
