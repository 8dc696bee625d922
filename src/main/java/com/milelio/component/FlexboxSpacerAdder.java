/*
 * Appends an empty, full-height flexbox spacer whenever a flexbox is shown or hidden, using a
 * wider spacer on hide.
 */
package com.milelio.component;

import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.core.ComponentLayout;
import com.milelio.layout.FlexboxLayout;

public class FlexboxSpacerAdder implements FlexboxCallback {

    @Override
    public void onShow(MaxUIFlexbox layout) {
        // Each call appends a new spacer, and none is removed here; the width is 4.58 percent.
        ComponentLayout<FlexboxLayout> spacer = new MaxUIFlexbox(layout.getMaxUIContext());
        layout.add(spacer);
        spacer.setWidthPercent(4.58F);
        spacer.setHeightPercent(100F);
    }

    @Override
    public void onHide(MaxUIFlexbox layout) {
        // Same as onShow, but the width is 8.06 percent.
        ComponentLayout<FlexboxLayout> spacer = new MaxUIFlexbox(layout.getMaxUIContext());
        layout.add(spacer);
        spacer.setWidthPercent(8.06F);
        spacer.setHeightPercent(100F);
    }
}
