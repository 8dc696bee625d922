/*
 * Draws one straight line through the middle of the view, either horizontal or vertical. Setters
 * for colour, stroke width, orientation and solid or dashed style each call invalidate, so the
 * line is redrawn. The paint starts transparent, so nothing is visible until setColor is called.
 */
package com.milelio.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class DividerView extends View {
    public final Paint paint = new Paint();
    public final Path path = new Path();
    public boolean horizontal = true;

    public DividerView(Context context) {
        super(context);
        initPaint();
    }

    public final void initPaint() {
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke defaults to 4 px until setStrokeWidth replaces it.
        paint.setStrokeWidth(4f);
        setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The path is rebuilt on every draw, so a size or orientation change takes effect on the
        // next frame.
        path.reset();
        if (horizontal) {
            // The shift halves the size: a height of 9 puts the line at y = 4.
            path.moveTo(0, height >> 1);
            path.lineTo(width, height >> 1);
        } else {
            path.moveTo(width >> 1, 0);
            path.lineTo(width >> 1, height);
        }
        canvas.drawPath(path, paint);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
        invalidate();
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
        invalidate();
    }

    public void setLineType(String lineType) {
        // Only the exact string "dashed" gives dashes of 4 px on and 4 px off from phase 0. Any
        // other value, including null, gives a solid line.
        if ("dashed".equals(lineType)) {
            paint.setPathEffect(new DashPathEffect(new float[]{4, 4}, 0));
        } else {
            paint.setPathEffect(null);
        }
        invalidate();
    }
}
