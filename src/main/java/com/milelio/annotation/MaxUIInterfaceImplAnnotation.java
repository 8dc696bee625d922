/*
 * Marks a type as an implementation of a named interface, with an integer priority defaulting to
 * 0; retention is CLASS only.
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
public @interface MaxUIInterfaceImplAnnotation {
    String value();//接口的全路径名称

    int priority() default 0;//接口实现优先级
}
