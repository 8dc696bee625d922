package com.sunmi.printerx.style;

import com.sunmi.printerx.enums.ErrorLevel;

/**
 * Stand-in for the printer SDK's QR code style.
 */
public class QrStyle extends Style<QrStyle> {
    public int dot;
    public ErrorLevel errorLevel;

    public static QrStyle getStyle() {
        return new QrStyle();
    }

    public QrStyle setDot(int dot) {
        this.dot = dot;
        return this;
    }

    public QrStyle setErrorLevel(ErrorLevel errorLevel) {
        this.errorLevel = errorLevel;
        return this;
    }
}
