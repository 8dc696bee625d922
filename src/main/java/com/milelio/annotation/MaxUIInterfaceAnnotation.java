/*
 * Attaches a required interface path to a type; CLASS retention keeps it out of runtime
 * reflection.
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
public @interface MaxUIInterfaceAnnotation {
    String value();//接口的全路径名称
}
