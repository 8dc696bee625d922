package com.gainscha.jzint;

/**
 * Stand-in for the jzint barcode library's symbol settings (zint numbering of symbologies).
 */
public class JzintSymbol {
    public int symbology;
    public int width;
    public int height;
    public float scale;
    public int input_mode;
    public int show_hrt;
    public int fontsize;
}
