/*
 * Converts record values between the form callers send and the stored form, driven by each model
 * field's type. On write, convertAndEncryptItemByField checks every key against the model, splits
 * a currency value into a long amount plus a sibling key named field__currency, and applies
 * default, non-null and length constraints. On insert it also fills defaults for absent fields;
 * checkItem and checkItems run it over whole records. On read, filterField does the reverse: it
 * folds the __currency sibling back into a currency and amount map and drops keys the model does
 * not define. convertQueryParam shapes a single filter value for SQL, and the scalar work on every
 * path ends in convertFieldValueByFieldType.
 */
package com.milelio.shad.engine.mdrs.core.meta.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.milelio.shad.engine.mdrs.core.meta.dm.Constraint;
import com.milelio.shad.engine.mdrs.core.meta.dm.Field;
import com.milelio.shad.engine.mdrs.core.meta.dm.ModelDo;
import com.milelio.shad.engine.mdrs.core.meta.enums.FieldTypeEnum;
import com.milelio.shad.engine.mdrs.exception.BizException;
import com.milelio.shad.engine.mdrs.exception.MdsError;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class MetaDataTools {

    /**
     * Currency filters compare on the amount only, given as JSON text or as a map; for a map, a
     * missing amount yields null instead of an error.
     */
    public static Object convertQueryParam(Object queryParam, String type) {

        if (FieldTypeEnum.DM_CURRENCY.name().equals(type)) {
            if (queryParam instanceof String) {
                JSONObject param = JSONObject.parseObject(String.valueOf(queryParam));
                if (!param.containsKey("amount")) {
                    throw new BizException(MdsError.SELECT_SQL_ERROR, null);
                }
                return param.get("amount");
            } else if (queryParam instanceof Map) {
                Map param = (Map) queryParam;
                return param.get("amount");
            }
            throw new BizException(MdsError.SELECT_SQL_ERROR, null);
        }
        if (FieldTypeEnum.DM_BOOLEAN.name().equals(type)) {
            if (queryParam instanceof Boolean) {
                // A Boolean yields the string "1" or "0", while numbers and other values yield the
                // integer 1 or 0; a number counts as true only when it parses to exactly 1, and
                // text only when it reads "true" in any letter case.
                return String.valueOf((boolean) (Boolean) queryParam ? 1 : 0);
            } else if (queryParam instanceof Number) {
                return Long.parseLong(queryParam.toString()) == 1 ? 1 : 0;
            }
            return Boolean.parseBoolean(queryParam.toString()) ? 1 : 0;
        }
        if (FieldTypeEnum.DM_TIMESTAMP.name().equals(type)) {
            // Timestamps are filtered as epoch milliseconds, unlike convertFieldValueByFieldType,
            // which returns a Timestamp.
            return DateUtils.pattern(queryParam.toString()).getTime();
        }
        return convertFieldValueByFieldType(type, queryParam);
    }

    /**
     * 根据数据字段类型转换字段值
     *
     * @param filedType
     * @param filedValue
     * @return
     */
    public static Object convertFieldValueByFieldType(String filedType, Object filedValue) {
        // A null value, or a type not handled below such as DM_OBJECT or DM_ARRAY, yields null.
        if (Objects.nonNull(filedValue)) {
            if (FieldTypeEnum.DM_STRING.name().equals(filedType) || FieldTypeEnum.DM_TEXT.name().equals(filedType)) {
                if (filedValue instanceof String) {
                    return filedValue.toString();
                } else {
                    // A non-string value of a text field is stored as its JSON text, so a map
                    // becomes a JSON object string.
                    return JSONObject.toJSONString(filedValue);
                }
            } else if (FieldTypeEnum.DM_LONG.name().equals(filedType)) {
                return Long.parseLong(filedValue.toString());
            } else if (FieldTypeEnum.DM_INT.name().equals(filedType)) {
                return Integer.parseInt(filedValue.toString());
            } else if (FieldTypeEnum.DM_BOOLEAN.name().equals(filedType)) {
                // "0" and "1" are matched before the general parse, so numeric flags become false
                // and true.
                if ("0".equals(filedValue.toString())) {
                    return false;
                } else if ("1".equals(filedValue.toString())) {
                    return true;
                }
                return Boolean.parseBoolean(filedValue.toString());
            } else if (FieldTypeEnum.DM_DECIMAL.name().equals(filedType)) {
                return new BigDecimal(filedValue.toString());
            } else if (FieldTypeEnum.DM_DOUBLE.name().equals(filedType)) {
                return Double.parseDouble(filedValue.toString());
            } else if (FieldTypeEnum.DM_TIMESTAMP.name().equals(filedType)) {
                return DateUtils.pattern(filedValue.toString());
            } else if (FieldTypeEnum.DM_MAP.name().equals(filedType)) {
                return filedValue;
            } else if (FieldTypeEnum.DM_CURRENCY.name().equals(filedType)) {
                // A currency value must already be a map at this point; any other form raises
                // CONVERT_DATA_ERROR2 with the type and the value.
                if (filedValue instanceof Map) {
                    return filedValue;
                } else {
                    throw new BizException(MdsError.CONVERT_DATA_ERROR2, null, filedType, filedValue);
                }
            }
        }
        return null;
    }

    /**
     * 根据数据字段类型转换字段值
     *
     * @param field
     * @param item
     * @return
     */
    public static Boolean convertAndEncryptItemByField(Field field, Map<String, Object> item, Boolean isInsert) {
        Map<String, Field> properties = field.getProperties();
        if (MapUtils.isEmpty(properties)) {
            return true;
        }
        // Keys are iterated over a copy because currency handling adds field__currency keys during
        // the loop; a key the model does not define aborts with FIELD_NOT_EXISTS, so a
        // caller-supplied x__currency key fails unless the model defines it.
        for (String attr : new CopyOnWriteArraySet<>(item.keySet())) {
            if (!properties.containsKey(attr)) {
                throw new BizException(MdsError.FIELD_NOT_EXISTS, null, attr);
            }
            String type = properties.get(attr).getType();
            if (FieldTypeEnum.DM_OBJECT.name().equals(type)) {
                // Nested objects are converted in place by recursion; a null value, or an object
                // with no property definitions, is left as it is.
                if (Objects.nonNull(item.get(attr)) && MapUtils.isNotEmpty(properties.get(attr).getProperties())) {
                    convertAndEncryptItemByField(properties.get(attr), (Map<String, Object>) item.get(attr), isInsert);
                }
            } else if (FieldTypeEnum.DM_CURRENCY.name().equals(type)) {
                Object o = item.get(attr);
                // A null currency value also sets the sibling to null, so both keys are present.
                if (o == null) {
                    // 如果字段值为null，则币种字段值也为null
                    item.put(attr + "__currency", null);
                    continue;
                }
                // Example: {"amount":1250,"currency":"CNY"}, given as JSON text or as a map,
                // leaves amount = 1250L and amount__currency = "CNY" in the item.
                if (o instanceof String) {
                    JSONObject param = JSONObject.parseObject(String.valueOf(o));
                    item.put(attr + "__currency", param.get("currency").toString());
                    item.put(attr, Long.parseLong(param.get("amount").toString()));
                } else {
                    Map map = (Map) item.get(attr);
                    item.put(attr + "__currency", map.get("currency").toString());
                    item.put(attr, Long.parseLong(map.get("amount").toString()));
                }
            } else {
                Object value = convertAndEncryptObjectByField(properties.get(attr), item.get(attr));
                item.put(attr, value);
            }
        }
        // On insert, each model field absent from the item gets its default. A currency default is
        // JSON with amount and currency and is split like a supplied value. Other fields go
        // through convertAndEncryptObjectByField with a null value, which applies the default or
        // throws FIELD_NOT_NULL for a required field.
        if (isInsert) {
            for (String attr : properties.keySet()) {
                if (!item.containsKey(attr)) {
                    Field propertyField = properties.get(attr);
                    Object o = item.get(attr);
                    if (FieldTypeEnum.DM_CURRENCY.name().equals(propertyField.getType())) {
                        Constraint constraint = propertyField.getConstraint();
                        String defaultValue = constraint == null ? null : constraint.getDefaultValue();
                        if (defaultValue != null) {
                            JSONObject param = JSONObject.parseObject(defaultValue);
                            item.put(attr, Long.parseLong(param.get("amount").toString()));
                            item.put(attr + "__currency", param.getString("currency"));
                        }
                    } else {
                        Object value = convertAndEncryptObjectByField(properties.get(attr), o);
                        // A field with neither a value nor a default stays absent instead of being
                        // added as null.
                        if (value != null) {
                            item.put(attr, value);

                        }
                    }
                }
            }
        }
        return true;
    }

    public static Object convertAndEncryptObjectByField(Field fieldDef, Object record) {
        // A list is converted element by element against the items definition and returned as a
        // JSONArray; any other value is converted as a single item against that definition, so the
        // array field's own constraint is not checked.
        if (FieldTypeEnum.DM_ARRAY.name().equals(fieldDef.getType())) {
            // For an array, the item definition's constraints and type are applied to each
            // element; the converted list is stored as its JSON text.
            if (record instanceof List) {
                JSONArray converted = new JSONArray();
                for (Object element : (List<?>) record) {
                    converted.add(convertAndEncryptObjectByField(fieldDef.getItems(), element));
                }
                return converted;
            }
            return convertAndEncryptObjectByField(fieldDef.getItems(), record);
        }

        Constraint constraint = fieldDef.getConstraint();
        if (Objects.nonNull(constraint)) {
            // Order matters: the default fills a null first, so the non-null check fails only when
            // there is no default either, and the default is then converted like a supplied value.
            if (Objects.nonNull(constraint.getDefaultValue()) && record == null) {
                record = fieldDef.getConstraint().getDefaultValue();
            }
            if (Boolean.TRUE.equals(constraint.getNonNull()) && record == null) {
                throw new BizException(MdsError.FIELD_NOT_NULL, null, fieldDef.getName());
            }
            // Example: maxLength 5 rejects "abcdef" because 5 < 6; a null string is rejected here
            // only when maxLength is negative.
            if (FieldTypeEnum.DM_STRING.name().equals(fieldDef.getType())
                    && (constraint.getMaxLength() != null
                    && (
                    (record == null && constraint.getMaxLength() < 0)
                            || (record != null && constraint.getMaxLength() < record.toString().length())
            ))) {
                throw new BizException(MdsError.FIELD_LENGTH_EXCEED_LIMIT, null, fieldDef.getName());
            }
        }

        if (record == null) {
            return null;
        }
        try {
            // Any conversion error is rewrapped as CONVERT_DATA_ERROR2 carrying the field name and
            // the value.
            record = convertFieldValueByFieldType(fieldDef.getType(), record);
        } catch (Exception e) {
            throw new BizException(MdsError.CONVERT_DATA_ERROR2, null, fieldDef.getName(), record);
        }

        return record;
    }

    /**
     * An empty or null item returns false without any conversion; otherwise the item is changed in
     * place and true is returned, since failures surface as exceptions.
     */
    public static Boolean checkItem(Map<String, Object> item, ModelDo modelDo, Boolean isNew) {
        if (MapUtils.isEmpty(item)) {
            return false;
        }
        convertAndEncryptItemByField(modelDo.getField(), item, isNew);
        return true;
    }

    /**
     * Each record is converted in place in list order; an empty or null list returns false.
     */
    public static Boolean checkItems(List<Map<String, Object>> value, ModelDo modelDo, Boolean isNew) {
        if (CollectionUtils.isEmpty(value)) {
            return false;
        }
        for (Map<String, Object> item : value) {
            convertAndEncryptItemByField(modelDo.getField(), item, isNew);
        }
        return true;
    }

    public static void filterField(Field field, Map<String, Object> item) {
        Map<String, Field> properties = field.getProperties();
        // item进行过滤操作时，需要同步处理货币字段
        Set<String> fields = item.keySet();
        // Keys to drop are collected and removed after the loop, because removing through the map
        // while iterating its keySet breaks the iteration; replacing the value of an existing key
        // inside the loop is fine.
        List<String> removedAttr = new ArrayList<>();
        for (String attr : fields) {
            if (properties.containsKey(attr)) {
                Field propertie = properties.get(attr);
                String type = propertie.getType();
                if (FieldTypeEnum.DM_CURRENCY.name().equals(type)) {
                    // Example: amount = 1250 with amount__currency = "CNY" becomes amount =
                    // {currency: CNY, amount: 1250}; the amount__currency key is then removed
                    // below unless the model defines it.
                    Map<Object, Object> objectObjectMap = new LinkedHashMap<>(2);
                    objectObjectMap.put("currency", item.get(attr + "__currency"));
                    objectObjectMap.put("amount", item.get(attr));
                    item.put(attr, objectObjectMap);
                } else if (FieldTypeEnum.DM_OBJECT.name().equals(type)) {
                    if (Objects.nonNull(item.get(attr)) && MapUtils.isNotEmpty(propertie.getProperties())) {
                        filterField(propertie, (Map<String, Object>) item.get(attr));
                    }
                } else if ("id".equals(attr)) {
                    // A model field named id keeps its stored value without conversion.
                    continue;
                } else {
                    Object o = convertAndDecryptObjectByField(propertie, item.get(attr));
                    item.put(attr, o);
                }
            } else {
                removedAttr.add(attr);
            }
        }
        for (String rm : removedAttr) {
            item.remove(rm);
        }
    }

    /**
     * 根据数据字段类型转换,不检查约束
     *
     * @param fieldDef
     * @param record
     */
    private static Object convertAndDecryptObjectByField(Field fieldDef, Object record) {
        // Unlike the write path, no defaults or constraints apply here, and arrays are returned
        // unchanged.
        if (record == null) {
            return null;
        }
        if (FieldTypeEnum.DM_ARRAY.name().equals(fieldDef.getType())) {
            return record;
        }
        try {
            record = convertFieldValueByFieldType(fieldDef.getType(), record);
        } catch (Exception e) {
            throw new BizException(MdsError.CONVERT_DATA_ERROR2, null, fieldDef.getName(), record);
        }
        return record;
    }
}
