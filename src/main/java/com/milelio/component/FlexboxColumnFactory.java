/*
 * On each callback, appends a new, empty flexbox child that spans the parent's full height. onShow
 * gives it 14.39% of the width and onHide gives it 17.87%. Repeated calls add more children rather
 * than resizing an earlier one.
 */
package com.milelio.component;

import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.core.ComponentLayout;
import com.milelio.layout.FlexboxLayout;

public class FlexboxColumnFactory implements FlexboxCallback {
    @Override
    public void onShow(MaxUIFlexbox flexbox) {
        ComponentLayout<FlexboxLayout> layout = new MaxUIFlexbox(flexbox.getMaxUIContext());
        flexbox.add(layout);
        layout.setWidthPercent(14.39f);
        layout.setHeightPercent(100);
    }

    @Override
    public void onHide(MaxUIFlexbox flexbox) {
        ComponentLayout<FlexboxLayout> layout = new MaxUIFlexbox(flexbox.getMaxUIContext());
        flexbox.add(layout);
        layout.setWidthPercent(17.87f);
        layout.setHeightPercent(100);
    }

}
