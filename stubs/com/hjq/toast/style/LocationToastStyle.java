package com.hjq.toast.style;

import android.content.Context;
import android.view.View;

import com.hjq.toast.config.IToastStyle;

/**
 * Stand-in for the toast library's positioned style (the library is not served): a view maker plus
 * gravity, offsets and margins.
 */
public class LocationToastStyle implements IToastStyle {
    private final IToastStyle style;
    public final int gravity;
    public final int xOffset;
    public final int yOffset;
    public final float horizontalMargin;
    public final float verticalMargin;

    public LocationToastStyle(IToastStyle style, int gravity, int xOffset, int yOffset,
                              float horizontalMargin, float verticalMargin) {
        this.style = style;
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.horizontalMargin = horizontalMargin;
        this.verticalMargin = verticalMargin;
    }

    @Override
    public View createView(Context context) {
        return style.createView(context);
    }
}
