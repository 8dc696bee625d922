/*
 * Lombok bean; id is an Object, so a key of any type can be passed.
 */
package com.milelio.shad.engine.mdrs.core.request;

import lombok.Data;

/**
 * Arguments of a delete by id.
 */
@Data
public class DelIdReq {
    private String storeName;
    private String entityName;
    private Object id;
}
