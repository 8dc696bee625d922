/*
 * Uses reflection to check that every field marked Required on an object's class holds a non-null
 * value, and throws on the first one that does not.
 */
package com.milelio.platform.dynamic.utils;

import com.milelio.platform.dynamic.config.Required;
import com.milelio.platform.dynamic.exception.DynamicConfigException;

import java.lang.reflect.Field;

public class ValidateUtil {

    public static void validate(Object object) {

        if (object == null) {
            throw new IllegalArgumentException("The object is null");
        }

        try {
            Class<?> clazz = object.getClass();
            // Only the class's own declared fields are scanned; fields inherited from superclasses
            // are not inspected.
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                if (field.isAnnotationPresent(Required.class)) {
                    field.setAccessible(true);
                    Object value = field.get(object);
                    if (value == null) {
                        throw new IllegalArgumentException("Field " + field.getName() + " is null");
                    }
                }
            }
        } catch (Exception e) {
            throw new DynamicConfigException(e);
        }
    }
}
