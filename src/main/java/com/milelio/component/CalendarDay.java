/*
 * Wraps a threeten LocalDate as an immutable, parcelable calendar day, built directly, through the
 * from/today/of factories, or from a Parcel. writeToParcel stores year, month and day-of-month as
 * three ints, and CREATOR reads them back in that same order into the int constructor, so those
 * two methods must stay aligned.
 */
package com.milelio.component;

import android.os.Parcel;
import android.os.Parcelable;

import org.threeten.bp.LocalDate;

public final class CalendarDay implements Parcelable {

    public final LocalDate date;

    public CalendarDay(LocalDate date) {
        this.date = date;
    }

    public CalendarDay(int year, int month, int day) {
        date = LocalDate.of(year, month, day);
    }

    public static CalendarDay from(LocalDate date) {
        // Null input yields null rather than a CalendarDay wrapping a null date.
        return date != null ? new CalendarDay(date) : null;
    }

    public static CalendarDay today() {
        return from(LocalDate.now());
    }

    public static CalendarDay of(int year, int month, int day) {
        return new CalendarDay(year, month, day);
    }

    public int getYear() {
        return date.getYear();
    }

    public int getMonth() {
        return date.getMonthValue();
    }

    public boolean isBefore(CalendarDay other) {
        return date.isBefore(other.date);
    }

    public boolean isAfter(CalendarDay other) {
        return date.isAfter(other.date);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CalendarDay && date.equals(((CalendarDay) o).date);
    }

    @Override
    public int hashCode() {
        // Packs the date as yyyymmdd, e.g. 2024-03-05 gives 20240305, so equal dates always hash
        // equally, matching equals.
        return date.getYear() * 10000 + date.getMonthValue() * 100 + date.getDayOfMonth();
    }

    @Override
    public String toString() {
        return "CalendarDay{" + date.getYear() + "-" + date.getMonthValue() + "-" + date.getDayOfMonth() + "}";
    }


    /**
     * Implement the Parcelable interface
     *
     */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(date.getYear());
        parcel.writeInt(date.getMonthValue());
        parcel.writeInt(date.getDayOfMonth());
    }

    public static final Creator<CalendarDay> CREATOR = new Creator<CalendarDay>() {
        @Override
        public CalendarDay createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three reads arrive as year, month,
            // day, the order writeToParcel wrote them.
            return new CalendarDay(in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public CalendarDay[] newArray(int size) {
            return new CalendarDay[size];
        }
    };

}
