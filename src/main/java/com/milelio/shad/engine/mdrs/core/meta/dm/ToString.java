/*
 * Gives subclasses a reflection-based toString.
 */
package com.milelio.shad.engine.mdrs.core.meta.dm;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public abstract class ToString implements Serializable{
    private static final long serialVersionUID = 4403483199639711497L;
    public static final String DECODE_UTF8 = "UTF-8";

    @Override
    public String toString() {
        // Reads every field reflectively and prints them in the short-prefix style, as
        // ClassName[field=value,...].
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
