/*
 * Shows a toast through the ToastUtils library rather than the component tree. The toast's view is
 * a flexbox built here, holding either a plain message text or a set of custom child components.
 * Property updates arrive through applyProperty, which recomputes shouldShow from the visible flag
 * and the inherited condition and then calls scheduleShow. scheduleShow debounces by posting
 * showToast 50 ms later on the UI handler. showToast checks lifecycle and inputs, maps duration
 * and position to toast parameters, shows the toast and posts a dismiss task. That task writes
 * visible back as false and runs onDismissCallback.
 */
package com.milelio.component.dsl.toast;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.StringUtils;
import com.hjq.toast.ToastParams;
import com.hjq.toast.ToastUtils;
import com.hjq.toast.style.LocationToastStyle;
import com.milelio.component.ToastPropsParser;
import com.milelio.component.ValueConverter;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.text.MaxUIText;
import com.milelio.core.Component;
import com.milelio.core.LifecycleContext;
import com.milelio.core.engine.DataStreamScheduler;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.MaxUIDensityHelper;

import java.util.ArrayList;

public class Toast extends Component<View> {
    public String message;
    public int textColor = Color.WHITE; // 默认白色文字
    public int backgroundColor = Color.parseColor("#CC1B202A"); // 默认80%透明度黑色背景
    public String duration;
    public float textSize;
    public String position;
    public String borderRadius; // 圆角半径
    /**
     * Last value of the visible property; combined with the inherited condition field to form
     * shouldShow.
     */
    public boolean visibleFlag = false; //组件的visible属性

    /**
     * True only while both visibleFlag and condition are true; scheduleShow posts nothing and
     * showToast returns early when it is false.
     */
    public boolean shouldShow = false;

    public boolean useCustomContent = false; // 是否使用自定义内容

    public MaxUIText messageText;

    public MaxUIFlexbox rootLayout;
    public MaxUIFlexbox contentLayout; // 自定义内容布局

    /**
     * Components placed into contentLayout, in list order, on every refreshCustomView call;
     * cleared when the component is destroyed on the JS thread.
     */
    public ArrayList<Component<? extends View>> customComponents = new ArrayList<>();

    /**
     * Called with null after the dismiss delay, once per shown toast that is not replaced by a
     * newer one before the delay ends.
     */
    public MaxFunction onDismissCallback;

    /**
     * Created once by scheduleShow and reused, so removeCallbacks can find the instance that was
     * already posted.
     */
    public Runnable showTask;

    /**
     * Pending dismiss for the latest toast; the old one is removed from the handler before each
     * new one is posted.
     */
    private Runnable dismissTask;

    @Override
    public  void init() {
        super.init();
        // Font size is computed once here and applied to the message text on each plain-text show.
        textSize = MaxUIDensityHelper.cal4AdaptScreen(24f, 14f);
    }

    @Override
    public View onCreateView() {
        // 创建根容器
        rootLayout = new MaxUIFlexbox(getMaxUIContext());
        // Root flexbox that becomes the toast's view through LocationToastStyle; it is not
        // attached to the view this component returns.
        rootLayout.setParent(this);
        rootLayout.setPaddingHorizontal(MaxUIDensityHelper.cal4AdaptScreen(32f));
        rootLayout.setPaddingVertical(MaxUIDensityHelper.cal4AdaptScreen(24f));

        messageText = new MaxUIText(getMaxUIContext());
        messageText.getView().setId(android.R.id.message);
        messageText.setParent(rootLayout);
        // Starts hidden; showToast makes it visible only when useCustomContent is false.
        messageText.setVisibility("gone");
        rootLayout.add(messageText);

        // 返回空View作为Component的实际View（Toast不需要实际附加到视图树）
        return new View(getAndroidContext());
    }

    @Override
    public void onDestroy() {
        // Dismisses any toast still on screen so it does not outlive the component.
        ToastUtils.cancel();
        super.onDestroy();
    }

    @Override
    public void onDestroyInJSThread() {
        customComponents.clear();
        super.onDestroyInJSThread();
    }

    @Override
    public boolean isNeedMount() {
        // Not mounted into the page; the toast window shows rootLayout instead of this component's
        // view.
        return false;
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return ToastPropsParser.class;
    }

    @Override
    public void setCondition(Object value) {
        super.setCondition(value);
    }

    /**
     * Every call, including one with an unknown property name, ends by rescheduling the show, so a
     * burst of updates within 50 ms yields one toast.
     */
    public void applyProperty(String propName, Object value) {
        if ("message".equals(propName)) {
            this.message = ValueConverter.toText(value);
        } else if ("condition".equals(propName)) {
            // The value argument is ignored here; the inherited condition field must already hold
            // the new state when this branch runs.
            shouldShow = visibleFlag && condition;
        } else if ("visible".equals(propName)) {
            // Only a Boolean true counts; a string such as "true", or null, sets the flag to
            // false.
            visibleFlag = value instanceof Boolean && (boolean) value;
            shouldShow = visibleFlag && condition;
        } else if ("duration".equals(propName)) {
            this.duration = ValueConverter.toText(value);
        } else if ("position".equals(propName)) {
            this.position = ValueConverter.toText(value);
        }

        scheduleShow();
    }

    public void showToast() {
        if (!shouldShow){
            return;
        }

        // 参数验证
        if (StringUtils.isEmpty(position)
                || StringUtils.isEmpty(duration)) {
            // Both position and duration must be non-empty; neither has a default, so a toast
            // without them is skipped.
            return;
        }

        // 检查Activity是否存在
        boolean activityGone = false;
        // Only an Activity context can be reported as finishing; other contexts always pass this
        // check.
        if (getAndroidContext() instanceof Activity) {
            activityGone = ((Activity) getAndroidContext()).isFinishing();
        }

        // 确保组件处于激活状态且Activity存在
        if (getInstanceContext().getLifecycleContext().getCurrentState() != LifecycleContext.Event.ON_RESUME
                || activityGone) {
            // The toast is shown only while the instance lifecycle is at ON_RESUME, so a request
            // made on a paused page is dropped, not queued.
            return;
        }

        // 创建Toast参数
        ToastParams toastParams = new ToastParams();
        // 0 and 1 follow Android's Toast.LENGTH_SHORT and LENGTH_LONG values.
        toastParams.duration = 0; // 默认短时间

        // 取消上一个Toast
        ToastUtils.cancel();

        // 设置显示时长
        try {
            // Numeric durations above 2 become long: "3" gives long, while "2" or "0" stay short.
            // Non-numeric text is long only when it equals "long", so "short" or "abc" stay short.
            int durationValue = Integer.parseInt(duration);
            if (durationValue > 2) {
                toastParams.duration = 1;
            }
        } catch (NumberFormatException nfe) {
            if (TextUtils.equals("long", duration)) {
                toastParams.duration = 1;
            }
        }

        // 构建自定义布局
        if (useCustomContent) {
            // Custom mode rebuilds the content children on each show. Off the main thread,
            // refreshCustomView hands the build to DataStreamScheduler, which is why contentLayout
            // can still be null here.
            refreshCustomView();
            if (contentLayout != null) {
                contentLayout.setVisibility("visible");
            }
            messageText.setVisibility("gone");
        } else {
            if (contentLayout != null){
                contentLayout.setVisibility("gone");
            }
            // Plain mode copies message, color and size onto the text every time, since these
            // fields can change between shows.
            messageText.setValue(message);
            messageText.setVisibility("visible");
            ((TextView)messageText.getView()).setTextColor(textColor);
            messageText.setFontSize(textSize);
        }

        // 设置圆角效果
        if (borderRadius != null) {
            // Without a borderRadius, the root keeps whatever radius it already has.
            rootLayout.setBorderRadiusAll(borderRadius);
        }
        rootLayout.setBackgroundColor(backgroundColor);

        // 设置位置和偏移
        int offsetY = 0;
        int toastGravity;
        // Any position other than "center" or "top", including an unrecognised one, falls through
        // to bottom placement.
        if (TextUtils.equals("center", position)) {
            toastGravity = Gravity.CENTER;
        } else if (TextUtils.equals("top", position)) {
            toastGravity = Gravity.TOP;
            // Top toasts are pushed down by the navigation bar height reported by BarUtils.
            offsetY += BarUtils.getNavBarHeight();
        } else {
            //底部
            toastGravity = Gravity.BOTTOM;
            // Bottom toasts in an Activity with a hidden navigation bar are lifted by that bar's
            // height. Otherwise, including for non-Activity contexts, the offset is a fixed 16.
            if (getAndroidContext() instanceof Activity && !BarUtils.isNavBarVisible((Activity)getAndroidContext())) {
                offsetY += BarUtils.getNavBarHeight();
            } else {
                offsetY = 16;
            }
        }

        // The view factory ignores its context and always returns the same rootLayout view, placed
        // by toastGravity with a horizontal offset of 0 and a vertical offset of offsetY.
        toastParams.style = new LocationToastStyle((context) -> rootLayout.getView(),
                toastGravity, 0, offsetY, 0f, 0f);

        // 设置文本
        toastParams.text = TextUtils.isEmpty(message) ? " " : message;

        // 显示Toast
        ToastUtils.show(toastParams);

        // This local shadows the duration field: 3500 ms for long and 2000 ms for short, used only
        // to time the dismiss task.
        int duration = toastParams.duration == 1 ? 3500 : 2000;
        // Removing the earlier toast's dismiss keeps it from writing visible=false and firing the
        // callback while the newer toast is on screen.
        if (dismissTask != null) {
            getUIHandler().removeCallbacks(dismissTask);
        }
        dismissTask = new Runnable() {
            @Override
            public void run() {
                // Writes visible back as false, so a later visible=true reaches applyProperty as a
                // change and can show again.
                twoWayBindingDataChange("visible", false, 0);
                if (onDismissCallback != null) {
                    onDismissCallback.call(null);
                }
            }
        };
        getUIHandler().postDelayed(dismissTask, duration);
    }


    /**
     * 构建并添加自定义布局到contentLayout中
     */
    public final void refreshCustomView() {

        // Creates contentLayout inside rootLayout on first use, then clears it and re-adds every
        // custom component, so repeated calls never duplicate children.
        Runnable buildRunnable = () -> { if (contentLayout == null) {
                contentLayout = new MaxUIFlexbox(getMaxUIContext());
                contentLayout.setVisibility("gone");
                contentLayout.setParent(rootLayout);
                rootLayout.add(contentLayout);
            }
            // 清除之前的任何内容
            contentLayout.removeAll();
            // 添加所有自定义组件
            for (Component<? extends View> component : customComponents) {
                contentLayout.add(component);
            }
        };

        // On the main thread the build runs at once; from any other thread it is handed to
        // DataStreamScheduler, so the layout may not be ready when this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            buildRunnable.run();
        } else {
            DataStreamScheduler.handler(buildRunnable);
        }
    }

    public final void scheduleShow() {
        if (showTask == null) {
            showTask = this::showToast;
        }
        // When shouldShow is false nothing is posted; a task posted earlier still runs, but
        // returns at once because showToast rechecks shouldShow.
        if (shouldShow) {
            getUIHandler().removeCallbacks(showTask);
            // Removing and then re-posting debounces the calls: several within 50 ms produce a
            // single showToast.
            getUIHandler().postDelayed(showTask, 50);
        }
    }
}
