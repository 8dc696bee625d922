/*
 * Formats the date confirmed in the dialog with the owner's current pattern under Locale.ROOT. It
 * then hands both the text and the epoch milliseconds to owner.setDateValue, with the final
 * argument true.
 */
package com.milelio.component.picker;

import android.view.View;

import com.sunmi.android.elephant.picker.listener.OnTimeSelectListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeSelectListener implements OnTimeSelectListener {
    public final DialogOpener opener;

    public TimeSelectListener(DialogOpener opener) {
        this.opener = opener;
    }

    @Override
    public void onTimeSelect(Date date, View v) {
        SimpleDateFormat sdf = new SimpleDateFormat(opener.owner.pattern, Locale.ROOT);
        String sel = sdf.format(date);
        opener.owner.setDateValue(sel, date.getTime(), true);
    }
}
