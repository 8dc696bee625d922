/*
 * A Material TabLayout whose only addition is a constructor that takes just a Context.
 */
package com.milelio.component.tab;

import android.content.Context;

import com.google.android.material.tabs.TabLayout;

/**
 * The tab strip of a MaxUITabView.
 */
public class MaxTabLayoutView extends TabLayout {

    public MaxTabLayoutView(Context context) {
        super(context);
    }
}
