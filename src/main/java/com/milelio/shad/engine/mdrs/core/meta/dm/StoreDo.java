/*
 * Lombok bean extending the empty BaseDo; createTime is a java.sql.Timestamp, and every field, id
 * included, starts null.
 */
package com.milelio.shad.engine.mdrs.core.meta.dm;

import java.sql.Timestamp;

import lombok.Data;

/**
 * A row of mds_store: one published store (tenant and store) with its build code.
 */
@Data
public class StoreDo extends BaseDo {
    private Long id;
    private String name;
    private String nameZh;
    private String shortCode;
    private String env;
    private String buildCode;
    private Timestamp createTime;
}
