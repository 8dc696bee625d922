/*
 * One tab bar entry: a centered, padded column with an icon above a title. onCreateView assigns
 * the four state colors and wires a click handler. A click on an enabled, not yet pressed item
 * sets pressed, after which further clicks are ignored. setDisable mirrors Boolean values into
 * disabled, which the click handler checks.
 */
package com.milelio.component.tabbar;

import android.view.View;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaEdge;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.milelio.component.atom.icon.MaxUIIcon;
import com.milelio.component.text.MaxUIText;
import com.milelio.core.ComponentLayout;
import com.milelio.core.MaxUIContext;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.MaxUIDensityHelper;

public class MaxUITabBarItem extends ComponentLayout<FlexboxLayout> {

    public boolean disabled;
    public boolean pressed;

    public MaxUIIcon icon;
    public MaxUIText title;

    public String normalColor;
    public String selectedColor;
    public String disabledColor;
    public String selectedDisabledColor;

    public MaxUITabBarItem() {
    }

    public MaxUITabBarItem(MaxUIContext context) {
        super(context);
    }

    @Override
    public FlexboxLayout onCreateView() {
        // The color strings are assigned here, so they stay null until the view has been created.
        normalColor = "#A4A6AA";
        selectedColor = "#FF6000";
        disabledColor = "#D1D2D4";
        selectedDisabledColor = "#FFBB91";

        FlexboxLayout flexboxLayout = new FlexboxLayout(getAndroidContext(), getNode());

        getNode().setFlexDirection(YogaFlexDirection.COLUMN);
        // Padding is 16 adapted units on every edge, converted to pixels.
        getNode().setPadding(YogaEdge.ALL, MaxUIDensityHelper.scale2px(getDisplay(), MaxUIDensityHelper.cal4AdaptScreen(16)));
        getNode().setJustifyContent(YogaJustify.CENTER);
        getNode().setAlignItems(YogaAlign.CENTER);

        icon = new MaxUIIcon(getMaxUIContext());
        // The icon is a square of 48 adapted units; the title font below uses 24.
        icon.setWidth(MaxUIDensityHelper.cal4AdaptScreen(48));
        icon.setHeight(MaxUIDensityHelper.cal4AdaptScreen(48));

        title = new MaxUIText(getMaxUIContext());
        title.setFontSize(Float.valueOf(MaxUIDensityHelper.cal4AdaptScreen(24f)));

        flexboxLayout.addViewNode(icon.getViewNode());
        flexboxLayout.addViewNode(title.getViewNode());

        flexboxLayout.setOnClickListener(this::onItemClick);

        return flexboxLayout;
    }

    private void onItemClick(View v) {
        // Nothing here resets pressed, so after the first accepted click every later click returns
        // early.
        if (disabled || pressed) return;
        if (!pressed) {
            pressed = true;
        }
    }

    @Override
    public void setDisable(Object disable) {
        super.setDisable(disable);
        // Values that are not Booleans, such as the string "true", still reach the base class but
        // leave disabled unchanged.
        if (disable instanceof Boolean) {
            if (this.disabled != (Boolean) disable) {
                this.disabled = (Boolean) disable;
            }
        }
    }

}
