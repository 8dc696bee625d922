/*
 * A plain holder with public fields and no logic; pendingKey is stored alongside the display
 * values.
 */
package com.milelio.component;

/**
 * Texts, colors and font sizes of one tab of a Tabs strip, for its normal and selected states.
 */
public class TabItem {
    public String normalText;
    public String selectedText;
    public String normalColor;
    public String selectedColor;
    public int normalFontSize;
    public int selectedFontSize;
    public String pendingKey;
}
