/*
 * Acts as a grid cell: a row-direction flexbox that wraps one full-size inner flexbox, which
 * receives every child view. Adding an image, scroll view, web view or tab page view turns on
 * child clipping for both the outer and inner views.
 */
package com.milelio.component.dsl.gridLayout;

import android.view.View;

import com.facebook.yoga.YogaFlexDirection;
import com.milelio.component.GridItemPropsParser;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.image.MaxUIImage;
import com.milelio.component.scroll.MaxUIScrollView;
import com.milelio.component.tab.MaxUITabPageView;
import com.milelio.component.webview.MaxUIWebView;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.FlexboxLayout;

public class GridItem extends ComponentLayout {

    public MaxUIFlexbox flexbox;

    @Override
    public View onCreateView() {
        FlexboxLayout view = new FlexboxLayout(getAndroidContext(), getNode());
        getNode().setFlexDirection(YogaFlexDirection.ROW);

        flexbox = new MaxUIFlexbox(getMaxUIContext());
        flexbox.setWidthPercent(100);
        flexbox.setHeightPercent(100);

        view.addViewNode(flexbox.getViewNode());
        return view;
    }

    @Override
    public void add(Component item, int index) {
        // The child is recorded in this cell's list, but its view goes into the inner flexbox at
        // the given index.
        getChildren().add(item);
        flexbox.add(item, index);
        // Clips these content types to the cell's bounds; nothing in this class turns clipping off
        // again.
        if (item instanceof MaxUIImage
            || item instanceof MaxUIScrollView
            || item instanceof MaxUIWebView
            || item instanceof MaxUITabPageView) {
            ((FlexboxLayout) getView()).setClipChildren(true);
            ((FlexboxLayout) flexbox.getView()).setClipChildren(true);
        }
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return GridItemPropsParser.class;
    }
}
