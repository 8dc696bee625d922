/*
 * Builds a calendar title by picking the label for the day's month and replacing "{{year}}" in it
 * with the day's year.
 */
package com.milelio.component;

public class YearLabelFormatter implements DateTitleFormatter
{
    public final CharSequence labels[];

    public YearLabelFormatter(CharSequence labels[])
    {
        if (labels == null)
        {
            throw new IllegalArgumentException("Label array cannot be null");
        }
        // At least 12 labels are needed so every month value from 1 to 12 has an index. Entries
        // past index 11 are never read.
        if (labels.length < 12)
        {
            throw new IllegalArgumentException("Label array is too short");
        }
        this.labels = labels;
    }


    @Override
    public CharSequence format(CalendarDay day)
    {
        // Month values 1 to 12 map to indexes 0 to 11. For example, a day in month 3 uses
        // labels[2].
        return labels[day.date.getMonthValue() - 1].toString().replace("{{year}}", String.valueOf(day.date.getYear()));
    }
}
