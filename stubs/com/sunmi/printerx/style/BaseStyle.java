package com.sunmi.printerx.style;

/**
 * Stand-in for the printer SDK's line and canvas style.
 */
public class BaseStyle extends Style<BaseStyle> {
    public static BaseStyle getStyle() {
        return new BaseStyle();
    }
}
