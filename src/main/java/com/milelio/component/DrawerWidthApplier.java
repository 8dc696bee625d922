/*
 * Applies width values parsed from a style to the drawer panel. Auto width is delegated to the
 * panel, percentages resolve against the density helper's base width, and plain values pass
 * through unchanged; unit and key are ignored.
 */
package com.milelio.component;

import com.milelio.component.drawer.MaxUIDrawerLayout;
import com.milelio.core.parser.MaxStyleParser;
import com.milelio.layout.MaxUIDensityHelper;

public class DrawerWidthApplier implements MaxStyleParser.SyntaxSugarValueHandle {

    public final MaxUIDrawerLayout drawer;

    public DrawerWidthApplier(MaxUIDrawerLayout drawer) {
        this.drawer = drawer;
    }

    @Override
    public void setAuto() {
        drawer.drawerPanel.setWidthAuto();
    }

    @Override
    public void setPercentValue(float percentValue, int unit, int key) {
        float baseSize = MaxUIDensityHelper.getBaseWidth();
        // With a base width of 375 and 80 percent, the width is 375 * 80 / 100 = 300.
        float value = baseSize * percentValue / 100f;
        drawer.drawerPanel.setWidth(value);
    }

    @Override
    public void setValue(float value, int unit, int key) {
        drawer.drawerPanel.setWidth(value);
    }

    @Override
    public void onError() {

    }
}
