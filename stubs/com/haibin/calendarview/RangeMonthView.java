// Stand-in for the haibin CalendarView library (JitPack only): the month grid of range selection.
// It draws the visible month of its CalendarView, six weeks of seven days, through the hooks that
// a subclass overrides, and hands a tapped day to the CalendarView.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public abstract class RangeMonthView extends View {
    protected int mItemWidth;
    protected int mItemHeight;
    protected float mTextBaseLine;
    protected Paint mCurMonthTextPaint = textPaint(0xFF111111);
    protected Paint mOtherMonthTextPaint = textPaint(0xFFE1E1E1);
    protected Paint mCurDayTextPaint = textPaint(Color.RED);
    protected Paint mSchemeTextPaint = textPaint(0xFF111111);
    protected Paint mSchemePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    CalendarView host;

    public RangeMonthView(Context context) {
        super(context);
    }

    private Paint textPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        return paint;
    }

    /** Draws a selected day; isSelectedPre/isSelectedNext tell whether its neighbours are selected too. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme,
                                              boolean isSelectedPre, boolean isSelectedNext);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    /** Called before each draw, once the item size is known. */
    protected void onPreviewHook() {
    }

    /** Whether the day lies within the dates the calendar offers. */
    protected boolean isInRange(Calendar calendar) {
        return host == null || host.isInRange(calendar);
    }

    /** Whether the day is blocked from selection; nothing blocks days here. */
    protected boolean onCalendarIntercept(Calendar calendar) {
        // The library asks its intercept listener here, which does not exist in this stub; taps
        // never consult this method either.
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = host == null ? 0 : host.itemHeight * 6;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (host == null) {
            return;
        }
        mItemWidth = getWidth() / 7;
        mItemHeight = host.itemHeight;
        Paint.FontMetrics fm = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (fm.ascent + fm.descent) / 2;
        onPreviewHook();
        Calendar first = host.firstShownDay();
        for (int i = 0; i < 42; i++) {
            Calendar day = first.plusDays(i);
            day.currentMonth = day.getMonth() == host.shownMonth;
            int x = (i % 7) * mItemWidth;
            int y = (i / 7) * mItemHeight;
            boolean selected = host.isSelected(day);
            if (selected) {
                // The result of onDrawSelected is ignored, onDrawScheme is never called and
                // hasScheme is always false, since this stub has no marked scheme days, which the
                // library supports.
                onDrawSelected(canvas, day, x, y, false, host.isSelected(day.plusDays(-1)), host.isSelected(day.plusDays(1)));
            }
            onDrawText(canvas, day, x, y, false, selected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && host != null && getWidth() >= 7 && host.itemHeight > 0) {
            int col = Math.min(6, (int) event.getX() / (getWidth() / 7));
            int row = Math.min(5, (int) event.getY() / host.itemHeight);
            host.onDayClick(host.firstShownDay().plusDays(row * 7 + col));
            performClick();
        }
        return true;
    }
}
