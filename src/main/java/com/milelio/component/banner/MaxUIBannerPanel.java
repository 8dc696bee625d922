/*
 * Fills its parent at 100% width and height and stacks its child components in a FlexboxLayout,
 * adding each child's view node as it is added.
 */
package com.milelio.component.banner;

import android.view.View;

import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.layout.FlexboxLayout;

public class MaxUIBannerPanel extends ComponentLayout {


    @Override
    public void add(Component child, int childPosition) {
        // Registers the child with the component tree before its view node is attached to the
        // layout.
        super.add(child, childPosition);

        ((FlexboxLayout) getView()).addViewNode(child.getViewNode());
    }

    @Override
    public View onCreateView() {
        getNode().setWidthPercent(100f);
        getNode().setHeightPercent(100f);

        return new FlexboxLayout(getAndroidContext(), getNode());
    }
}
