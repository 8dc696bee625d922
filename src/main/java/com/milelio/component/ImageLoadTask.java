/*
 * Loads an image component's URL into its ImageView at the laid-out size. The load goes through
 * the shared image loader, with a fallback source. The adapter then updates the view: on error it
 * shows the loader's empty drawable, and on success it applies the scale type, placeholder
 * background, rounded corners and ratio-based sizing. The placeholder color handling depends on
 * the viewCreated flag that ImagePropsParser sets.
 */
package com.milelio.component;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.milelio.component.image.MaxUIImage;
import com.milelio.core.imageLoader.MaxUIImageLoader;

public class ImageLoadTask implements Runnable {

    public final MaxUIImage image;
    public ImageLoadTask(MaxUIImage maxUIImage) {
        this.image = maxUIImage;
    }

    @Override
    public void run() {
        // 宽高自适应时使用 Integer.MIN_VALUE 表示未指定尺寸
        float width = image.widthAuto ? (float) Integer.MIN_VALUE : image.getNode().getLayoutWidth();
        float height = image.heightAuto ? (float) Integer.MIN_VALUE : image.getNode().getLayoutHeight();
        if (width == 0 && height == 0 && (!image.widthAuto || !image.heightAuto)) {
            image.imageView.isAttachedToWindow();
        }
        // Adding 0.5 before the int cast rounds non-negative sizes to the nearest pixel, so 99.6
        // becomes 100.1 and then 100. Auto sizes keep the Integer.MIN_VALUE marker.
        if (width != (float) Integer.MIN_VALUE) {
            width = width + 0.5f;
        } else {
            width = Integer.MIN_VALUE;
        }
        if (height != (float) Integer.MIN_VALUE) {
            height = height + 0.5f;
        } else {
            height = Integer.MIN_VALUE;
        }

        // Auto dimensions reach the loader as Integer.MIN_VALUE, meaning no size was specified.
        MaxUIImageLoader.getInstance().load(image.getAndroidContext(), image.imageUrl, image.fallbackSource, MaxUIImage.viewOf(image), (int) width, (int) height, new MaxUIImageLoader.OnLoadResultAdapter() {

            @Override
            public void clear() {
                super.clear();
                image.imageView.setImageDrawable(null);
            }

            @Override
            public void error(Drawable emptyDrawable) {
                // The callback can arrive after the host activity is gone or the view is cleared;
                // in that case nothing is touched.
                if (image.isActivityGone() || image.imageView == null) {
                    return;
                }
                // The layout node is marked dirty so the layout is measured again with the new
                // drawable.
                image.imageNode.dirty();
                image.imageView.setImageDrawable(emptyDrawable);
                // viewCreated is false only when no background color was given, so the light gray
                // border is the placeholder look.
                if (!image.viewCreated) {
                    image.setBorderColor("#F5F5F5");
                }
            }

            @Override
            public void success(Drawable successDrawable) {
                if (image.isActivityGone() || image.imageView == null) {
                    return;
                }
                image.imageNode.dirty();

                //加载完再统一设置缩放模式
                image.applyScaleType(image.currentScaleType);

                //处理背景色
                if (!image.viewCreated) {
                    // This clears the gray placeholder background only when the component did not
                    // set its own color.
                    image.setBackgroundColor(Color.TRANSPARENT);
                }

                // 继续处理圆角
                if (successDrawable instanceof BitmapDrawable && TextUtils.isEmpty(image.borderStyle) && image.borderWidth == 0) {
                    // "cover" is replaced by "contain" before the rounded drawable is set.
                    if ("cover".equals(image.scaleType)) {
                        image.applyObjectFit("contain");
                    }
                    RoundedBitmapDrawable roundedBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(image.getAndroidContext()
                                    .getResources(), ((BitmapDrawable) successDrawable).getBitmap());
                    roundedBitmapDrawable.setCornerRadius(image.borderRadius);
                    image.imageView.setImageDrawable(roundedBitmapDrawable);
                } else {
                    image.imageView.setImageDrawable(successDrawable);
                }
                // Drawables without an intrinsic size report -1 for both dimensions, and that is
                // passed on unchanged.
                image.adjustSizeByRatio(successDrawable.getIntrinsicWidth(),
                        successDrawable.getIntrinsicHeight());
            }
        });
    }
}
