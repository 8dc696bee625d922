/*
 * Draws its own stars as ten-point paths and sizes itself from the star count, the star size and a
 * gap of a quarter star. setRating, used by both the host and the touch handler, clamps the rating
 * and redraws. Touches give whole-star values, while code may set fractions.
 */
package com.milelio.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Row of stars for the Rate component: draws reviewScoreMax stars of imageSize, the first rating of
 * them filled, and takes a rating from a tap or drag while the indicator is enabled.
 */
public class RateView extends View {

    public interface OnRatingListener {
        void onRating(float rating);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private int reviewScoreMax = 5;
    /**
     * Kept between 0 and reviewScoreMax by setRating; it may be fractional when set from code.
     */
    private float rating;
    /**
     * Lower bound for touch ratings only; setRating itself does not apply it.
     */
    private float whenDragScoreMin;
    private int imageSize = 32;
    private boolean indicatorEnable = true;
    private OnRatingListener listener;

    public RateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWhenDragScoreMin(float whenDragScoreMin) {
        this.whenDragScoreMin = whenDragScoreMin;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
        requestLayout();
    }

    public void setListener(OnRatingListener listener) {
        this.listener = listener;
    }

    public void setReviewScoreMax(int reviewScoreMax) {
        this.reviewScoreMax = reviewScoreMax;
        requestLayout();
        invalidate();
    }

    public void setIndicatorEnable(boolean indicatorEnable) {
        this.indicatorEnable = indicatorEnable;
    }

    public void setRating(float rating, boolean notify) {
        // The listener gets the clamped value: 7 with a maximum of 5 reports 5.
        this.rating = Math.max(0, Math.min(reviewScoreMax, rating));
        invalidate();
        if (notify && listener != null) {
            listener.onRating(this.rating);
        }
    }

    private int gap() {
        return imageSize / 4;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five 32 px stars with 8 px gaps need 5*32 + 4*8 = 192 px; there is no gap after the last
        // star.
        int width = reviewScoreMax * imageSize + Math.max(0, reviewScoreMax - 1) * gap();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(imageSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < reviewScoreMax; i++) {
            float left = i * (imageSize + gap());
            star.reset();
            for (int p = 0; p < 10; p++) {
                // Points are 36 degrees apart, starting at the top, and alternate between the
                // outer radius (half the size) and the inner radius (a fifth).
                double angle = Math.PI / 5 * p - Math.PI / 2;
                float radius = p % 2 == 0 ? imageSize / 2f : imageSize / 5f;
                float x = left + imageSize / 2f + (float) (radius * Math.cos(angle));
                float y = imageSize / 2f + (float) (radius * Math.sin(angle));
                if (p == 0) {
                    star.moveTo(x, y);
                } else {
                    star.lineTo(x, y);
                }
            }
            star.close();
            // A star is filled when its index is below rating, so 2.5 fills stars 0, 1 and 2.
            paint.setColor(i < rating ? Color.parseColor("#FADB14") : Color.parseColor("#E8E8E8"));
            canvas.drawPath(star, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!indicatorEnable) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // Each star plus its gap is one step: with 32 px stars and 8 px gaps, x = 50 gives
            // ceil(1.25) = 2, and the very left edge gives 0 before the minimum applies.
            float value = (float) Math.ceil(event.getX() / (imageSize + gap()));
            // Only ACTION_UP notifies, so a drag updates the drawing live but reports just once,
            // on release.
            setRating(Math.max(whenDragScoreMin, value), action == MotionEvent.ACTION_UP);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
