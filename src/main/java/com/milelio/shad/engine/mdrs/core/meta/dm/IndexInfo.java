/*
 * Lombok builds an all-arguments constructor in field order: index name, unique flag, then the
 * column list.
 */
package com.milelio.shad.engine.mdrs.core.meta.dm;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * An index as read back from the database: its name, whether it is unique and its columns.
 */
@Data
@AllArgsConstructor
public class IndexInfo {
    private String indexName;
    private boolean unique;
    private List<String> indexFields;
}
