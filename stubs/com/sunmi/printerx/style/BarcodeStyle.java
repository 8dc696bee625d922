package com.sunmi.printerx.style;

import com.sunmi.printerx.enums.HumanReadable;
import com.sunmi.printerx.enums.Symbology;

/**
 * Stand-in for the printer SDK's barcode style.
 */
public class BarcodeStyle extends Style<BarcodeStyle> {
    public int dotWidth;
    public int barHeight;
    public HumanReadable readable;
    public Symbology symbology;

    public static BarcodeStyle getStyle() {
        return new BarcodeStyle();
    }

    public BarcodeStyle setDotWidth(int dotWidth) {
        this.dotWidth = dotWidth;
        return this;
    }

    public BarcodeStyle setBarHeight(int barHeight) {
        this.barHeight = barHeight;
        return this;
    }

    public BarcodeStyle setReadable(HumanReadable readable) {
        this.readable = readable;
        return this;
    }

    public BarcodeStyle setSymbology(Symbology symbology) {
        this.symbology = symbology;
        return this;
    }
}
