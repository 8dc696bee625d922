/*
 * Shows a chosen date as one line of text in a grey row with calendar, time and clear icons, and
 * opens a bottom wheel dialog from the picker library when the row is tapped. setDateType picks a
 * display pattern and a six-slot field mask (year, month, day, hour, minute, second); these drive
 * both the dialog's wheels and how a picked date is formatted and truncated. Picked or cleared
 * values go through setDateValue, which updates the text and icons and then reports through
 * two-way binding and changeListener. setValue only reformats and shows text without reporting.
 * createLayout must run before init, which adds the children it creates.
 */
package com.milelio.component.picker;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.StringUtils;
import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaOverflow;
import com.milelio.common.log.MaxUILogger;
import com.milelio.component.BooleanParser;
import com.milelio.component.DatePickerPropsParser;
import com.milelio.component.DateSelectListener;
import com.milelio.component.R;
import com.milelio.component.atom.icon.MaxUIIcon;
import com.milelio.component.text.MaxUIText;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.config.ConfigContext;
import com.milelio.core.res.TypefaceContext;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.MaxUIDensityHelper;
import com.sunmi.android.elephant.picker.builder.TimePickerBuilder;
import com.sunmi.android.elephant.picker.listener.OnTimeSelectListener;
import com.sunmi.android.elephant.picker.view.TimePickerView;
import com.sunmi.android.elephant.wheel.view.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MaxUIDatePicker extends ComponentLayout {

    /**
     * Its text is what refreshIcons, setDateValue's duplicate check and the dialog's start date
     * all read back.
     */
    public MaxUIText valueText;
    public MaxUIIcon calendarIcon;
    public MaxUIIcon timeIcon;
    public MaxUIIcon cancelIcon;
    public boolean showCalendarIcon = true;
    public boolean disabled = false;
    public String iconColor;
    public boolean clearable = false;
    public DateSelectListener changeListener;
    /**
     * Slots are in the order year, month, day, hour, minute, second; setDateType sets this
     * together with pattern, and it is passed to the dialog as the wheels to show.
     */
    public boolean[] fieldMask = null;
    /**
     * Used both to render a picked date and to parse the current text back into the dialog's start
     * date.
     */
    public String pattern = null;
    public String hint;
    /**
     * When true, setDisable leaves the text enabled even while the row is disabled; createLayout
     * resets it to false.
     */
    public boolean keepTextEnabled = false;
    /**
     * Forced onto the dialog's start date only when pattern has no yyyy, as in month-day mode
     * where the text carries no year.
     */
    public Integer year = null;

    /**
     * Labels for the dialog's top bar buttons; configureButtons hides the bar when both have no
     * text.
     */
    public String submitText = "";

    public String cancelText = "";

    @Override
    public void add(Component child, int index) {
        // Also puts the child's view node into the row layout at the same index, so children
        // appear left to right in add order.
        super.add(child, index);
        ((FlexboxLayout) getView()).addViewNode(child.getViewNode(), index);
    }

    @Override
    public View onCreateView() {
        return createLayout();
    }

    public FlexboxLayout createLayout() {
        keepTextEnabled = false;
        // An empty string is still a String, so this takes the default yyyy-MM-dd case; valueText
        // is still null here, so no stored value is reformatted.
        setDateType("");

        FlexboxLayout layout = new FlexboxLayout(getAndroidContext(), getNode());
        layout.getYogaNode().setFlexDirection(YogaFlexDirection.ROW);
        setHeight(MaxUIDensityHelper.cal4AdaptScreen(68f, 44f));
        setWidth(MaxUIDensityHelper.cal4AdaptScreen(614f));
        getNode().setAlignItems(YogaAlign.CENTER);
        getNode().setOverflow(YogaOverflow.HIDDEN);
        valueText = new MaxUIText(getMaxUIContext());
        valueText.setMaxLines(1);
        valueText.setFlex(1f);
        valueText.setHeightPercent(100f);
        valueText.setTextAlign("centerVertical");
        valueText.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(24f, 14f));

        // Must be set before initIcon, which copies it onto each icon.
        iconColor = "#929499";
        calendarIcon = new MaxUIIcon(getMaxUIContext());
        initIcon(calendarIcon, "kit-calendar");

        timeIcon = new MaxUIIcon(getMaxUIContext());
        initIcon(timeIcon, "kit-time");

        cancelIcon = new MaxUIIcon(getMaxUIContext());
        initIcon(cancelIcon, "kit-cancel");
        cancelIcon.getView().setOnClickListener(v -> {
            // Reports a cleared value with timestamp 0; nothing happens if the text is already
            // empty, because setDateValue skips unchanged values.
            setDateValue("", 0L, true);
        });
        // Each tap builds a fresh dialog, so pattern, mask, button texts and the stored text are
        // read at tap time.
        layout.setOnClickListener(v -> {
            TimePickerBuilder timePickerBuilder = new TimePickerBuilder(tinyContext.getAndroidContext(), new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    // The text uses pattern, while the timestamp comes from a calendar whose
                    // hidden fields are reset: in month mode a pick on day 15 at 10:30:20 yields
                    // day 1 at 00:00:00 in the default time zone, with year and month unchanged.
                    String formatResult = new SimpleDateFormat(pattern, Locale.ROOT).format(date);
                    Calendar timeCal = Calendar.getInstance(TimeZone.getDefault());
                    timeCal.setTime(date);
                    // Slot 0 (year) is never reset, so in month-day mode the timestamp keeps
                    // whatever year the returned date carries.
                    if (fieldMask != null && fieldMask.length >= 5) {
                        if (!fieldMask[1]) {
                            timeCal.set(Calendar.MONTH, 0);
                        }
                        if (!fieldMask[2]) {
                            timeCal.set(Calendar.DATE, 1);
                        }
                        if (!fieldMask[3]) {
                            timeCal.set(Calendar.HOUR_OF_DAY, 0);
                        }
                        if (!fieldMask[4]) {
                            timeCal.set(Calendar.MINUTE, 0);
                        }
                        if (!fieldMask[5]) {
                            timeCal.set(Calendar.SECOND, 0);
                        }
                    }

                    setDateValue(formatResult, timeCal.getTimeInMillis(), true);
                }
            });

            timePickerBuilder.isDialog(true);
            timePickerBuilder.setLabel("", "", "", "", "", "");
            // Shows only the wheels whose mask slot is true.
            timePickerBuilder.setType(fieldMask);
            timePickerBuilder.setCancelColor(Color.parseColor("#1c2029"));
            timePickerBuilder.setSubmitColor(Color.parseColor("#FF6000"));
            timePickerBuilder.setDividerType(WheelView.DividerType.FILL);//设置分隔线类型
            TimePickerView picker = timePickerBuilder.build();
            // consume clicks on the picker body
            picker.findViewById(R.id.timepicker).setOnClickListener((timepicker) -> {
            });

            configureButtons(picker);


            //设置Typeface
            if (TypefaceContext.getDefaultTypeface() != null) {
                // Walks the whole dialog content so wheels and button texts use the default
                // typeface.
                applyTypeface(picker.getDialogContainerLayout());
            }
            // Starts from the current time when the text is empty or fails to parse; a parse
            // failure is only printed.
            Calendar startCal = Calendar.getInstance();
            if (!StringUtils.isEmpty(valueText.readText())) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.ROOT);
                Date startDate = null;
                try {
                    // Feb 29 needs a leap year to parse
                    if ("02-29".equals(valueText.readText())) {
                        startDate = (new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)).parse("2020-" + valueText.readText());
                    } else {
                        startDate = simpleDateFormat.parse(valueText.readText());
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (startDate != null) {
                    startCal.setTime(startDate);
                }
            }
            // In month-day mode a host-set year replaces the parsed year, which an MM-dd text does
            // not supply.
            if (year != null && pattern != null && !pattern.contains("yyyy")) {
                startCal.set(Calendar.YEAR, year);
            }

            picker.setDate(startCal);

            Window window = picker.getDialog().getWindow();
            // Assumes the Android context is an Activity; the dialog spans that activity's content
            // width, sits at the bottom and has no window animation.
            window.setLayout(((Activity) tinyContext.getAndroidContext()).findViewById(android.R.id.content).getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(0);

            // When the system bars reappear while the dialog is up, hides them again if the app or
            // this page runs full screen.
            window.getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
                if (Boolean.TRUE.equals(ConfigContext.get("globalFullScreenFlag", Boolean.class))
                        || getInstanceContext().getMaxPageBundle().isPageFullScreenFlag()) {
                    BarUtils.setNavBarVisibility(window, false);
                    BarUtils.setStatusBarVisibility(window, false);
                }
            });

            BooleanParser.apply(window.getDecorView(), this);

            // Zeroes the container's side margins so it fills the width set above; the params
            // object is edited in place before show.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) picker.getDialogContainerLayout().getLayoutParams();
            params.leftMargin = 0;
            params.rightMargin = 0;
            picker.show();
        });

        return layout;
    }

    /**
     * Resting state: the calendar icon follows showCalendarIcon, while the time and clear icons
     * are always hidden here.
     */
    public void updateIconVisibility() {
        if (showCalendarIcon) {
            calendarIcon.setVisibility("visible");
        } else {
            calendarIcon.setVisibility("gone");
        }
        cancelIcon.setVisibility("gone");
        timeIcon.setVisibility("gone");
    }

    @Override
    public void init() {
        // Adds the children made in createLayout, so onCreateView must already have run; add order
        // sets their order in the row.
        super.init();
        add(valueText);
        add(calendarIcon);
        add(timeIcon);
        add(cancelIcon);
        setBackgroundColor("#EDEDEE");
    }

    public final void initIcon(MaxUIIcon icon, String iconText) {
        icon.setColor(iconColor);
        icon.setIconSource(iconText);
        icon.setWidth(MaxUIDensityHelper.cal4AdaptScreen(32f, 20f));
        icon.setHeight(MaxUIDensityHelper.cal4AdaptScreen(32f, 20f));
        icon.setMarginLeft(MaxUIDensityHelper.cal4AdaptScreen(24f));
        // Every icon starts hidden; refreshIcons or updateIconVisibility decides which one shows.
        icon.setVisibility("gone");
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return DatePickerPropsParser.class;
    }

    @Override
    public void setDisable(Object disable) {
        super.setDisable(disable);
        // Only a Boolean true disables; any other value, including a String, enables.
        this.disabled = (disable instanceof Boolean) && (boolean) disable;
        ((FlexboxLayout) getView()).setEnabled(!disabled);
        // The text follows the disabled state unless keepTextEnabled is set.
        valueText.setDisable(!keepTextEnabled && disabled);
        // Disabled icons turn light grey; enabling restores iconColor.
        if (disabled) {
            timeIcon.setColor("#D1D2D4");
            calendarIcon.setColor("#D1D2D4");
        } else {
            timeIcon.setColor(iconColor);
            calendarIcon.setColor(iconColor);
        }
        refreshIcons();
    }

    public void configureButtons(TimePickerView picker) {

        // Views looked up by id that are missing or are not TextViews are skipped.
        View btnSubmitView = picker.findViewById(R.id.btnSubmit);
        if (btnSubmitView instanceof TextView) {
            ((TextView) btnSubmitView).setText(submitText);
        }

        View btnCancelView = picker.findViewById(R.id.btnCancel);
        if (btnCancelView instanceof TextView) {
            ((TextView) btnCancelView).setText(cancelText);
        }

        View topView = picker.findViewById(R.id.rv_topbar);
        // The bar stays visible if either label has text.
        boolean topBarHidden = StringUtils.isEmpty(submitText) && StringUtils.isEmpty(cancelText);
        if (topView != null) {
            topView.setVisibility(topBarHidden ? View.GONE : View.VISIBLE);
        }

    }

    /**
     * Depth-first walk; WheelView is tested before TextView and ViewGroup, so wheels get their own
     * setTypeface and are not recursed into.
     */
    public void applyTypeface(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof WheelView) {
                ((WheelView) child).setTypeface(TypefaceContext.getDefaultTypeface());
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(TypefaceContext.getDefaultTypeface());
            } else if (child instanceof ViewGroup) {
                applyTypeface((ViewGroup) child);
            }
        }
    }

    /**
     * Format expected for values passed to setValue; the result is then re-rendered in pattern.
     */
    public String getDefaultPattern() {
        return "yyyy-MM-dd";
    }

    public void setDateType(Object value) {
        // A non-String value is treated as "date", and unknown strings also take the default;
        // "month", for example, gives pattern yyyy-MM with year and month wheels.
        String type = value instanceof String ? (String) value : "date";
        switch (type) {
            case "year":
                pattern = "yyyy";
                fieldMask = new boolean[]{true, false, false, false, false, false};
                break;
            case "month":
                pattern = "yyyy-MM";
                fieldMask = new boolean[]{true, true, false, false, false, false};
                break;
            case "month-day":
                pattern = "MM-dd";
                fieldMask = new boolean[]{false, true, true, false, false, false};
                break;
            default:
                pattern = "yyyy-MM-dd";
                fieldMask = new boolean[]{true, true, true, false, false, false};
                break;
        }
        // Reformats the shown text under the new pattern; the text changes only if it still parses
        // as the default pattern, otherwise setValue logs it and keeps it.
        try {
            if (valueText != null && !StringUtils.isEmpty(valueText.readText())) {
                setValue(valueText.readText());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a value without notifying or refreshing icons; null or empty clears the text, while
     * non-String values, and any value while fieldMask is null, are ignored.
     */
    public void setValue(Object value) {
        if (value == null || value instanceof String && TextUtils.isEmpty((String) value)) {
            valueText.setValue("");
            return;
        }
        if (!(value instanceof String)) {
            return;
        }
        String strValue = (String) value;
        if (TextUtils.isEmpty(strValue)) {
            return;
        }
        if (fieldMask == null) {
            return;
        }
        // Parses as getDefaultPattern and reformats with pattern, so in month mode a yyyy-MM-dd
        // value shows only year and month; unparsable text is logged and shown unchanged.
        if (pattern != null) {
            try {
                String defaultFormat = getDefaultPattern();
                Date date = new SimpleDateFormat(defaultFormat, Locale.ROOT).parse(strValue);
                if (date != null) {
                    strValue = new SimpleDateFormat(pattern, Locale.ROOT).format(date);
                }
            } catch (Exception ex) {
                MaxUILogger.e("DateTimePicker value format error: " + strValue);
            }
        }
        valueText.setValue(strValue);
    }

    public void refreshIcons() {
        // The clear icon replaces the others only when the row is enabled, clearable and has text.
        if (!disabled && clearable && !StringUtils.isEmpty(valueText.readText())) {
            timeIcon.setVisibility("gone");
            calendarIcon.setVisibility("gone");
            cancelIcon.setVisibility("visible");
        } else {
            updateIconVisibility();
        }
    }

    public void setDateValue(String formattedValue, long timestamp, boolean notify) {
        // Skipping values equal to the current text means a repeated pick, or clearing an empty
        // field, fires nothing; with notify false only the text and icons change.
        if (StringUtils.equals(formattedValue, valueText.readText())) {
            return;
        }
        valueText.setValue(formattedValue);
        refreshIcons();
        if (notify) {
            twoWayBindingDataChange("value", formattedValue, 0);

            if (this.changeListener != null) {
                changeListener.onDateSelected(formattedValue, timestamp);
            }
        }
    }
}
