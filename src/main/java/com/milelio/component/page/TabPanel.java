/*
 * Holds one tab's content in a Flexbox view: each child is registered with the component tree,
 * then its view node is attached to that layout.
 */
package com.milelio.component.page;

import android.view.View;

import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.layout.FlexboxLayout;

/**
 * 代表每个 Tabbar 项
 */
public class TabPanel extends ComponentLayout {

    @Override
    public void add(Component childComponent) {
        super.add(childComponent);
        ((FlexboxLayout) getView()).addViewNode(childComponent.getViewNode());
    }

    @Override
    public View onCreateView() {
        return new FlexboxLayout(getAndroidContext(), getNode());
    }
}
