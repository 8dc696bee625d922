package com.sunmi.printerx.style;

import com.sunmi.printerx.enums.Rotate;

/**
 * Stand-in for the printer SDK's text style.
 */
public class TextStyle extends Style<TextStyle> {
    public int textSize;
    public int textSpace;
    public boolean bold;
    public boolean underline;
    public boolean antiColor;
    public Rotate rotate;

    public static TextStyle getStyle() {
        return new TextStyle();
    }

    public TextStyle setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public TextStyle setTextSpace(int textSpace) {
        this.textSpace = textSpace;
        return this;
    }

    public TextStyle enableBold(boolean bold) {
        this.bold = bold;
        return this;
    }

    public TextStyle enableUnderline(boolean underline) {
        this.underline = underline;
        return this;
    }

    public TextStyle enableAntiColor(boolean antiColor) {
        this.antiColor = antiColor;
        return this;
    }

    public TextStyle setRotate(Rotate rotate) {
        this.rotate = rotate;
        return this;
    }
}
