/*
 * Holds the menu's look settings with default values and derives item background and text colors
 * from them. The theme counts as dark when it equals "dark", ignoring case, and dark themes use
 * fixed dark colors.
 */
package com.milelio.component;

public class MenuStyle {
    public String menuItemBackgroundColor = "#FFD9C2";
    public String themeColor = "#FF6000";
    public String theme = "light";

    public boolean menuItemHasMargin = false;
    public String menuItemRadius = "";
    public String size = "middle";
    public boolean colorLump = false;

    public boolean isDark() {
        return "dark".equalsIgnoreCase(theme);
    }

    /**
     * Selected items use themeColor in the dark theme and menuItemBackgroundColor otherwise;
     * unselected items use a fixed color for each theme.
     */
    public String getItemBackgroundColor(boolean isSelected) {
        if (isSelected) {
            if (isDark()) {
                return themeColor;
            }
            return menuItemBackgroundColor;
        }

        if (isDark()) {
            return "#363B44";
        }

        return "#FFFFFF";
    }

    /**
     * Disabled takes priority over selected. In the light theme a selected item uses themeColor;
     * in the dark theme it uses a fixed color.
     */
    public String getItemTextColor(boolean disable, boolean selected) {
        if (isDark()) {
            if (disable) {
                return "#64676E";
            }

            if (selected) {
                return "#FFFFFF";
            }

            return "#B6B8BB";
        } else {
            if (disable) {
                return "#D1D2D4";
            }

            if (selected) {
                return themeColor;
            }

            return "#929499";
        }
    }
}
