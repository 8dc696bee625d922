/*
 * A centered text view that shows the formatted name of one weekday; setDayOfWeek stores the day
 * and sets the text through formatter.
 */
package com.milelio.component;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.milelio.component.calendar.MaxUICalendar;

import org.threeten.bp.DayOfWeek;

public class WeekdayTextView extends AppCompatTextView {

    public DayOfWeek dayOfWeek;
    public DayOfWeekFormatter formatter = DayOfWeekFormatter.defaultFormatter;

    public WeekdayTextView(Context context, DayOfWeek dayOfWeek, MaxUICalendar calendar) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // The field initialiser runs before the constructor body, so this first text comes from
        // the default formatter. Replacing formatter later only changes the text at the next
        // setDayOfWeek call.
        setDayOfWeek(dayOfWeek);
    }

    public void setDayOfWeek(DayOfWeek dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
        this.setText(formatter.formatDayOfWeek(dayOfWeek));
    }
}
