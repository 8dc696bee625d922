/*
 * Builds its whole view tree in the constructor from the builder's fields: a frame whose
 * bottom-aligned white column holds a bar with cancel and confirm above a row that WheelTime fills
 * with wheels. The wheels start at the current time, and setDate moves them. show either opens the
 * dialog made in the constructor or adds the frame to the activity's content, and dismiss undoes
 * whichever path was taken. Confirm reads the wheels at click time, calls the listener, then
 * closes.
 */
package com.sunmi.android.elephant.picker.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sunmi.android.elephant.picker.builder.TimePickerBuilder;

import java.util.Calendar;

/**
 * Time picker: a top bar with cancel and confirm over the wheels of WheelTime, shown in a dialog
 * (or over the activity). Confirm hands the wheels' date to the select listener.
 */
public class TimePickerView {

    private final TimePickerBuilder builder;
    private final FrameLayout rootView;
    private final LinearLayout contentContainer;
    private final WheelTime wheelTime;
    private Dialog dialog;

    public TimePickerView(TimePickerBuilder builder) {
        this.builder = builder;
        Context context = builder.context;
        float density = context.getResources().getDisplayMetrics().density;
        rootView = new FrameLayout(context);
        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setBackgroundColor(Color.WHITE);
        // Gravity BOTTOM pins the content to the bottom of the frame; the rest of the frame is
        // empty area whose taps reach the frame's click listener.
        rootView.addView(contentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        RelativeLayout topBar = new RelativeLayout(context);
        topBar.setId(R.id.rv_topbar);
        // Converts 16 dp to pixels for button padding, for example 16 × 2.0 = 32 px on a density-2
        // screen.
        int pad = (int) (16 * density);
        TextView cancel = button(context, R.id.btnCancel, "Cancel", builder.cancelColor, pad);
        TextView submit = button(context, R.id.btnSubmit, "Confirm", builder.submitColor, pad);
        RelativeLayout.LayoutParams left = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        left.addRule(RelativeLayout.ALIGN_PARENT_START);
        RelativeLayout.LayoutParams right = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        right.addRule(RelativeLayout.ALIGN_PARENT_END);
        topBar.addView(cancel, left);
        topBar.addView(submit, right);
        contentContainer.addView(topBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout timepicker = new LinearLayout(context);
        timepicker.setId(R.id.timepicker);
        timepicker.setOrientation(LinearLayout.HORIZONTAL);
        contentContainer.addView(timepicker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        wheelTime = new WheelTime(timepicker, builder.type, builder.labels, builder.dividerType);
        // The initial selection is the current moment.
        wheelTime.setPicker(Calendar.getInstance());

        cancel.setOnClickListener(v -> dismiss());
        // The listener is optional; the picker closes after confirm either way.
        submit.setOnClickListener(v -> {
            if (builder.timeSelectListener != null) {
                builder.timeSelectListener.onTimeSelect(wheelTime.getTime(), v);
            }
            dismiss();
        });
        // A tap outside the content closes the picker.
        rootView.setOnClickListener(v -> dismiss());
        // A Dialog is made only in dialog mode, and show and dismiss choose their path by whether
        // it exists.
        if (builder.isDialog) {
            dialog = new Dialog(context);
            dialog.setContentView(rootView);
        }
    }

    /**
     * Makes a plain padded TextView used as a button, with the given id so findViewById can reach
     * it.
     */
    private static TextView button(Context context, int id, String text, int color, int pad) {
        TextView view = new TextView(context);
        view.setId(id);
        view.setText(text);
        view.setTextColor(color);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    /**
     * Searches the picker's own tree, so the button and row ids resolve even before show.
     */
    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public ViewGroup getDialogContainerLayout() {
        return contentContainer;
    }

    public WheelTime getWheelTime() {
        return wheelTime;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void setDate(Calendar date) {
        wheelTime.setPicker(date);
    }

    /**
     * Without a dialog, builder.context must be an Activity, or the cast throws
     * ClassCastException.
     */
    public void show() {
        if (dialog != null) {
            dialog.show();
        } else {
            ((Activity) builder.context).addContentView(rootView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * In overlay mode, a frame that has no parent is left alone, so dismiss before show does
     * nothing.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }
}
