/*
 * Runtime-retained marker annotation with no members, applicable only to fields, so reflection can
 * find it.
 */
package com.milelio.platform.dynamic.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Required {

}
