/*
 * Lombok bean like ItemReq but carrying a list of item maps, where each map is one entry of the
 * batch.
 */
package com.milelio.shad.engine.mdrs.core.request;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Arguments of a batch write (insertBatch, updateBatch, saveBatch).
 */
@Data
public class ItemsReq {
    private String storeName;
    private String entityName;
    private String indexName;
    private List<Map<String, Object>> items;
}
