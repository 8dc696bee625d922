/*
 * A plain ScrollView subclass with constructors for creation in code and for inflation with XML
 * attributes; it adds no behaviour.
 */
package com.milelio.component.atom.flexbox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Vertical scroller of a scrollFlexLayout (R.layout.scroll_view_vertical); it holds the horizontal
 * scroller that holds the flex content.
 */
public class VerticalScrollView extends ScrollView {

    public VerticalScrollView(Context context) {
        super(context);
    }

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
