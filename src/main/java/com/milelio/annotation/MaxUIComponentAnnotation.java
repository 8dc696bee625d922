/*
 * Tags a component class with its registered name plus an optional display name and description.
 * CLASS retention keeps it in class files but hides it from runtime reflection.
 */
package com.milelio.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解基础组件
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface MaxUIComponentAnnotation {
    String name();//视图名称, 对应注册的组件名, 必须指定, 否则会报错

    String displayName() default "";//视图显示名称

    String desc() default "";//视图描述
}
