/*
 * A view that paints one anti-aliased filled circle in the color field, centered and as wide as
 * the view's shorter side. Each constructor calls initPaint so paint exists before onDraw runs,
 * and both setColor overloads store the color and invalidate so the next draw uses it.
 */
package com.milelio.component.chart.shadow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.milelio.common.utils.ViewUtils;

public class DotView extends View {
    public Paint paint;
    public int color = Color.parseColor("#FF6000");

    public DotView(Context context) {
        super(context);
        initPaint();
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public DotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // Using the shorter side keeps the circle inside the view, e.g. a 40x24 view gives center
        // (20,12) and radius 12, touching top and bottom.
        int size = Math.min(width, height);
        int x = getWidth() / 2;
        int y = getHeight() / 2;
        int radius = size / 2;

        paint.setColor(color);
        canvas.drawCircle(x, y, radius, paint);
    }

    /**
     * The string is converted by ViewUtils.getColor before storing.
     */
    public void setColor(String color) {
        this.color = ViewUtils.getColor(color);
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }
}
