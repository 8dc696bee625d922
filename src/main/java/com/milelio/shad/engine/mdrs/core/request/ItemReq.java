/*
 * Lombok bean; item maps keys to values, and indexName stays null unless it is set.
 */
package com.milelio.shad.engine.mdrs.core.request;

import java.util.Map;

import lombok.Data;

/**
 * Arguments of a single-item write (update, save).
 */
@Data
public class ItemReq {
    private String storeName;
    private String entityName;
    private String indexName;
    private Map<String, Object> item;
}
