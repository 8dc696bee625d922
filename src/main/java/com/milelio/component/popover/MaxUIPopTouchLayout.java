/*
 * Supplies the touch container for popover content: a flexbox component whose layout object and
 * view are both ClickableFlexbox instances built from the component's own node, so the popover can
 * cast the view and attach a touch listener.
 */
package com.milelio.component.popover;

import android.view.View;

import com.milelio.component.ClickableFlexbox;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.core.MaxUIContext;
import com.milelio.layout.FlexboxLayout;

public class MaxUIPopTouchLayout extends MaxUIFlexbox {

    public MaxUIPopTouchLayout(MaxUIContext maxUIContext) {
        super(maxUIContext);
    }

    @Override
    public FlexboxLayout createFlexboxLayout() {
        return new ClickableFlexbox(getAndroidContext(), getNode());
    }

    @Override
    public View onCreateView() {
        return new ClickableFlexbox(getAndroidContext(), getNode());
    }

}
