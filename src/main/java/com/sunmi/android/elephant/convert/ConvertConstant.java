/*
 * Tag values that a schema entry's "tag" field uses to select the container, text, table or
 * dividing builder.
 */
package com.sunmi.android.elephant.convert;

public class ConvertConstant {
    public static final String TAG_CONTAINER = "container";
    public static final String TAG_TEXT = "text";
    public static final String TAG_TABLE = "table";
    public static final String TAG_DIVIDING = "dividing";
}
