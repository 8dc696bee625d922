/*
 * Translates each field type enum value into the jOOQ column data type used for it, through a
 * lookup table filled once when the class loads.
 */
package com.milelio.shad.engine.mdrs.util;

import com.milelio.shad.engine.mdrs.core.meta.enums.FieldTypeEnum;

import java.util.HashMap;
import java.util.Map;

import org.jooq.DataType;
import org.jooq.impl.SQLDataType;

public class DataTypeUtil {
    /**
     * DM_CURRENCY and DM_LONG both map to BIGINT, and DM_ARRAY, DM_MAP and DM_OBJECT all share
     * JSON.
     */
    private static final Map<FieldTypeEnum, DataType> MAPPING = new HashMap<>();

    static {
        MAPPING.put(FieldTypeEnum.DM_STRING, SQLDataType.VARCHAR(128));
        MAPPING.put(FieldTypeEnum.DM_TEXT, SQLDataType.LONGVARCHAR);
        MAPPING.put(FieldTypeEnum.DM_CURRENCY, SQLDataType.BIGINT);
        MAPPING.put(FieldTypeEnum.DM_LONG, SQLDataType.BIGINT);
        MAPPING.put(FieldTypeEnum.DM_INT, SQLDataType.INTEGER);
        MAPPING.put(FieldTypeEnum.DM_BOOLEAN, SQLDataType.BIT);
        MAPPING.put(FieldTypeEnum.DM_DECIMAL, SQLDataType.DECIMAL(20, 4));
        MAPPING.put(FieldTypeEnum.DM_DOUBLE, SQLDataType.DOUBLE);
        // Only this entry sets nullable(false) and a fractional-second precision of 3.
        MAPPING.put(FieldTypeEnum.DM_TIMESTAMP, SQLDataType.TIMESTAMP(3).nullable(false));
        MAPPING.put(FieldTypeEnum.DM_ARRAY, SQLDataType.JSON);
        MAPPING.put(FieldTypeEnum.DM_MAP, SQLDataType.JSON);
        MAPPING.put(FieldTypeEnum.DM_OBJECT, SQLDataType.JSON);
    }

    /**
     * Returns null for a null argument or for any enum value not put in the table.
     */
    public static DataType<?> getDataType(FieldTypeEnum typeEnum) {
        return MAPPING.get(typeEnum);
    }
}
