/*
 * Lists the data types a model field may have, with byCode mapping a string to a constant.
 */
package com.milelio.shad.engine.mdrs.core.meta.enums;

public enum FieldTypeEnum {
    /**
     * char类型
     */
    DM_STRING,
    /**
     * 文本类型
     */
    DM_TEXT,
    /**
     * 长整型
     */
    DM_LONG,
    DM_INT,
    /**
     * 布尔值
     */
    DM_BOOLEAN,
    DM_DECIMAL,
    DM_DOUBLE,
    /**
     * 时间戳
     */
    DM_TIMESTAMP,
    /**
     * 数组
     */
    DM_ARRAY,
    /**
     * 集合
     */
    DM_MAP,
    /**
     * 对象
     */
    DM_OBJECT,
    /**
     * 币值
     */
    DM_CURRENCY,
    ;
    private String code;

    private String desc;

    /**
     * 按枚举名查找类型
     */
    public static FieldTypeEnum byCode(String type) {
        // Matches the constant name exactly and case-sensitively: "DM_LONG" gives DM_LONG,
        // "dm_long" throws IllegalArgumentException, and null throws NullPointerException.
        return FieldTypeEnum.valueOf(type);
    }


}
