/*
 * Marks a method parameter as a view attribute with an optional default; RUNTIME retention makes
 * it readable through reflection.
 */
package com.milelio.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解UI视图参数字段
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface MaxUIAttributeAnnotation {
    String defaultValue() default "";//视图默认参数值
}
