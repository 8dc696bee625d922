package com.milelio.shad.engine.seadragon.api.annotation;

import com.milelio.shad.engine.seadragon.enums.JsEngineVersionEnum;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * JsApi声明
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface QuickJsApiComponent {
    /**
     *  描述
     */
    String desc() default "";

    /**
     * 分组
     */
    String group() default "";

    /**
     * jsapi 版本号
     */
    JsEngineVersionEnum version() default JsEngineVersionEnum.V1;
}
