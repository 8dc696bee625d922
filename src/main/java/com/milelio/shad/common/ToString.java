/*
 * Serializable base class whose toString lists the object's non-static, non-transient fields by
 * reflection, in Commons Lang short-prefix style.
 */
package com.milelio.shad.common;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public abstract class ToString implements Serializable {
    public static final String DECODE_UTF8 = "UTF-8";
    private static final long serialVersionUID = -8639644877049885003L;

    @Override
    public String toString() {
        // The output looks like Foo[a=1,b=x]: the simple class name, then the fields, including
        // those declared in superclasses.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
