/*
 * Draws a filled rectangle whose width is the progress share of the view width, and sets its own
 * visibility in setWebProgress. Its height comes only from barHeight.
 */
package com.milelio.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Thin loading bar above a web page: it fills to the page's progress and hides once the page
 * reaches 100.
 */
public class WebProgressBar extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 0 by default, so the bar measures 0 px tall and shows nothing until this is set.
     */
    public int barHeight;
    public int barWidth;
    public int progress;

    public WebProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barWidth = context.getResources().getDisplayMetrics().widthPixels;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setWebProgress(int newProgress) {
        // Because of clamping, 120 counts as 100 and hides the bar; any later value below 100
        // shows it again.
        progress = Math.max(0, Math.min(100, newProgress));
        setVisibility(progress >= 100 ? GONE : VISIBLE);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), barHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // On a 1080 px wide view at progress 40, the bar is 432 px long.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, barHeight, paint);
    }
}
