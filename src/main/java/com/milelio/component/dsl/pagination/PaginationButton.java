/*
 * A button used as the previous or next control of pagination, built as a centered row. The row
 * holds a left icon, a text label and a right icon, with both icons hidden until setDirection
 * shows one. Press and release callbacks darken and restore the background, but only after
 * setPaginationEnabled has marked the button enabled. setButtonSize applies per-size font, minimum
 * width and icon metrics. setPaginationEnabled switches the icon tint, text color and the view's
 * enabled flag together.
 */
package com.milelio.component.dsl.pagination;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaEdge;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.milelio.component.R;
import com.milelio.component.ValueConverter;
import com.milelio.component.atom.icon.MaxUIIcon;
import com.milelio.component.text.MaxUIText;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.MaxUIContext;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.MaxUIDensityHelper;

public class PaginationButton extends ComponentLayout<FlexboxLayout> {
    public MaxUIIcon leftIcon;
    public MaxUIIcon rightIcon;
    public MaxUIText label;
    /**
     * Stays null until setPaginationEnabled runs; the press and release callbacks give no press
     * feedback while it is still null.
     */
    public Boolean enabledState = null;

    public PaginationButton(MaxUIContext context){
        super(context);
    }

    @Override
    public FlexboxLayout onCreateView() {
        // The button fills its parent's height, hugs its content in width, and gets 10 scaled
        // units of padding on the left and right.
        FlexboxLayout ret = new FlexboxLayout(getAndroidContext(), getNode());
        getNode().setWidthAuto();
        getNode().setFlexDirection(YogaFlexDirection.ROW);
        getNode().setHeightPercent(100);
        getNode().setAlignItems(YogaAlign.CENTER);
        getNode().setJustifyContent(YogaJustify.CENTER);
        getNode().setPadding(YogaEdge.LEFT, MaxUIDensityHelper.scale2px(getDisplay(), 10f));
        getNode().setPadding(YogaEdge.RIGHT, MaxUIDensityHelper.scale2px(getDisplay(),10f));
        leftIcon = new MaxUIIcon(getMaxUIContext());
        rightIcon = new MaxUIIcon(getMaxUIContext());
        leftIcon.setVisibility("gone");
        rightIcon.setVisibility("gone");
        leftIcon.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        rightIcon.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        label = new MaxUIText(getMaxUIContext());
        label.setWidthAuto();
        label.setHeightPercent(100);
        label.setTextAlign("centerVertical");

        // Insertion order fixes the visual order: left icon, then label, then right icon.
        ret.addViewNode(leftIcon.getViewNode());
        ret.addViewNode(label.getViewNode());
        ret.addViewNode(rightIcon.getViewNode());

        setOnReleaseFunc(new OnReleaseFunc() {
            @Override
            public boolean call(Component component) {
                if (Boolean.TRUE.equals(enabledState)) {
                    // Release restores #F6F6F6, the same resting color that setPaginationEnabled
                    // applies.
                    setBackgroundColor("#F6F6F6");
                }
                return false;
            }

        });
        setOnPressCallback(new OnPressFunc() {
            @Override
            public boolean call(Component component) {
                if (Boolean.TRUE.equals(enabledState)) {
                    // Press shows #E4E4E5 as feedback; a disabled button, or one never configured,
                    // keeps its background.
                    setBackgroundColor("#E4E4E5");
                }
                return false;
            }
        });
        return ret;
    }

    public void setButtonSize(String value) {
        // Any value other than small or large, such as middle, takes the default metrics. Before
        // screen adaptation these are font 24, minimum width 164, icon 32 and icon margin 12.
        switch (value) {
            case "small":
                Float fontSmall = MaxUIDensityHelper.cal4AdaptScreen(20f);
                label.setFontSize(fontSmall);
                setMinWidth(MaxUIDensityHelper.cal4AdaptScreen(124f));
                setIconLayout(MaxUIDensityHelper.cal4AdaptScreen(24f), MaxUIDensityHelper.cal4AdaptScreen(10f));
                break;
            case "large":
                Float fontlarge = MaxUIDensityHelper.cal4AdaptScreen(28f);
                label.setFontSize(fontlarge);
                setMinWidth(MaxUIDensityHelper.cal4AdaptScreen(194f));
                setIconLayout(MaxUIDensityHelper.cal4AdaptScreen(40f), MaxUIDensityHelper.cal4AdaptScreen(14f));
                break;
            default:
                Float fontDefault = MaxUIDensityHelper.cal4AdaptScreen(24f);
                label.setFontSize(fontDefault);
                setMinWidth(MaxUIDensityHelper.cal4AdaptScreen(164f));
                setIconLayout(MaxUIDensityHelper.cal4AdaptScreen(32f), MaxUIDensityHelper.cal4AdaptScreen(12f));
                break;
        }

    }

    /**
     * true shows only the left arrow, as for a previous button; false shows only the right arrow,
     * as for a next button.
     */
    public void setDirection(boolean previous) {
        if (previous) {
            leftIcon.setVisibility("visible");
            leftIcon.imageView.setImageResource(R.drawable.ic_arrow_to_left);
            rightIcon.setVisibility("gone");
        } else {
            leftIcon.setVisibility("gone");
            rightIcon.setVisibility("visible");
            rightIcon.imageView.setImageResource(R.drawable.ic_arrow_to_right);
        }
    }

    /**
     * Both icons get the same size. The margin goes on the side facing the label: right of the
     * left icon and left of the right icon.
     */
    public final void setIconLayout(float iconSize, float iconMargin) {
        leftIcon.setWidth(iconSize);
        leftIcon.setHeight(iconSize);
        rightIcon.setWidth(iconSize);
        rightIcon.setHeight(iconSize);
        leftIcon.setMarginRight(iconMargin);
        rightIcon.setMarginLeft(iconMargin);
    }

    public void setPaginationEnabled(boolean enabled) {
        // A call that repeats the current state returns early. The first call always applies,
        // because enabledState starts as null.
        if (enabledState != null && enabledState == enabled) {
            return;
        }

        enabledState = enabled;
        if (enabled) {
            setIconTint("#929499");
            label.setTextColor("#1B202A");
        } else {
            setIconTint("#E4E4E5");
            label.setTextColor("#E4E4E5");
        }

        // The background is reset to the resting color in both states, clearing any pressed color
        // left from a press.
        setBackgroundColor("#F6F6F6");

        getView().setEnabled(enabled);
    }

    public final void setIconTint(String color) {
        // Color.parseColor throws IllegalArgumentException for an unparseable string. The same
        // tint goes to both icons, whether or not they are visible.
        ImageViewCompat.setImageTintList(
                leftIcon.imageView,
                ColorStateList.valueOf(Color.parseColor(color))
        );
        ImageViewCompat.setImageTintList(
                rightIcon.imageView,
                ColorStateList.valueOf(Color.parseColor(color))
        );
    }

    public void setIconSize(Object value) {
        // When ValueConverter.toInteger returns null the icons are left unchanged. Otherwise the
        // integer is used as both width and height with no screen adaptation, unlike the sizes set
        // by setButtonSize.
        Integer svalue = ValueConverter.toInteger(value);
        if (svalue != null) {
            leftIcon.setWidth(svalue.intValue());
            leftIcon.setHeight(svalue);
            rightIcon.setWidth(svalue.intValue());
            rightIcon.setHeight(svalue);
        }
    }

}
