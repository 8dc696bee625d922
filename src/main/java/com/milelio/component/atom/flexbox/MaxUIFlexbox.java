/*
 * Wraps the component's yoga node in a FlexboxLayout and keeps that view's children in step with
 * the component tree. Each add or remove first updates the base component list, then applies the
 * same change to the layout at the same index. The layout's press and release callbacks call
 * optional listeners. When press highlighting is on, they also swap the background for a pressed
 * shade and restore it on release. Methods that cast getView() need onCreateView to have run
 * first.
 */
package com.milelio.component.atom.flexbox;

import android.view.View;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaEdge;
import com.facebook.yoga.YogaJustify;
import com.facebook.yoga.YogaOverflow;
import com.facebook.yoga.YogaValue;
import com.milelio.common.utils.ViewUtils;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.MaxUIContext;
import com.milelio.core.helper.BackgroundHelper;
import com.milelio.layout.FlexboxLayout;

public class MaxUIFlexbox extends ComponentLayout {
    public interface PressListener {
        void onPress();
    }
    public interface ReleaseListener {
        void onRelease();
    }

    /**
     * Either listener may be null; a null listener is skipped and does not by itself mark the
     * touch as consumed.
     */
    public PressListener pressListener;
    public ReleaseListener releaseListener;
    public boolean pressHighlight = false;
    /**
     * Background colour captured at press time and put back at release; it is only meaningful
     * after a press with highlighting on.
     */
    public int savedColor;

    public MaxUIFlexbox() {
        super();
    }

    public MaxUIFlexbox(MaxUIContext context) {
        super(context);
    }

    @Override
    public void add(Component component, int index) {
        // The base list is updated before the view, so both hold the new child at the same index,
        // which remove(int) relies on.
        super.add(component, index);

        FlexboxLayout layout = (FlexboxLayout)getView();
        layout.addViewNode(component.getViewNode(), index);
    }

    @Override
    public void remove(Component component) {
        super.remove(component);

        FlexboxLayout layout = (FlexboxLayout)getView();
        layout.removeView(component.getView());
    }

    @Override
    public void remove(int index) {
        super.remove(index);

        FlexboxLayout layout = (FlexboxLayout)getView();
        layout.removeViewAt(index);
    }

    @Override
    public void removeAll() {
        super.removeAll();

        FlexboxLayout layout = (FlexboxLayout)getView();
        layout.removeAllViews();
    }

    public FlexboxLayout createFlexboxLayout() {
        final FlexboxLayout layout = new FlexboxLayout(getAndroidContext(), getNode());

        layout.setOnPressListener(new FlexboxLayout.OnPressListener() {
            @Override
            public boolean onPress() {
                // The touch counts as consumed only when a listener or highlighting acted on it;
                // with neither, false is returned.
                boolean consumed = false;
                if (pressListener != null) {
                    consumed = true;
                    pressListener.onPress();
                }
                if (pressHighlight) {
                    consumed = true;
                    savedColor = backgroundHelperOf(MaxUIFlexbox.this).getBackgroundColor();
                    // The stored colour, not the pressed shade, is what the release callback
                    // restores.
                    setBackgroundColor(ViewUtils.getPressedColor(savedColor));
                }
                return consumed;
            }
        });
        layout.setOnReleaseListener(new FlexboxLayout.OnReleaseListener() {
            @Override
            public boolean onRelease() {
                boolean consumed = false;
                if (releaseListener != null) {
                    consumed = true;
                    releaseListener.onRelease();
                }
                // Restoring depends on savedColor set by the matching press; a release with no
                // prior highlighted press writes whatever value was stored last.
                if (pressHighlight) {
                    consumed = true;
                    setBackgroundColor(savedColor);
                }
                return consumed;
            }
        });

        return layout;
    }

    @Override
    public View onCreateView() {
        return createFlexboxLayout();
    }

    @Override
    public String toString() {
        return super.toString() + " justifyContent = " + getNode().getJustifyContent() + ", alignItems = " + getNode().getAlignItems();
    }

    public void setContentJustify(YogaJustify justify) {
        getNode().setJustifyContent(justify);
    }

    /**
     * Clipping on the Android view follows the yoga overflow setting, so drawing matches layout in
     * both states.
     */
    public void setOverflowHidden(boolean isOverflow) {
        if(isOverflow){
            getNode().setOverflow(YogaOverflow.HIDDEN);
            ((FlexboxLayout)getView()).setClipChildren(true);
        }else{
            getNode().setOverflow(YogaOverflow.VISIBLE);
            ((FlexboxLayout)getView()).setClipChildren(false);
        }
    }

    public void setItemAlignment(YogaAlign align) {
        getNode().setAlignItems(align);
    }

    public YogaValue getBottomPosition() {
        return getNode().getPosition(YogaEdge.BOTTOM);
    }

    public static BackgroundHelper backgroundHelperOf(MaxUIFlexbox flexbox) {
        return flexbox.getBackgroundHelper();
    }
}
