/*
 * Records finger strokes into an offscreen bitmap and shows that bitmap on each draw. Touch events
 * build a Path and paint it onto the public canvas field. onSizeChanged points that canvas at a
 * fresh bitmap of the view's size and copies earlier strokes across. getBitmap returns the bitmap,
 * creating one if the view was never sized.
 */
package com.milelio.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drawing surface of the signature pad: strokes go onto a backing bitmap the size of the view,
 * which the save task reads and the clear button wipes.
 */
public class SignatureView extends View {

    public final int clearColor = Color.TRANSPARENT;
    public Canvas canvas;
    private Bitmap bitmap;
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX, lastY;

    public SignatureView(Context context) {
        super(context);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        canvas = new Canvas();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are skipped because createBitmap rejects a width or height of 0.
        if (w <= 0 || h <= 0) {
            return;
        }
        // The old drawing is copied to the top-left of the new bitmap, so growing keeps it and
        // shrinking crops it.
        Bitmap old = bitmap;
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        if (old != null) {
            canvas.drawBitmap(old, 0, 0, null);
        }
    }

    public Bitmap getBitmap() {
        if (bitmap == null) {
            // Before layout, width and height are still 0, so this makes a 1x1 bitmap; a later
            // real size copies it across.
            onSizeChanged(Math.max(getWidth(), 1), Math.max(getHeight(), 1), 0, 0);
        }
        return bitmap;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking the gesture mid-stroke.
                getParent().requestDisallowInterceptTouchEvent(true);
                path.reset();
                path.moveTo(x, y);
                canvas.drawPoint(x, y, paint);
                break;
            case MotionEvent.ACTION_MOVE:
                // The previous point is the control point and the midpoint is the end: last
                // (10,10) and now (20,30) end the curve at (15,20), which rounds off corners.
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                canvas.drawPath(path, paint);
                break;
            default:
                // UP, CANCEL and any other action finish the stroke and reset the path, so the
                // next DOWN starts clean.
                path.lineTo(x, y);
                canvas.drawPath(path, paint);
                path.reset();
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        if (bitmap != null) {
            c.drawBitmap(bitmap, 0, 0, null);
        }
    }
}
