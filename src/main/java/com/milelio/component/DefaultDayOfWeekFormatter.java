/*
 * Formats a day of the week as its short display name in the device's default locale, such as
 * "Mon" under English.
 */
package com.milelio.component;

import java.util.Locale;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.format.TextStyle;

public final class DefaultDayOfWeekFormatter implements DayOfWeekFormatter {

    @Override
    public CharSequence formatDayOfWeek(DayOfWeek dayOfWeek) {
        return dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.getDefault());
    }
}
