/*
 * Lombok bean; seq is a boxed Long, so an unset counter reads as null, not zero.
 */
package com.milelio.shad.engine.mdrs.core.meta.dm;

import lombok.Data;

/**
 * A row of mds_seq: a named counter of a store.
 */
@Data
public class SeqDo {
    private Long id;
    private String seqName;
    private String storeName;
    private Long seq;
}
