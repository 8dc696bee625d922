/*
 * Each mode carries a fixed numeric code, 1 or 2, which is set in its constructor and returned by
 * getCode.
 */
package com.milelio.shad.engine.mdrs.core.meta.enums;

/**
 * What deleting a source row does to the rows linked to it by a model relation.
 */
public enum DeleteDataModeEnum {
    /**
     * 删除关联的数据
     */
    DELETE_ONE(1),
    /**
     * 关联数据已不存在时删除
     */
    DELETE_NOT_EXISTS_LINKED(2),
    ;

    private final Integer code;

    DeleteDataModeEnum(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
