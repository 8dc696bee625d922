/*
 * Draws each day cell of a month view that selects a date range. onPreviewHook sets the sizes and
 * paints first. Days in the chosen range are drawn by onDrawSelected, the others by onDrawText,
 * and days with a scheme get a ring from onDrawScheme. Selected days get a filled band with the
 * day number on top, and today gets an outline. Days that are out of range, intercepted or from
 * other months use the other-month paint. Both draw paths share mCurMonthTextPaint, so any colour
 * change made for one cell is set back to black before the method returns.
 */
package com.milelio.component.rangePicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.RangeMonthView;

public class RangeCalendar extends RangeMonthView {
    /**
     * Radius of the scheme ring in pixels, set in onPreviewHook.
     */
    private int mRadius;

    /**
     * Fill for a selected day whose previous and next days are also selected.
     */
    public Paint mSelectedMiddlePaint = new Paint();
    /**
     * Fill for the first and last day of the range and for a single selected day.
     */
    public Paint mSelectedPaint = new Paint();
    public Paint mSelectedTextPaint = new Paint();
    /**
     * Stroke paint that outlines today's cell when it is not selected.
     */
    private Paint mCurrentTextPaint = new Paint();
    private Rect mCurrentTextRect = new Rect();

    public RangeCalendar(Context context) {
        super(context);
        // Days from other months are drawn with this paint both inside and outside the range.
        mOtherMonthTextPaint.setColor(Color.parseColor("#D6D6D6"));
    }

    @Override
    public void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        // onPreviewHook switches the scheme paint to stroke, so this draws a ring centred in the
        // cell rather than a disc.
        canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight / 2, mRadius, mSchemePaint);
    }

    @Override
    public boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelectedPre, boolean isSelectedNext) {
        int cx = x + mItemWidth / 2;
        int cy = y + mItemHeight / 2;
        // Text baseline for the cell, measured from the cell top by the library's mTextBaseLine.
        float top = y + mTextBaseLine;
        // isSelectedPre and isSelectedNext pick the shape: both true means a middle day, only pre
        // means the end day, and no pre means the start day or a lone selection.
        if (isSelectedPre) {
            if (isSelectedNext) {
                if (calendar.isCurrentMonth()) {
                    mCurMonthTextPaint.setColor(Color.BLACK);
                    // The band is inset 4 px at top and bottom, so for a 60 px row at y = 120 it
                    // spans 124 to 176 and rows do not touch.
                    canvas.drawRect(x, y + 4, x + mItemWidth, mItemHeight + y - 4, mSelectedMiddlePaint);
                    canvas.drawText(String.valueOf(calendar.getDay()),
                            cx,
                            top,
                            mCurMonthTextPaint);
                } else {
                    // Days from another month inside the range get no band, only their text.
                    canvas.drawText(String.valueOf(calendar.getDay()),
                            cx,
                            top,
                            mOtherMonthTextPaint);
                }
            } else {
                if (calendar.isCurrentMonth()) {
                    canvas.drawRect(x, y + 4, x + mItemWidth, mItemHeight + y - 4, mSelectedPaint);
                    // White text on the solid end fill. It is set back to black below because
                    // onDrawText reuses the same paint for ordinary days.
                    mCurMonthTextPaint.setColor(Color.WHITE);
                    canvas.drawText(String.valueOf(calendar.getDay()),
                            cx,
                            top,
                            mCurMonthTextPaint);
                    mCurMonthTextPaint.setColor(Color.BLACK);
                } else {
                    canvas.drawText(String.valueOf(calendar.getDay()),
                            cx,
                            top,
                            mOtherMonthTextPaint);
                }
            }
        } else {
            if (calendar.isCurrentMonth()) {
                // The start day or a single selected day gets the same solid fill and white text
                // as the end day.
                mCurMonthTextPaint.setColor(Color.WHITE);
                canvas.drawRect(x, y + 4, x + mItemWidth, mItemHeight + y - 4, mSelectedPaint);
                canvas.drawText(String.valueOf(calendar.getDay()),
                        cx,
                        top,
                        mCurMonthTextPaint);
                mCurMonthTextPaint.setColor(Color.BLACK);
            } else {

                canvas.drawText(String.valueOf(calendar.getDay()),
                        cx,
                        top,
                        mOtherMonthTextPaint);
            }
        }
        return false;
    }

    @Override
    public void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean isSchemeCalendar, boolean isSelected) {
        float top = y + mTextBaseLine;
        int cx = x + mItemWidth / 2;
        // Days outside the allowed range, or rejected by onCalendarIntercept, fall back to the
        // other-month paint below.
        boolean isInRange = isInRange(calendar);
        boolean isEnable = !onCalendarIntercept(calendar);
        // The outline is drawn only when today is not selected; a selected today shows the range
        // fill instead.
        if (calendar.isCurrentMonth() && calendar.isCurrentDay() && !isSelected) {
            canvas.drawRect(x + 4, y + 4
                    , x + mItemWidth - 4, y + mItemHeight - 4, mCurrentTextPaint);
        }
        // onDrawSelected has already drawn the text of selected days, so skipping them here avoids
        // drawing it twice.
        if (!isSelected) {
            if (isSchemeCalendar) {
                // For a scheme day, today's paint takes priority over every other condition.
                canvas.drawText(String.valueOf(calendar.getDay()),
                        cx,
                        top,
                        calendar.isCurrentDay() ? mCurDayTextPaint :
                                calendar.isCurrentMonth() && isInRange && isEnable ? mSchemeTextPaint : mOtherMonthTextPaint);
            } else {

                canvas.drawText(String.valueOf(calendar.getDay()), cx,
                        top,
                        calendar.isCurrentMonth() && isInRange && isEnable ? mCurMonthTextPaint : mOtherMonthTextPaint);
            }
        }
    }

    @Override
    public void onPreviewHook() {
        super.onPreviewHook();
        // The division happens before the multiplication. For 84 by 90 px cells, 84 / 5 = 16 and
        // 16 * 2 = 32, which is about two fifths of the shorter side.
        mRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
        mSchemePaint.setStyle(Paint.Style.STROKE);
        mSelectedMiddlePaint.setColor(Color.parseColor("#FFDFCC"));
        mSelectedPaint.setColor(Color.parseColor("#FF6000"));
        mSelectedTextPaint.setColor(Color.parseColor("#ffffff"));
        mCurrentTextPaint.setColor(Color.parseColor("#FF9F66"));
        mCurrentTextPaint.setStyle(Paint.Style.STROKE);
        mCurrentTextPaint.setStrokeWidth(2);
        mCurrentTextRect = new Rect(100, 100, 400, 400);
    }
}
