/*
 * Describes view metadata on a method: a numeric type, a key, a title and whether variables are
 * supported. CLASS retention hides it from reflection.
 */
package com.milelio.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 定义视图元数据
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD})
public @interface MaxUIFieldAnnotation {
    int type() default 0;

    String name() default "";//属性键值

    String title() default "";

    boolean supportVariable() default true;
}
