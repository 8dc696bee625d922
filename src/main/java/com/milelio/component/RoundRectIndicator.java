/*
 * Draws a banner page indicator as a row of rounded rectangles, where the current page is wider
 * and in a different colour. onDraw and onMeasure read the same banner config values, so the
 * measured width matches the space the drawn rectangles take up.
 */
package com.milelio.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.youth.banner.indicator.BaseIndicator;

public class RoundRectIndicator extends BaseIndicator {
    public RectF indicatorRect = new RectF();

    /**
     * The given attrs are not passed on; this constructor delegates with null attrs and style 0.
     */
    public RoundRectIndicator(Context context, AttributeSet attrs) {
        this(context, null, 0);
    }

    public RoundRectIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With zero or one page nothing is drawn beyond what the base class draws.
        int count = config.getIndicatorSize();
        if (count <= 1) return;
        float leftX = 0;
        // leftX moves right by each rectangle's width plus the spacing. For example, with normal
        // width 10, selected width 20, spacing 5 and page 0 selected, the rectangles span 0–20,
        // 25–35 and 40–50.
        for (int index = 0; index < count; index++) {
            if (config.getCurrentPosition() == index) {
                mPaint.setColor(config.getSelectedColor());
            } else {
                mPaint.setColor(config.getNormalColor());
            }
            int indicatorW = config.getCurrentPosition() == index ? config.getSelectedWidth() : config.getNormalWidth();
            indicatorRect.set(leftX, 0, indicatorW + leftX, config.getHeight());
            leftX += indicatorW + config.getIndicatorSpace();
            canvas.drawRoundRect(indicatorRect, config.getRadius(), config.getRadius(), mPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = config.getIndicatorSize();
        // For zero or one page, the size measured by the base class is kept.
        if (count <= 1) return;
        // Width is (count-1)*(spacing+normal)+selected. With the example above that is 2*15+20=50,
        // which ends exactly at the last drawn edge.
        setMeasuredDimension((count - 1) * config.getIndicatorSpace() + (count - 1) * config.getNormalWidth() + config.getSelectedWidth(), config.getHeight());
    }
}
