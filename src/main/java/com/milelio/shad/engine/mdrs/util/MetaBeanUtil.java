/*
 * Validates data model definitions, and converts between Java classes, objects and nested maps by
 * reflection. checkModelDo checks the model name and that the root field has properties.
 * checkField then walks the field tree, filling missing ids and checking property keys and leaf
 * types, and buildField flattens the tree into a map keyed by field id with dotted paths under
 * "ROOT". Finally checkIndex compares index field names against those paths. beanToMap turns an
 * object into a map keyed by snake_case names, while classToBean builds a template of default
 * values from a class; both use the shared baseType list to decide which values are kept as they
 * are rather than expanded.
 */
package com.milelio.shad.engine.mdrs.util;

import cn.hutool.core.util.StrUtil;

import com.milelio.shad.engine.mdrs.core.meta.dm.Constraint;
import com.milelio.shad.engine.mdrs.core.meta.dm.ModelDo;
import com.milelio.shad.engine.mdrs.core.meta.dm.ModelIndex;
import com.milelio.shad.engine.mdrs.core.meta.dm.ModelIndexField;
import com.milelio.shad.engine.mdrs.core.meta.enums.FieldTypeEnum;
import com.milelio.shad.engine.mdrs.exception.BizException;
import com.milelio.shad.engine.mdrs.exception.MdsError;
import com.milelio.shad.engine.mdrs.exception.MetaBeanError;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;

public class MetaBeanUtil {

    /**
     * checkFieldKey applies these four patterns in order so each failure gets its own error code:
     * "1a" fails STARTS_LOWER, "a__b" and "a_" fail SNAKE_CASE_WORDS, and "a_b" passes the first
     * three but fails SNAKE_CASE_MIN_TWO because "_b" has only one character.
     */
    private static final Pattern LOWER_DIGIT_UNDERSCORE = Pattern.compile("[a-z_0-9]*");    // lower case letters ,numeric digits and underscore
    private static final Pattern STARTS_LOWER = Pattern.compile("[a-z][a-z_0-9]*[a-z0-9]*"); // starts with a lower case letter
    private static final Pattern SNAKE_CASE_WORDS = Pattern.compile("[a-z][a-z0-9]*(?:_[a-z][a-z0-9]*)*"); // words separated by single underscores
    private static final Pattern SNAKE_CASE_MIN_TWO = Pattern.compile("[a-z][a-z0-9]*(?:_[a-z][a-z0-9]+)*");// words after an underscore are at least two characters long

    /**
     * Classes treated as leaf values that are copied or defaulted instead of being expanded into
     * maps; membership is tested with contains, so only the exact listed classes match, not their
     * subclasses or concrete enum types.
     */
    public static List<Class<?>> baseType;
    static {
        baseType=new ArrayList<>();
        baseType.add(Object.class);
        baseType.add(Byte.class);
        baseType.add(Character.class);
        baseType.add(Short.class);
        baseType.add(Integer.class);
        baseType.add(Long.class);
        baseType.add(Double.class);
        baseType.add(Float.class);
        baseType.add(Boolean.class);
        baseType.add(String.class);
        baseType.add(Enum.class);
        baseType.add(Date.class);
        baseType.add(BigDecimal.class);

    }

    /**
     * Throws BizException at the first rule broken and otherwise returns normally, but it also
     * mutates the model by filling blank field ids and index ids.
     */
    public static void checkModelDo(ModelDo modelDo){
        checkModelDo(modelDo.getName(),modelDo.getField(),modelDo.getIndexes() );
    }

    /**
     * Returns null for a null object; otherwise returns a map of the object's own declared fields
     * (not inherited ones) keyed by TextUtil.toSnack names, so "modelName" becomes "model_name".
     * Reflection access failures are rethrown unchecked.
     */
    public static Map<String,Object> beanToMap(Object obj){
        try {
            if (Objects.isNull(obj)) {
                return null;
            }
            Field[] fields = obj.getClass().getDeclaredFields();
            Map<String,Object> objectMap=new LinkedHashMap<>(fields.length);
            for (Field field : fields) {
                // Skips fields whose names contain "$", such as synthetic fields like this$0, and static fields.
                if (field.getName().contains("$") || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                Class<?> type = field.getType();
                field.setAccessible(true);
                // getInterfaces lists only the interfaces a class names directly, so a type that
                // gets List through a superclass or a subinterface is not caught here and falls
                // through to the later branches.
                if(type == List.class || Arrays.asList(type.getInterfaces()).contains(List.class)){
                    List li= (List) field.get(obj);
                    List re=null;
                    if(li!=null){
                        re=new ArrayList();
                        for (Object o : li) {
                            // Base-type elements are kept as they are and other elements become
                            // nested maps; a null element makes o.getClass() throw
                            // NullPointerException.
                            if(baseType.contains(o.getClass())){
                                re.add(o);
                            }else{
                                re.add(beanToMap(o));
                            }
                        }
                    }
                    objectMap.put(TextUtil.toSnack(field.getName()),re);
                }else if(type == Set.class || Arrays.asList(type.getInterfaces()).contains(Set.class)){
                    Set set=(Set) field.get(obj);
                    Set re=null;
                    if(set!=null){
                        // Collected into a HashSet, so the original iteration order is not kept,
                        // and converted elements that produce equal maps collapse into one entry.
                        re = new HashSet();
                        for (Object o : set) {
                            if(baseType.contains(o.getClass())){
                                re.add(o);
                            }else{
                                re.add(beanToMap(o));
                            }
                        }
                    }
                    objectMap.put(TextUtil.toSnack(field.getName()),re);
                }else if(type == Map.class || Arrays.asList(type.getInterfaces()).contains(Map.class)){
                    Map map=(Map)field.get(obj);
                    Set<Map.Entry> entries;
                    Map re=null;
                    // A null or empty map is stored as null rather than an empty map; keys are
                    // cast to String, so a non-String key throws ClassCastException.
                    if(MapUtils.isNotEmpty(map)&&CollectionUtils.isNotEmpty(entries=map.entrySet())){
                        re=new LinkedHashMap<>(entries.size());
                        for (Map.Entry entry : entries) {
                            if(baseType.contains(entry.getValue().getClass())){
                                re.put((String) entry.getKey(),entry.getValue());
                            }else{
                                re.put((String) entry.getKey(),beanToMap(entry.getValue()));
                            }
                        }
                    }
                    objectMap.put(TextUtil.toSnack(field.getName()),re);
                }else if(baseType.contains(type)){
                    objectMap.put(TextUtil.toSnack(field.getName()),field.get(obj));
                }else{
                    // Reached by primitive fields as well: an int field is boxed to Integer by
                    // field.get, whose class is in baseType, so it is stored directly.
                    Object o = field.get(obj);
                    // A null value in this branch leaves the key out of the map entirely, whereas
                    // null List, Set and Map fields are stored with a null value.
                    if(Objects.nonNull(o)){
                        if(baseType.contains(o.getClass())){
                            objectMap.put(TextUtil.toSnack(field.getName()),o);
                        }else{
                            Map<String, Object> subResult = beanToMap(o);
                            objectMap.put(TextUtil.toSnack(field.getName()),subResult);
                        }

                    }
                }
            }
            return objectMap;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a sample structure for a class. Base and enum classes give a default value. Other
     * classes give a LinkedHashMap keyed by raw field names (not snake case, unlike beanToMap), in
     * which lists and arrays become one-element lists and maps become one-entry maps holding
     * templates of their element types.
     */
    public static Object classToBean(Class<?> clazz){
        if(baseType.contains(clazz) || clazz.isEnum()){
          return  defaultValueByClass(clazz);
        } else{
            Field[] fields=clazz.getDeclaredFields();
            Map<String,Object> objectMap=new LinkedHashMap<>();
            for (Field field : fields) {
               // Only names containing "$" are skipped here; unlike beanToMap, static fields are
               // included.
               if(field.getName().contains("$")){
                   continue;
               }
               Class type=field.getType();
               if(type == List.class || Arrays.asList(type.getInterfaces()).contains(List.class)){
                   field.setAccessible(true);
                   // The cast needs the field to be declared with type arguments; a raw List field
                   // has a plain Class as its generic type and the cast throws ClassCastException.
                   ParameterizedType listGenericType = (ParameterizedType) field.getGenericType();
                   objectMap.put(field.getName(),ParameterizedTypeToBean(listGenericType));
               }else if(type.isArray()){
                   Class<?> componentType = type.getComponentType();
                   objectMap.put(field.getName(), Collections.singletonList(classToBean(componentType)));
               }else if(baseType.contains(type) || type.isEnum() || type.isPrimitive()){
                    // Primitives are wrapped first, so an int field gets Integer's default 0; enum
                    // fields reach the fallback in defaultValueByClass and get null.
                    objectMap.put(field.getName(),defaultValueByClass(ClassUtils.primitiveToWrapper(type)));
                } else if(type == Map.class ||Arrays.asList(field.getType().getInterfaces()).contains(Map.class)){

                   field.setAccessible(true);
                   ParameterizedType mapGenericType = (ParameterizedType) field.getGenericType();
                   objectMap.put(field.getName(),ParameterizedTypeToBean(mapGenericType));
               }else if(type == Object.class || Arrays.asList(field.getType().getInterfaces()).contains(Object.class)) {
                    objectMap.put(field.getName(),null);
               }else{
                   // Any other class is expanded recursively into its own field map.
                   field.setAccessible(true);
                   Object o = classToBean(type);
                   objectMap.put(field.getName(),o);
               }
            }
            return objectMap;
        }
    }

    /**
     * Only raw types exactly equal to Map or List are handled; any other raw type, such as Set,
     * gives null. For example Map<String, List<Integer>> yields a singleton map from "" to a
     * one-element list holding 0. Type arguments that are neither ParameterizedType nor Class,
     * such as wildcards, fail the cast.
     */
    private static Object ParameterizedTypeToBean(ParameterizedType mapGenericType) {
        Class o = (Class) mapGenericType.getRawType();
        if (o == Map.class) {
            Type keyType = mapGenericType.getActualTypeArguments()[0],valType=mapGenericType.getActualTypeArguments()[1];
            Object key = keyType instanceof ParameterizedType?ParameterizedTypeToBean((ParameterizedType) keyType):classToBean((Class) keyType);
            Object val = valType instanceof ParameterizedType?ParameterizedTypeToBean((ParameterizedType) valType):classToBean((Class) valType);

            return Collections.singletonMap(key,val) ;
        } else if (o == List.class) {
            Type type = mapGenericType.getActualTypeArguments()[0];
            Object t = type instanceof ParameterizedType?ParameterizedTypeToBean((ParameterizedType) type):classToBean((Class) type);
            return Collections.singletonList(t);
        }
        return null;
    }

    /**
     * Defaults are chosen by exact class: Long, Byte, Short and Integer give an Integer 0. Double
     * and Float give Double 0.0, and BigDecimal also gives a Double, since 0.00 is a double
     * literal. Character and String give "", Boolean gives false, and every other class, including
     * Date, Object and enums, gives null.
     */
    private static Object defaultValueByClass(Class<?> clazz) {
        if (clazz.equals(Long.class)) {
            return 0;
        } else if (clazz.equals(Byte.class)) {
            return 0;
        } else if (clazz.equals(Short.class)) {
            return 0;
        } else if (clazz.equals(Character.class)) {
            return "";
        } else if (clazz.equals(Integer.class)) {
            return 0;
        } else if (clazz.equals(Double.class)||clazz.equals(Float.class)) {
            return 0.0d;
        } else if (clazz.equals(BigDecimal.class)) {
            return 0.00;
        } else if (clazz.equals(Boolean.class)) {
            return false;
        } else if (clazz.equals(String.class)) {
            return "";
        } else {
            return null;
        }
    }

    /**
     * Flattens a field tree into fieldMap keyed by fieldId and sets each node's name to its dotted
     * path. A root object with property "addr" holding property "city" gives the names "ROOT",
     * "ROOT.addr" and "ROOT.addr.city". Array nodes are not stored themselves; their items take
     * the array's path. Nodes sharing an id overwrite each other in the map.
     */
    public static void buildField(com.milelio.shad.engine.mdrs.core.meta.dm.Field dataField,
            Map<String,com.milelio.shad.engine.mdrs.core.meta.dm.Field> fieldMap, String fieldName) {
        if(Objects.isNull(dataField)){
            return;
        }
        if(FieldTypeEnum.DM_ARRAY.name().equals(dataField.getType())){
            buildField(dataField.getItems(),fieldMap,fieldName);
        }else if(FieldTypeEnum.DM_OBJECT.name().equals(dataField.getType())){
            dataField.setName(fieldName);
            fieldMap.put(dataField.getFieldId(),dataField);
            Map<String, com.milelio.shad.engine.mdrs.core.meta.dm.Field> properties = dataField.getProperties();
            if(MapUtils.isEmpty(properties)){
                return;
            }
            for (Map.Entry<String, com.milelio.shad.engine.mdrs.core.meta.dm.Field> entry : properties.entrySet()) {
                buildField(entry.getValue(),fieldMap,fieldName +"."+entry.getKey());
            }
        }else{
            dataField.setName(fieldName);
            fieldMap.put(dataField.getFieldId(),dataField);
        }

    }

    /**
     * Length must be 1 to 64 characters, else PATTERN1; a null key throws NullPointerException at
     * k.length().
     */
    public static void checkFieldKey(String k) {
        if(k.length()>64||k.length()<1){
            throw new BizException(MetaBeanError.PATTERN1,null);
        }
        if(!LOWER_DIGIT_UNDERSCORE.matcher(k).matches()){
            throw new BizException(MetaBeanError.PATTERN2,null);
        }
        if(!STARTS_LOWER.matcher(k).matches()){
            throw new BizException(MetaBeanError.PATTERN3,null);
        }
        if(!SNAKE_CASE_WORDS.matcher(k).matches()){
            throw new BizException(MetaBeanError.PATTERN4,null);
        }
        if(!SNAKE_CASE_MIN_TWO.matcher(k).matches()){
            throw new BizException(MetaBeanError.PATTERN5,null);
        }
    }

    private static void fieldByType(Class<?> cl, com.milelio.shad.engine.mdrs.core.meta.dm.Field f) {
        if (cl.equals(Long.class)) {
            f.setType(FieldTypeEnum.DM_LONG.name());
        } else if (cl.equals(Integer.class)) {
            f.setType(FieldTypeEnum.DM_INT.name());
        } else if (cl.equals(Double.class)||cl.equals(Float.class)) {
            f.setType(FieldTypeEnum.DM_DOUBLE.name());
        } else if (cl.equals(BigDecimal.class)) {
            Constraint constraint = new Constraint();
            constraint.setPrecision(4);
            f.setConstraint(constraint);
            f.setType(FieldTypeEnum.DM_DECIMAL.name());
        } else if (cl.equals(Boolean.class)) {
            f.setType(FieldTypeEnum.DM_BOOLEAN.name());
        } else if (cl.equals(String.class)) {
            f.setType(FieldTypeEnum.DM_STRING.name());
        }
    }


    /**
     * Steps run in a fixed order and the first failure throws. The name must pass
     * StrUtil.isLowerCase and must not end with "_history". The root must have at least one
     * property, and field must not be null because getProperties is called on it.
     */
    private static void checkModelDo(String name, com.milelio.shad.engine.mdrs.core.meta.dm.Field field, List<ModelIndex> indexes){
        if(!StrUtil.isLowerCase(name)||name.endsWith("_history")){
            throw new BizException(MetaBeanError.PATTERN6,null);
        }
        if(MapUtils.isEmpty(field.getProperties())){
            throw new BizException(MetaBeanError.FIELD_MIN_ONE,null);
        }
        // Must run before buildField, because buildField keys the map by fieldId, which checkField
        // fills in when blank.
        checkField(field);
        Map<String,com.milelio.shad.engine.mdrs.core.meta.dm.Field> fieldMap=new HashMap<>();
        buildField(field,fieldMap,"ROOT");
        List<String> collect = new ArrayList<>();
        for (com.milelio.shad.engine.mdrs.core.meta.dm.Field value : fieldMap.values()) {
            if("ROOT".equals(value.getName())){
                continue;
            }
            // substring(5) drops the "ROOT." prefix, so "ROOT.addr.city" becomes "addr.city", the
            // form index field names must use.
            collect.add(value.getName().substring(5));
        }
        checkIndex(indexes,collect);
    }

    /**
     * A null or empty index list passes. Indexes are processed in order and each is fully checked
     * and given an id before the next is looked at, so earlier indexes may already have new ids
     * when a later one throws.
     */
    private static void checkIndex(List<ModelIndex> indexes,List<String> fieldNames){

        List<String> indexNameList = new ArrayList<>();
        List<String> indexFieldList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(indexes)) {
            for (ModelIndex index : indexes) {
                String indexName = index.getName();
                // The duplicate-name check runs before the field-existence check, so a repeated
                // name is reported even if its fields are also wrong.
                if (indexNameList.contains(indexName)) {
                    throw new BizException(MdsError.DUPLICATE_INDEX_NAME,null);
                }
                indexNameList.add(indexName);

                for (ModelIndexField indexField : index.getFields()) {
                    if (!fieldNames.contains(indexField.getName())) {
                        throw new BizException(MdsError.INDEX_FIELD_NOT_EXISTS,null);
                    }
                }

                // 索引字段无论顺序如何都算重复字段，生成索引Key前先对索引字段排序
                ModelIndexField[] sortedFields = index.getFields().toArray(new ModelIndexField[0]);
                Arrays.sort(sortedFields,
                        new ModelIndexField.ModelIndexFieldCompare());

                List<String> nameTypeArray = new ArrayList<>();
                for (ModelIndexField field : sortedFields) {
                    nameTypeArray.add(field.getName() + field.getType());
                }

                // Each field contributes its name immediately followed by its type, joined with no
                // separator. Because the fields are sorted first, the same set of fields listed in
                // a different order gives the same key.
                String indexFieldKey = String.join("",nameTypeArray);
                if (indexFieldList.contains(indexFieldKey)) {
                    throw new BizException(MdsError.DUPLICATE_INDEX_FIELD,null);
                }
                indexFieldList.add(indexFieldKey);

                if (StringUtils.isBlank(index.getIndexId())) {
                    index.setIndexId(UUID.randomUUID().toString());
                }
            }
        }
    }

    /**
     * Every node gets a random UUID as fieldId when its id is blank. Object property keys are
     * checked with checkFieldKey before their values are checked. Only leaf nodes have their type
     * resolved through FieldTypeEnum.byCode; array and object nodes are recognised only by
     * comparing names. An object with no properties is accepted here, because the root is checked
     * separately by the caller.
     */
    private static void checkField(com.milelio.shad.engine.mdrs.core.meta.dm.Field field){
        if(Objects.isNull(field)){
            return;
        }
        if(FieldTypeEnum.DM_ARRAY.name().equals(field.getType())){
            if(StringUtils.isBlank(field.getFieldId())){
                field.setFieldId(UUID.randomUUID().toString());
            }

            checkField(field.getItems());
        }else if(FieldTypeEnum.DM_OBJECT.name().equals(field.getType())){
            if(StringUtils.isBlank(field.getFieldId())){
                field.setFieldId(UUID.randomUUID().toString());
            }

            Map<String, com.milelio.shad.engine.mdrs.core.meta.dm.Field> properties = field.getProperties();
            if(MapUtils.isEmpty(properties)){
                return;
            }
            for (Map.Entry<String, com.milelio.shad.engine.mdrs.core.meta.dm.Field> entry : properties.entrySet()) {
                checkFieldKey(entry.getKey());
                checkField(entry.getValue());
            }
        }else{
            if(StringUtils.isBlank(field.getFieldId())){
                field.setFieldId(UUID.randomUUID().toString());
            }
            if(Objects.isNull(FieldTypeEnum.byCode(field.getType()))){
                throw new BizException(MetaBeanError.FIELD_TYPE_CHECK_ERROR,null);
            }
        }
    }

}
