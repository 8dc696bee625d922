package com.milelio.shad.engine.mdrs.core.meta.dm;

/**
 * Base of the meta beans stored in the mds_* tables.
 */
public class BaseDo {
}
