/*
 * Attaches an optional description to a method; RUNTIME retention keeps it readable through
 * reflection while the app runs.
 */
package com.milelio.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * UI视图方法
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface MaxUIMethodAnnotation {
    String desc() default "";//方法描述
}
