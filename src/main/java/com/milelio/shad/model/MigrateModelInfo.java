/*
 * Lombok data class, one per entry of MigrateInfo.entities; it holds values only and has no logic.
 */
package com.milelio.shad.model;

import lombok.Data;

/**
 * One synced model of a package: its type ("global" or per store), the data range to pull and
 * the column that holds the store.
 */
@Data
public class MigrateModelInfo {
    private String type;
    private String name;
    private String range;
    private Integer downwardDataRange;
    private String storeKey;
}
