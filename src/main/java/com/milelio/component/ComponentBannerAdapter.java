/*
 * Shows each banner item's component as one page of a RecyclerView-backed banner. Every page
 * holder is an empty full-size FrameLayout. On bind, the component's view is detached from
 * wherever it sits and moved into that holder, because an Android view can have only one parent.
 */
package com.milelio.component;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.milelio.component.banner.BannerItem;
import com.milelio.core.Component;
import com.youth.banner.adapter.BannerAdapter;

public class ComponentBannerAdapter extends BannerAdapter {

    /**
     * The adapter is built with no initial data list.
     */
    public ComponentBannerAdapter() {
        super(null);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // With a view cache size of zero, pages scrolled off screen are not kept as already-bound
        // holders. Each page shown again goes through onBindView, so its component view is moved
        // back in.
        recyclerView.setItemViewCacheSize(0);
    }

    @Override
    public Object onCreateHolder(ViewGroup parent, int viewType) {
        FrameLayout frameLayout = new FrameLayout(parent.getContext());
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new FrameViewHolder(frameLayout);
    }

    @Override
    public void onBindView(Object holder, Object data, int position, int size) {
        FrameViewHolder frameViewHolder = (FrameViewHolder) holder;
        BannerItem BannerItem = (BannerItem) data;
        Component<?> component = BannerItem.getComponent();
        FrameLayout itemView = (FrameLayout) frameViewHolder.itemView;
        View sub = component.getView();
        // A recycled holder may still contain another item's view, so it is emptied first.
        itemView.removeAllViews();
        // The old parent is cast to FrameLayout, which holds when it is another page holder. Any
        // other parent type throws ClassCastException. Adding a view that still has a parent
        // throws IllegalStateException.
        FrameLayout parent = (FrameLayout) sub.getParent();
        if (parent != null) {
            parent.removeView(sub);
        }
        itemView.addView(sub);
    }

}
