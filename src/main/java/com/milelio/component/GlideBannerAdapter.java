/*
 * Banner adapter that shows each BannerItem's image with Glide, applying scaleType before loading;
 * it is created with a null data list.
 */
package com.milelio.component;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.milelio.component.banner.BannerItem;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

public class GlideBannerAdapter extends BannerImageAdapter<BannerItem> {

    /**
     * Read on every bind, so a change affects the next items bound.
     */
    public ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER;

    public GlideBannerAdapter() {
        super(null);
    }

    @Override
    public void onBindView(BannerImageHolder holder, BannerItem data, int position, int size) {
        holder.imageView.setScaleType(scaleType);
        // The load is tied to the item view and fills the holder's image view from the item's URL.
        Glide.with(holder.itemView)
                .load(data.getImageUrl())
                .into(holder.imageView);
    }

}
