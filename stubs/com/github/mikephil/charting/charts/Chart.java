// Stand-in for MPAndroidChart (not served here): the members the chart components call, drawing on the Android Canvas.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A chart view: its data, a tap selects the value under the finger (a second tap on it clears
 * the selection), and the marker is drawn at the selected value.
 */
public abstract class Chart<D> extends View {
    public D mData;
    public final Description description = new Description();
    public final Legend legend = new Legend();
    public final ChartAnimator mAnimator = new ChartAnimator(this);
    public final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public MarkerView marker;
    public OnChartValueSelectedListener selectionListener;
    public Highlight highlighted;
    public String noDataText = "No chart data available.";
    /**
     * This flag and scaleEnabled are only stored, since no drag or zoom gesture is handled here,
     * whereas MPAndroidChart pans and scales the chart while they are on.
     */
    public boolean dragEnabled = true;
    public boolean scaleEnabled = true;

    public Chart(Context context) {
        super(context);
        textPaint.setColor(Color.DKGRAY);
    }

    public D getData() { return mData; }

    public void setData(D data) {
        mData = data;
        highlighted = null;
        invalidate();
    }

    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public ChartAnimator getAnimator() { return mAnimator; }
    public ViewPortHandler getViewPortHandler() { return mViewPortHandler; }
    public void setMarker(MarkerView marker) { this.marker = marker; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { selectionListener = l; }
    public void setNoDataText(String text) { noDataText = text; }
    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }
    /**
     * This setter and setDoubleTapToZoomEnabled do nothing here, while in MPAndroidChart they
     * change how pinch and double-tap zoom behave.
     */
    public void setPinchZoom(boolean enabled) { }
    public void setDoubleTapToZoomEnabled(boolean enabled) { }
    public void animateY(int durationMillis) { mAnimator.animateY(durationMillis); }

    /** The value at a point of the view, or null. */
    public abstract Highlight getHighlightByTouchPoint(float x, float y);

    /** The entry a highlight stands for, or null. */
    public abstract Entry getEntryForHighlight(Highlight h);

    public abstract void drawChart(Canvas canvas);

    public void highlightValue(Highlight h) {
        highlighted = h;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return mData != null;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && mData != null) {
            Highlight h = getHighlightByTouchPoint(event.getX(), event.getY());
            Entry e = h == null ? null : getEntryForHighlight(h);
            if (e == null || (highlighted != null && highlighted.getX() == h.getX() && highlighted.getDataSetIndex() == h.getDataSetIndex())) {
                highlightValue(null);
                if (selectionListener != null) {
                    selectionListener.onNothingSelected();
                }
            } else {
                highlightValue(h);
                if (selectionListener != null) {
                    selectionListener.onValueSelected(e, h);
                }
            }
            performClick();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null) {
            if (noDataText != null && !noDataText.isEmpty()) {
                canvas.drawText(noDataText, getWidth() / 2f - textPaint.measureText(noDataText) / 2f, getHeight() / 2f, textPaint);
            }
            return;
        }
        drawChart(canvas);
        if (highlighted != null && marker != null) {
            Entry e = getEntryForHighlight(highlighted);
            if (e != null) {
                marker.refreshContent(e, highlighted);
                marker.draw(canvas, highlighted.getXPx(), highlighted.getYPx());
            }
        }
    }
}
