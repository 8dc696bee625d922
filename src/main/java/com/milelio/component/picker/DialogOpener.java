/*
 * Opens a bottom-anchored time wheel dialog when its picker's layout is tapped. The dialog is
 * seeded from the picker's current text. On confirm, TimeSelectListener writes the chosen time
 * back to the owner. The owner's disabled flag, fieldMask, pattern, valueText and hour, minute and
 * second adapters are read on every tap, so changes to them take effect the next time the dialog
 * opens.
 */
package com.milelio.component.picker;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.StringUtils;
import com.milelio.component.BooleanParser;
import com.milelio.component.R;
import com.milelio.core.config.ConfigContext;
import com.milelio.core.res.TypefaceContext;
import com.sunmi.android.elephant.picker.builder.TimePickerBuilder;
import com.sunmi.android.elephant.picker.view.TimePickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * One instance is attached as click listener each time MaxUITimePicker builds its layout; it keeps
 * only the owning picker and builds a new dialog on every click.
 */
public class DialogOpener implements View.OnClickListener {
    public final MaxUITimePicker owner;

    public DialogOpener(MaxUITimePicker component) {
        this.owner = component;
    }

    @Override
    public void onClick(View v) {
        // A disabled picker ignores taps entirely, so no dialog is built.
        if (owner.disabled) {
            return;
        }
        // The listener gets this opener so that, on confirm, it can reach owner.pattern and
        // owner.setDateValue.
        TimePickerBuilder builder = new TimePickerBuilder(MaxUITimePicker.contextFrom(owner).getAndroidContext(), new TimeSelectListener(this));
        // The six flags of fieldMask pick which wheels show; with "HH:mm" the mask
        // {false,false,false,true,true,false} leaves only the hour and minute wheels.
        builder.setLabel("", "", "", "", "", "") //设置空字符串以隐藏单位提示   hide label
                .isDialog(true)
                .setType(owner.fieldMask);
        builder.setCancelColor(Color.parseColor("#1c2029"));
        builder.setSubmitColor(Color.parseColor("#FF6000"));

        TimePickerView pickerView = builder.build();

        // The adapters are set on the built view's wheels, so the owner's value lists replace
        // whatever the built wheels held.
        pickerView.getWheelTime().setHourWheelAdapter(owner.hourAdapter);

        pickerView.getWheelTime().setMinuteWheelAdapter(owner.minuteAdapter);

        pickerView.getWheelTime().setSecondWheelAdapter(owner.secondAdapter);



        pickerView.findViewById(R.id.timepicker).setOnClickListener(clicked -> {
            //not close
        });
        owner.configureButtons(pickerView);

        // The seed time stays 00:00:00 today when the text is empty or fails to parse.
        Calendar calendar = Calendar.getInstance();
        int hour, minute, seconds;
        hour = minute = seconds = 0;

        if (!StringUtils.isEmpty(owner.valueText.readText())) {
            // Locale.ROOT keeps parsing independent of the device locale; e.g. "09:30" with
            // pattern "HH:mm" gives hour 9, minute 30, seconds 0, and a ParseException is only
            // printed, leaving date null.
            SimpleDateFormat sdf = new SimpleDateFormat(owner.pattern, Locale.ROOT);
            Date date = null;
            try {
                date = sdf.parse(owner.valueText.readText());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                Calendar currentCalendar = Calendar.getInstance();
                currentCalendar.setTime(date);
                hour = currentCalendar.get(Calendar.HOUR_OF_DAY);
                minute = currentCalendar.get(Calendar.MINUTE);
                seconds = currentCalendar.get(Calendar.SECOND);
            }

        }
        // Today's year, month and day are kept and only the time fields are replaced, so the
        // wheels open on the parsed time.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hour, minute, seconds);
        pickerView.setDate(calendar);

        // Fonts are only reapplied when a default typeface is configured.
        if (TypefaceContext.getDefaultTypeface() != null) {
            owner.applyTypeface(pickerView.getDialogContainerLayout());
        }
        Window window = pickerView.getDialog().getWindow();
        // The dialog context must be an Activity, or this cast throws; its content view's current
        // width becomes the dialog width.
        Activity activity = ((Activity) MaxUITimePicker.contextForDialog(owner).getAndroidContext());
        View contentView = activity.findViewById(android.R.id.content);
        window.setLayout(contentView.getWidth(), WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(0);
        // When the global "globalFullScreenFlag" config or the page bundle's full-screen flag is
        // set, every system UI visibility change on the dialog hides the navigation and status
        // bars again.
        window.getDecorView().setOnSystemUiVisibilityChangeListener((visibility) -> {
            if (Boolean.TRUE.equals(ConfigContext.get("globalFullScreenFlag", Boolean.class)) ||
                    owner.getInstanceContext().getMaxPageBundle().isPageFullScreenFlag()) {

                BarUtils.setNavBarVisibility(window, false);
                BarUtils.setStatusBarVisibility(window, false);
            }
        });
        BooleanParser.apply(window.getDecorView(), owner);
        // 获取 FrameLayout 对应的这个 Window 里面的布局 LayoutParams 适用于 FrameLayout
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pickerView.getDialogContainerLayout().getLayoutParams();
        params.leftMargin = 0;
        params.rightMargin = 0;
        pickerView.show();
    }

}
