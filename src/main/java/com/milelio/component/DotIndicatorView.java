/*
 * Draws a dot at the view's centre with a line segment on each side of it, laid out horizontally
 * or vertically by direction. The constructor creates the three anti-aliased paints once through
 * initPaints, and onDraw reads the current fields on every pass. Each setter stores a new value
 * and calls postInvalidate only when the value actually changes, so repeated equal calls trigger
 * no redraw.
 */
package com.milelio.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class DotIndicatorView extends View {
    public Paint dotPaint, firstLinePaint, secondLinePaint;
    /**
     * Only the exact, case-sensitive strings "horizontal" and "vertical" draw the two segments;
     * any other value draws just the dot.
     */
    public String direction = "horizontal"; // Default value

    public float strokeWidth = 4f; // Default value
    /**
     * Treated as a diameter: onDraw passes half of it as the circle radius, so 16 gives a radius
     * of 8 px.
     */
    public float dotSize = 16f; // Default value

    public DotIndicatorView(Context context) {
        super(context);
        // Parsed colors are not used
        Color.parseColor("#FF6000");
        Color.parseColor("#E8E8E9");
        initPaints();
    }

    public final void initPaints() {
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);

        firstLinePaint = new Paint();
        firstLinePaint.setAntiAlias(true);

        secondLinePaint = new Paint();
        secondLinePaint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float adjustedLineWidth = strokeWidth ;
        float adjustedDotSize = dotSize ;

        // Stroke width is reapplied on every draw, so a setStrokeWidth change shows up on the next
        // frame without rebuilding the paints.
        firstLinePaint.setStrokeWidth(adjustedLineWidth);
        secondLinePaint.setStrokeWidth(adjustedLineWidth);

        // Draw lines based on direction
        if (direction.equals("horizontal")) {
            // Centre coordinates use integer division, so a width of 101 puts the centre at 50.
            // The first segment runs from the edge to the centre and the second from the centre to
            // the far edge, each with its own paint.
            canvas.drawLine(0, getHeight() / 2, getWidth() / 2, getHeight() / 2, firstLinePaint);
            canvas.drawLine(getWidth() / 2, getHeight() / 2, getWidth(), getHeight() / 2, secondLinePaint);
        } else if (direction.equals("vertical")) {
            canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight() / 2, firstLinePaint);
            canvas.drawLine(getWidth() / 2, getHeight() / 2, getWidth() / 2, getHeight(), secondLinePaint);
        }

        canvas.drawCircle(getWidth() / 2, getHeight() / 2, adjustedDotSize / 2, dotPaint);
    }

    /**
     * The argument's equals is called first, so passing null throws a NullPointerException.
     * postInvalidate lets this be called from a non-UI thread.
     */
    public void setDirection(String direction) {
        if (!direction.equals(this.direction)) {
            this.direction = direction;
            postInvalidate();
        }
    }

    public void setDotSize(float dotSize) {
        if (dotSize != this.dotSize) {
            this.dotSize = dotSize;
            postInvalidate();
        }
    }

    public void setStrokeWidth(float strokeWidth) {
        if (strokeWidth != this.strokeWidth) {
            this.strokeWidth = strokeWidth;
            postInvalidate();
        }
    }
}
