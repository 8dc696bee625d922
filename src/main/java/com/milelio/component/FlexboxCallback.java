/*
 * Callback notified with the affected flexbox when it is shown or hidden.
 */
package com.milelio.component;

import com.milelio.component.atom.flexbox.MaxUIFlexbox;

public interface FlexboxCallback {
    void onShow(MaxUIFlexbox flexbox);

    void onHide(MaxUIFlexbox flexbox);
}
