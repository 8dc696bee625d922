/*
 * Rotates the given ImageView to each Float value the animator produces. Updates are skipped when
 * the view is null or the animated value is not a Float.
 */
package com.milelio.component;

import android.animation.ValueAnimator;
import android.widget.ImageView;

public class RotationAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public ImageView image;

    public RotationAnimatorListener(ImageView image) {
        this.image = image;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (image != null && animation.getAnimatedValue() instanceof Float) {
            image.setRotation((Float) animation.getAnimatedValue());
        }
    }
}
