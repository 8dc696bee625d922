/*
 * Builds and restyles a radio circle out of two flexboxes: an outer round container and a smaller
 * inner white dot. The colour fields hold the current palette, and resetState fills them with
 * defaults before the views are built. Each visual change goes through updateColors, which picks
 * the container's background and border from the checked and disabled flags. It is paired with
 * updateVisibility, which shows the dot only while checked. The setters change a flag or a colour
 * and then run both updates, so the view always matches the fields after any setter returns.
 */
package com.milelio.component;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaDisplay;
import com.facebook.yoga.YogaJustify;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.core.Component;
import com.milelio.core.MaxUIContext;
import com.milelio.layout.MaxUIDensityHelper;

/**
 * 单选指示器
 */
public class RadioIndicator {
    /**
     * Outer circle. Its background and border encode the checked and disabled state.
     */
    public MaxUIFlexbox container;
    /**
     * Inner dot. It is shown only while checked.
     */
    public MaxUIFlexbox dot;

    /**
     * Both flags are read by updateColors. checked has a setter that redraws; disabled has none,
     * so callers that write it must trigger an update themselves.
     */
    public boolean checked;
    public boolean disabled;

    /**
     * Colour strings for the four state combinations, passed straight to setBackgroundColor and
     * setBorderColor.
     */
    public String normalBgColor;
    public String disabledBgColor;
    public String checkedBgColor;
    public String borderColor;
    public String checkedDisabledBgColor;
    public String disabledBorderColor;

    /**
     * resetState runs before the views are built, so the palette is set first. No colour is
     * applied to the container here; it appears only once updateColors runs, for example through
     * setChecked.
     */
    public RadioIndicator(MaxUIContext context) {
        resetState();

        container = new MaxUIFlexbox(context);
        container.setItemAlignment(YogaAlign.CENTER);
        container.setContentJustify(YogaJustify.CENTER);
        // Width and height use the same adapted value, so the container is square, and the 50%
        // radius set in buildDot makes it a circle.
        container.setWidth(MaxUIDensityHelper.cal4AdaptScreen(32.0F, 18.0F));
        container.setHeight(MaxUIDensityHelper.cal4AdaptScreen(32.0F, 18.0F));

        buildDot(context);
    }

    /**
     * The dot is a 12-unit white circle. removeAll runs before add, so calling buildDot again
     * replaces the dot instead of stacking a second one.
     */
    public void buildDot(MaxUIContext context) {
        dot = new MaxUIFlexbox(context);
        dot.getNode().setDisplay(YogaDisplay.FLEX);
        dot.setWidth(MaxUIDensityHelper.cal4AdaptScreen(12.0F));
        dot.setHeight(MaxUIDensityHelper.cal4AdaptScreen(12.0F));
        dot.setBorderRadiusAll("50%");
        dot.setBackgroundColor("#FFFFFF");
        dot.setBorderRadiusAll("50%");

        container.setBorderRadiusAll("50%");
        container.removeAll();
        container.add(dot);
    }

    /**
     * 重置默认状态
     */
    public void resetState() {
        // Defaults are unchecked and enabled, with the orange checked colour and a grey border
        // shared by the enabled and disabled states.
        this.checked = false;
        this.disabled = false;

        this.normalBgColor = "#FFFFFF";
        this.disabledBgColor = "#F6F6F6";
        this.checkedBgColor = "#FF6000";
        this.checkedDisabledBgColor = "#FFBB91";
        this.borderColor = "#D1D2D4";
        this.disabledBorderColor = "#D1D2D4";
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * 更新颜色
     */
    public void updateColors() {
        // Checked states draw a filled circle with no border. Unchecked states draw the background
        // with a 2-unit border. For example, disabled and checked with the defaults gives
        // "#FFBB91" and border width 0.
        if (disabled) {
            if (checked) {
                container.setBackgroundColor(checkedDisabledBgColor);
                container.setBorderWidth(0.0F);
            } else {
                container.setBackgroundColor(disabledBgColor);
                container.setBorderWidth(MaxUIDensityHelper.cal4AdaptScreen(2.0F));
                container.setBorderColor(disabledBorderColor);
            }
        } else {
            if (checked) {
                container.setBackgroundColor(checkedBgColor);
                container.setBorderWidth(0.0F);
            } else {
                container.setBackgroundColor(normalBgColor);
                container.setBorderWidth(MaxUIDensityHelper.cal4AdaptScreen(2.0F));
                container.setBorderColor(borderColor);
            }
        }
    }

    /**
     * 更新可见性
     */
    public void updateVisibility() {
        // The dot is hidden with "gone" rather than made transparent, so an unchecked circle shows
        // only the container's background and border.
        if (checked) {
            getDot().setVisibility("visible");
        } else {
            getDot().setVisibility("gone");
        }
    }

    /**
     * 设置圆角
     */
    public void setBorderRadius(Object radius) {
        // The same radius goes to both circles so the dot keeps the outer shape.
        container.setBorderRadiusAll(radius);
        getDot().setBorderRadiusAll(radius);
    }

    public Component<?> getDot() {
        return dot;
    }

    /**
     * 设置选中且禁用的背景色
     */
    public void setCheckedDisabledColor(Object props) {
        // Non-string values are ignored. An unchanged colour skips the redraw, while a new one
        // repaints at once in the current state.
        if (props instanceof String) {
            String color = (String) props;

            if (!color.equals(checkedDisabledBgColor)) {
                checkedDisabledBgColor = color;

                updateColors();
                updateVisibility();
            }
        }
    }

    /**
     * 设置选中状态
     */
    public void setChecked(boolean checked) {
        // Always repaints, even when the flag is unchanged.
        this.checked = checked;

        updateColors();
        updateVisibility();
    }

    /**
     * 设置选中背景色
     */
    public void setCheckedColor(Object props) {
        // Same rules as setCheckedDisabledColor, but for the enabled checked colour.
        if (props instanceof String) {
            String color = (String) props;

            if (!color.equals(checkedBgColor)) {
                checkedBgColor = color;

                updateColors();
                updateVisibility();
            }
        }
    }
}
