/*
 * One radio option: a RadioIndicator circle and a TextComponentHelper label in a centered row. A
 * click toggles it through setChecked, which updates the indicator and label and reports to the
 * listener. The effective disabled state is the disable prop ORed with forcedDisabled. When
 * setCheckedBinding puts the item in control mode, a click still fires events but does not change
 * the visuals; the bound value is applied later on the main thread instead.
 */
package com.milelio.component.radio;

import android.view.View;

import com.blankj.utilcode.util.ThreadUtils;
import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaFlexDirection;
import com.milelio.common.log.MaxUILogger;
import com.milelio.common.utils.PatternUtils;
import com.milelio.component.CheckChangeListener;
import com.milelio.component.RadioIndicator;
import com.milelio.component.RadioItemPropsParser;
import com.milelio.component.TextComponentHelper;
import com.milelio.component.ValueConverter;
import com.milelio.core.Component;
import com.milelio.core.MaxUIContext;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.FlexboxLayout;

public class MaxUIRadioItem extends Component<FlexboxLayout> {
    //>>> view组拼区域
    public RadioIndicator circle;  // 可选中指示的圆
    public TextComponentHelper label;  // 标题
    /**
     * Called from setChecked only when changeEvent is true.
     */
    public CheckChangeListener listener;
    //<<<

    //>>> props属性区域
    public boolean forcedDisabled = false;
    public boolean disabled = false;
    /**
     * Set by setCheckedBinding with a non-null value and cleared by a null one.
     */
    public boolean controlMode = false;
    //<<<

    public MaxUIRadioItem() {
    }

    public MaxUIRadioItem(MaxUIContext context) {
        super(context);
    }

    @Override
    public FlexboxLayout onCreateView() {
        FlexboxLayout listItemView = new FlexboxLayout(getAndroidContext(), getNode());
        getNode().setFlexDirection(YogaFlexDirection.ROW);
        getNode().setAlignItems(YogaAlign.CENTER);
        // 选中指示
        circle = new RadioIndicator(getMaxUIContext());
        listItemView.addViewNode(circle.container.getViewNode());

        // 右侧文字
        label = new TextComponentHelper(getMaxUIContext());
        listItemView.addViewNode(label.textView.getViewNode());
        listItemView.setOnClickListener(this::onClick);

        // These initialize the disabled and checked states; because each can return early when its
        // state is unchanged, the indicator is then redrawn explicitly.
        setDisable(false);
        setChecked(false, false);
        circle.updateColors();
        circle.updateVisibility();

        return listItemView;
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return RadioItemPropsParser.class;
    }

    /**
     * The radius goes to the indicator circle as well as to the item itself.
     */
    @Override
    public void setBorderRadiusAll(Object value) {
        super.setBorderRadiusAll(value);
        circle.setBorderRadius(value);
    }

    @Override
    public void setDisable(Object disable) {
        // For example, disable=false with forcedDisabled=true still gives disabled=true, so a
        // group cannot enable a forced-disabled option.
        final boolean currentDisabled = PatternUtils.parseBoolean(disable) || forcedDisabled;
        if (disabled == currentDisabled) {
            return;
        }

        super.setDisable(currentDisabled);
        disabled = currentDisabled;

        // A disabled item stops taking clicks, so onClick cannot toggle it.
        getView().setClickable(!disabled);

        label.disabled = disabled;
        label.applyTextColor();
        circle.disabled = disabled;

        circle.updateColors();
        circle.updateVisibility();
    }

    @Override
    public void setWidth(float width) {
        super.setWidth(width);
        label.textView.setFlex(1f);
    }

    @Override
    public void setWidthAuto() {
        super.setWidthAuto();
        label.textView.setWidthAuto();
    }

    @Override
    public void setWidthPercent(float percent) {
        super.setWidthPercent(percent);
        label.textView.setFlex(1f);
    }

    private void onClick(View v) {
        setChecked(!circle.checked, true);
    }

    public void setChecked(boolean checked, boolean changeEvent) {
        // Only a change in the indicator's state goes further; repeated calls send no events.
        if (circle.checked == checked) {
            return;
        }
        // In control mode a user-driven change is only logged, and the events below still fire so
        // the bound owner decides the state. Calls with changeEvent false still update the
        // visuals.
        if (controlMode && changeEvent) {
            MaxUILogger.d("RadioItem is control mode, new status ===>>> " + checked);
        } else {
            circle.setChecked(checked);
            label.applyTextColor();
        }

        // Calls from the group's refresh or from the binding pass false and notify no one.
        if (changeEvent) {
            twoWayBindingDataChange("checked", checked, 0);
            if (listener != null) {
                listener.onItemCheckedChange(this, checked);
            }
        }
    }

    public String getValue() {
        // For example, label "Apple" with value "a" returns "a"; with no value set, the displayed
        // label text is used.
        final Object value = label.pendingValue == null ? label.displayedValue : label.pendingValue;
        return ValueConverter.toText(value);
    }

    /**
     * alignItems strings map to Yoga values, and unknown strings are ignored. "width" goes to
     * setWidthObject, and every other key is forwarded to the label.
     */
    public void applyProp(String key, Object value) {
        if ("alignItems".equals(key)) {
            if (value instanceof String) {
                String align = (String) value;
                if ("flex-start".equals(align)) {
                    getNode().setAlignItems(YogaAlign.FLEX_START);
                } else if ("center".equals(align)) {
                    getNode().setAlignItems(YogaAlign.CENTER);
                } else if ("flex-end".equals(align)) {
                    getNode().setAlignItems(YogaAlign.FLEX_END);
                } else if ("stretch".equals(align)) {
                    getNode().setAlignItems(YogaAlign.STRETCH);
                } else if ("space-between".equals(align)) {
                    getNode().setAlignItems(YogaAlign.SPACE_BETWEEN);
                }
            }

        } else if ("width".equals(key)) {
            setWidthObject(value);

        } else {
            label.applyProp(key, value);
        }
    }

    /**
     * 受控模式：传入null时退出受控，否则在主线程延后设置选中状态
     */
    public void setCheckedBinding(final Object checked) {
        if (checked == null) {
            controlMode = false;
            return;
        }

        controlMode = true;
        // 通过主线程消息队列延后设置选中状态
        ThreadUtils.getMainHandler().post(() -> setChecked(PatternUtils.parseBoolean(checked), false));
    }
}
