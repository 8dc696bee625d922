/*
 * Two calendar units, each carrying a fixed integer step.
 */
package com.milelio.component;

public enum CalendarUnit
{
    MONTHS(6), WEEKS(1);

    public final int step;

    CalendarUnit(int step)
    {
        this.step = step;
    }
}
