/*
 * Lombok bean; ids is a list of Object, so keys of any type can be given together.
 */
package com.milelio.shad.engine.mdrs.core.request;

import java.util.List;

import lombok.Data;

/**
 * Arguments of a delete by ids.
 */
@Data
public class DelIdsReq {
    private String storeName;
    private String entityName;
    private List<Object> ids;
}
