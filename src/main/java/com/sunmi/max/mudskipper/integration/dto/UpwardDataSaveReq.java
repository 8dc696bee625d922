/*
 * Serializable request that pairs a store name with grouped rows; Lombok supplies accessors and
 * both constructors.
 */
package com.sunmi.max.mudskipper.integration.dto;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class UpwardDataSaveReq implements Serializable {

    private String storeName;

    /**
     * Each key maps to a list of rows, and each row is a field-to-value map.
     */
    private Map<String, List<Map<String, Object>>> dataMap;
}
