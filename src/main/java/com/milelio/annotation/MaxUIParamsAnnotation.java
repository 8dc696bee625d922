/*
 * Names and describes a method parameter; both values default to empty strings, and RUNTIME
 * retention makes them readable through reflection.
 */
package com.milelio.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * UI视图方法参数
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface MaxUIParamsAnnotation {
    String name() default "";//参数名称

    String desc() default "";//参数描述
}
