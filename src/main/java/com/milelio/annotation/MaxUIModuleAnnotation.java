/*
 * Annotates a type with a required module name, an optional description and a lazy flag that
 * defaults to false; retention is CLASS only.
 */
package com.milelio.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE})
public @interface MaxUIModuleAnnotation {
    String desc() default "";

    String name();

    boolean lazy() default false;
}
