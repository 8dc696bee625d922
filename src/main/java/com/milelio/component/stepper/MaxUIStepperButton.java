/*
 * A round, outlined button holding one icon. buildLayout runs from the constructor: it centres a
 * white container with an orange border inside the row and places a MaxUIIcon in it. The icon name
 * is fixed at construction, while setIcon applies the colour and loads that icon source.
 * setDisable dims the button and stops clicks.
 */
package com.milelio.component.stepper;

import android.view.View;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.atom.icon.MaxUIIcon;
import com.milelio.component.ValueConverter;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.MaxUIContext;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.MaxUIDensityHelper;

public final class MaxUIStepperButton extends ComponentLayout {

    public final String iconName;
    public MaxUIIcon icon;

    // ui
    public MaxUIFlexbox container;

    public MaxUIStepperButton(MaxUIContext context, String iconName) {
        super(context);
        this.iconName = iconName;
        this.buildLayout();
    }

    /**
     * Order matters: container must exist before setContainerSize, and icon before setIconSize.
     */
    public final void buildLayout() {

        getNode().setFlexDirection(YogaFlexDirection.ROW);
        getNode().setJustifyContent(YogaJustify.CENTER);
        getNode().setAlignItems(YogaAlign.CENTER);

        container = new MaxUIFlexbox(this.getMaxUIContext());
        this.setContainerSize(Float.valueOf(MaxUIDensityHelper.cal4AdaptScreen(44.0F, 24.0F)));
        container.getNode().setJustifyContent(YogaJustify.CENTER);
        container.getNode().setAlignItems(YogaAlign.CENTER);
        container.setBackgroundColor("#FFFFFF");
        container.setBorderColor("#FF6000");
        container.setBorderWidth(2.0F);
        // A radius of Integer.MAX_VALUE, far above half the side, rounds the square container into
        // a full circle.
        container.setBorderRadiusAll(Integer.MAX_VALUE);

        icon = new MaxUIIcon(this.getMaxUIContext());
        this.setIconSize(MaxUIDensityHelper.cal4AdaptScreen(28.0F));

        container.add(icon);
        add(container);
    }

    @Override
    public void add(Component component, int index) {
        // The native view node is appended at the end regardless of index, so the order of add
        // calls alone decides placement.
        super.add(component, index);
        ((FlexboxLayout) this.getView()).addViewNode(component.getViewNode());
    }

    /**
     * Non-String values are ignored, leaving the previous colour and icon source in place.
     */
    public void setIcon(final Object icon) {
        if (icon instanceof String) {
            this.icon.setColor((String) icon);
            this.icon.setIconSource(iconName);
        }
    }

    public void setIconSize(final Object svgSize) {
        int size = ValueConverter.toInt(svgSize);

        // A size of zero or less falls back to the adapted default of 28.
        if (size <= 0) {
            size = Math.round(MaxUIDensityHelper.cal4AdaptScreen(28f));
        }

        this.icon.setWidth(size);
        this.icon.setHeight(size);
    }

    @Override
    public View onCreateView() {
        return new FlexboxLayout(this.getAndroidContext(), this.getNode());
    }

    @Override
    public void setDisable(Object disable) {
        super.setDisable(disable);
        // Only Boolean values change the look: true sets alpha 0.5 and disables clicks, false
        // restores alpha 1 and clicks; other types reach only super.setDisable.
        if (disable instanceof Boolean) {
            boolean dis = (Boolean) disable;
            ((FlexboxLayout) this.getView()).setAlpha(dis ? 0.5F : 1F);
            ((FlexboxLayout) this.getView()).setClickable(!dis);
        }
    }

    public void setContainerSize(final Object containerSize) {
        int size = ValueConverter.toInt(containerSize);

        // Zero or less falls back to the adapted default of 44.
        if (size <= 0) {
            size = Math.round(MaxUIDensityHelper.cal4AdaptScreen(44f));
        }

        this.container.setWidth(size);
        this.container.setHeight(size);
        // The radius is applied again so the resized square stays a circle.
        this.container.setBorderRadiusAll(Integer.MAX_VALUE);
    }


}
