package com.milelio.shad.engine.mdrs.core.meta.enums;

/**
 * ModelIndex stores this as text, so names here must match stored values exactly.
 */
public enum IndexTypeEnum {
    /**
     * 普通索引
     */
    ORDINARY,

    /**
     * 唯一索引
     */
    UNIQUE,

    /**
     * 主键索引
     */
    PRIMARY,

    /**
     * TTL Index
     */
    TTL
}
