/*
 * Draws five rows of adapter items around a fixed centre slot that is marked by two divider lines.
 * currentItem is the row shown in the slot, and offset is how far the finger has dragged, in
 * pixels, that has not yet become whole rows. Touch moves update both fields together, and onDraw
 * reads them to place each row. Any other touch action sets offset back to zero and reports
 * currentItem to the listener. Until an adapter is set, only the dividers are drawn and touches
 * are ignored.
 */
package com.sunmi.android.elephant.wheel.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.sunmi.android.elephant.picker.adapter.ArrayWheelAdapter;

/**
 * A vertical wheel of items: the selected item sits between two divider lines in the middle,
 * dragging moves the items by whole rows, and letting go reports the item that stopped there.
 */
public class WheelView extends View {

    /**
     * FILL draws the dividers across the full width. WRAP insets each end by a sixth of the width,
     * e.g. 60 px on a 360 px wide view.
     */
    public enum DividerType {
        FILL, WRAP
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    /**
     * The view height is this times itemHeight. onDraw also paints one extra row past each end, so
     * rows sliding in during a drag are visible.
     */
    private static final int VISIBLE_ITEMS = 5;

    private ArrayWheelAdapter<?> adapter;
    private OnItemSelectedListener listener;
    /**
     * The touch handler keeps this within 0..count-1, but setCurrentItem stores any value as
     * given.
     */
    private int currentItem;
    /**
     * While a neighbouring item exists, the touch handler keeps this within half a row. At the
     * first or last item it can grow larger. It is reset to 0 on release and by setCurrentItem.
     */
    private float offset;
    private float lastY;
    private String label = "";
    private DividerType dividerType = DividerType.FILL;
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    /**
     * 40 dp per row, e.g. 120 px at density 3, which makes the view 600 px tall.
     */
    private final float itemHeight;

    public WheelView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        itemHeight = 40 * density;
        centerPaint.setTextSize(18 * density);
        centerPaint.setColor(Color.parseColor("#1B202A"));
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setTextSize(16 * density);
        outerPaint.setColor(Color.parseColor("#A5A5A6"));
        outerPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setColor(Color.parseColor("#D6D6D6"));
        dividerPaint.setStrokeWidth(density);
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        // Clamps the kept index to the new adapter's range, e.g. item 7 with 3 items becomes 2. An
        // empty adapter gives index 0.
        setCurrentItem(Math.min(currentItem, Math.max(0, adapter.getItemsCount() - 1)));
    }

    public ArrayWheelAdapter<?> getAdapter() {
        return adapter;
    }

    /**
     * Clears any pending drag offset so the chosen row sits exactly in the slot. The listener is
     * not called.
     */
    public void setCurrentItem(int index) {
        currentItem = index;
        offset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Null becomes an empty string, so onDraw can append the label without printing "null".
     */
    public void setLabel(String label) {
        this.label = label == null ? "" : label;
    }

    public void setTypeface(Typeface typeface) {
        centerPaint.setTypeface(typeface);
        outerPaint.setTypeface(typeface);
        invalidate();
    }

    public void setDividerType(DividerType dividerType) {
        this.dividerType = dividerType;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is fixed at five rows whatever the height spec says. Only the width follows
        // the parent's spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), (int) (itemHeight * VISIBLE_ITEMS));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        // Top edge of the centre slot. The second divider is drawn one row height below it.
        float top = centerY - itemHeight / 2;
        float inset = dividerType == DividerType.FILL ? 0 : getWidth() / 6f;
        canvas.drawLine(inset, top, getWidth() - inset, top, dividerPaint);
        canvas.drawLine(inset, top + itemHeight, getWidth() - inset, top + itemHeight, dividerPaint);
        if (adapter == null) {
            return;
        }
        // With VISIBLE_ITEMS 5, i runs from -3 to 3: the five visible rows plus one beyond each
        // edge.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            Object item = adapter.getItem(currentItem + i);
            // A null item leaves that row blank.
            if (item == null) {
                continue;
            }
            // The centre row uses the larger centre paint only while it is less than half a row
            // away from the slot.
            Paint paint = i == 0 && Math.abs(offset) < itemHeight / 2 ? centerPaint : outerPaint;
            // Ascent is negative, so subtracting half of descent plus ascent centres the glyphs on
            // the row's midline.
            float y = centerY + i * itemHeight + offset - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(item + (i == 0 ? label : ""), getWidth() / 2f, y, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops a scrolling parent from taking over the gesture once it starts on this
                // view.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Whole rows that have moved past the middle change the current item.
                while (offset > itemHeight / 2 && currentItem > 0) {
                    currentItem--;
                    offset -= itemHeight;
                }
                // Mirrors the loop above for upward drags. With itemHeight 120, an offset of -190
                // moves one row forward to -70, which is still below -60, so it moves again and
                // ends at 50.
                while (offset < -itemHeight / 2 && currentItem < adapter.getItemsCount() - 1) {
                    currentItem++;
                    offset += itemHeight;
                }
                invalidate();
                break;
            // Any other masked action, including up, cancel or a second pointer, sets the offset
            // back to zero and notifies the listener, even when the index did not change.
            default:
                setCurrentItem(currentItem);
                if (listener != null) {
                    listener.onItemSelected(currentItem);
                }
                break;
        }
        return true;
    }
}
