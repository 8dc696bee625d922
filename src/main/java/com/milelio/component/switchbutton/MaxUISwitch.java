/*
 * Builds an on/off switch component with fixed colors for the on, off and disabled states and a
 * white thumb. onCreateView creates a SwitchView, registers this component as its state listener
 * and places it as a fixed-size child inside a flex layout bound to the component's own node.
 * Props are read through SwitchPropsParser, and setDisable passes a parsed boolean on to the
 * switch view.
 */
package com.milelio.component.switchbutton;

import android.graphics.Color;
import android.view.View;

import com.facebook.yoga.YogaNode;
import com.facebook.yoga.YogaNodeFactory;
import com.milelio.common.utils.PatternUtils;
import com.milelio.common.utils.ViewUtils;
import com.milelio.component.SwitchPropsParser;
import com.milelio.component.SwitchView;
import com.milelio.core.Component;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.MaxUIDensityHelper;
import com.milelio.layout.ViewNode;

public class MaxUISwitch extends Component implements SwitchView.StateListener {
    public MaxFunction changeHandler;

    public SwitchView switchView;
    public int onColor;
    public int onDisabledColor;
    public int offColor;
    public int offDisabledColor;
    public boolean enabled = true;

    public MaxUISwitch() {
    }

    @Override
    public View onCreateView() {
        onColor = Color.parseColor("#FF6000");
        // The disabled on-color is derived from onColor by ViewUtils; the other three colors are
        // fixed values.
        onDisabledColor = ViewUtils.getDisabledColor(onColor);
        offColor = Color.parseColor("#D1D2D4");
        offDisabledColor = Color.parseColor("#F6F6F6");
        switchView = new SwitchView(getAndroidContext());
        switchView.setThumbColor(Color.WHITE);
        // The margin is 4 adapted units, converted to pixels for the current display.
        switchView.setMargin(MaxUIDensityHelper.scale2px(getDisplay(), MaxUIDensityHelper.cal4AdaptScreen(4)));
        switchView.setBackColorOn(onColor);
        switchView.setBackColorOnDisabled(onDisabledColor);
        switchView.setBackColorOff(offColor);
        switchView.setBackColorOffDisabled(offDisabledColor);
        switchView.setOnStateChangeListener(this);

        FlexboxLayout layout = new FlexboxLayout(getAndroidContext(), getNode());
        YogaNode node = YogaNodeFactory.create();
        // The switch gets its own Yoga node with a fixed size, so it does not grow with the outer
        // layout; both dimensions are adapted for the screen and then converted to pixels.
        node.setWidth(MaxUIDensityHelper.scale2px(getDisplay(), MaxUIDensityHelper.cal4AdaptScreen(80, 48)));
        node.setHeight(MaxUIDensityHelper.scale2px(getDisplay(), MaxUIDensityHelper.cal4AdaptScreen(40, 24)));
        ViewNode viewNode = new ViewNode(switchView, node);
        layout.addViewNode(viewNode);

        return layout;
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return SwitchPropsParser.class;
    }

    @Override
    public void setDisable(Object val) {
        super.setDisable(val);
        // A null value still reaches the base class, but the switch view keeps its current
        // disabled state.
        if (val != null) {
            switchView.setDisabled(PatternUtils.parseBoolean(val));
        }
    }
}
