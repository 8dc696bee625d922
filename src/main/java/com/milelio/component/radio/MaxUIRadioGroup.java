/*
 * A form-style radio group made of a hidden-by-default title row with a required mark, a container
 * of MaxUIRadioItem options, and a hidden-by-default hint row. setOptions rebuilds the items. The
 * group-level state (value, disabled, colors, item style, direction) is stored by its setters, and
 * each setter calls refreshItems to push that state to every item. The group is each item's
 * CheckChangeListener: when an item reports checked with a new value, the group records that
 * value, publishes it through two-way binding and changeListener, then re-syncs all items so that
 * only items whose value matches remain checked.
 */
package com.milelio.component.radio;

import android.view.View;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaDisplay;
import com.facebook.yoga.YogaEdge;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.facebook.yoga.YogaOverflow;
import com.facebook.yoga.YogaWrap;
import com.milelio.common.log.MaxUILogger;
import com.milelio.common.utils.PatternUtils;
import com.milelio.component.CheckChangeListener;
import com.milelio.component.ListMapTypeToken;
import com.milelio.component.ValueConverter;
import com.milelio.core.dsl.util.JsonUtils;
import com.milelio.component.RadioGroupPropsParser;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.text.MaxUIText;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.MaxUIDensityHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MaxUIRadioGroup extends ComponentLayout implements CheckChangeListener {
    public interface OnValueChangeListener {
        void onValueChanged(String value);
    }

    //>>> view组拼区域
    public MaxUIFlexbox titleRow;
    public MaxUIText requiredMark;
    public MaxUIText titleText;
    public MaxUIFlexbox optionsContainer;
    public MaxUIFlexbox errorRow;
    public MaxUIText errorText;
    /**
     * Notified only from onItemCheckedChange when a click changes the value, not from setValue.
     */
    public OnValueChangeListener changeListener;
    //<<<

    //>>> 其他属性区域
    public String value;
    /**
     * Stays null until the first setDirection call, so that first call always applies a direction.
     */
    public Boolean vertical = null;
    /**
     * Set by setItemStyle and replayed onto every item through applyProp on each refreshItems
     * call.
     */
    public Map<String, Object> extraProps;
    /**
     * Kept in the same order as optionsContainer's children; setOptions clears and refills both
     * together.
     */
    public final ArrayList<MaxUIRadioItem> items = new ArrayList<>();
    public boolean disabled = false;
    public String checkedColor = "#FF6000";
    /**
     * refreshItems passes this to each item indicator's setCheckedDisabledColor.
     */
    public String uncheckedColor = "#EDEDEE";
    /**
     * Pixel values set by setDirection, 0 until then; only items other than the last receive them.
     */
    public float itemMarginBottom = 0f;
    public float itemMarginRight = 0f;
    //<<<

    @Override
    public View onCreateView() {
        FlexboxLayout container = new FlexboxLayout(getAndroidContext(), getNode());
        // 默认容器的属性
        getNode().setFlexDirection(YogaFlexDirection.COLUMN);
        getNode().setJustifyContent(YogaJustify.FLEX_START);
        getNode().setAlignItems(YogaAlign.FLEX_START);
        getNode().setAlignContent(YogaAlign.FLEX_START);
        getNode().setAlignSelf(YogaAlign.AUTO);
        getNode().setOverflow(YogaOverflow.HIDDEN);
        // 标题容器
        titleRow = new MaxUIFlexbox(getMaxUIContext());
        titleRow.setWidthAuto();
        titleRow.setMarginBottom(MaxUIDensityHelper.cal4AdaptScreen(8.0f));
        titleRow.getNode().setFlexDirection(YogaFlexDirection.ROW);
        // The title row stays hidden until setShowTitle gets a true value.
        titleRow.getNode().setDisplay(YogaDisplay.NONE);
        // 标题前的红色*
        requiredMark = new MaxUIText(getMaxUIContext());
        requiredMark.setValue("*");
        requiredMark.setTextColor("#F95151");
        requiredMark.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(24f));
        // 标题
        titleText = new MaxUIText(getMaxUIContext());
        titleText.setTextColor("#1B202A");
        titleText.setFontWeight("bold");
        titleText.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(24f));
        titleText.setValue("单选");
        // 组装
        titleRow.add(requiredMark);
        titleRow.add(titleText);
        container.addViewNode(titleRow.getViewNode());
        // 选项容器
        optionsContainer = new MaxUIFlexbox(getMaxUIContext());
        optionsContainer.getNode().setFlexDirection(YogaFlexDirection.ROW);
        optionsContainer.setWidthAuto();
        container.addViewNode(optionsContainer.getViewNode());
        // 底部提示容器
        errorRow = new MaxUIFlexbox(getMaxUIContext());
        errorRow.getNode().setFlexDirection(YogaFlexDirection.ROW);
        errorRow.setMarginTop(MaxUIDensityHelper.cal4AdaptScreen(8.0f));
        errorRow.setWidthPercent(100);
        // 底部提示
        errorText = new MaxUIText(getMaxUIContext());
        errorText.setTextColor("#929499");
        errorText.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(16.0f));
        // 组装
        errorRow.add(errorText);
        // The hint row stays hidden until setValidMsg gets non-empty text.
        errorRow.getNode().setDisplay(YogaDisplay.NONE);
        container.addViewNode(errorRow.getViewNode());
        return container;
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return RadioGroupPropsParser.class;
    }

    /**
     * With a fixed width, the title and option rows fill 100% of the group; in setWidthAuto they
     * return to auto. These overrides dereference titleRow, so they need onCreateView first.
     */
    @Override
    public void setWidth(float width) {
        super.setWidth(width);
        titleRow.setWidthPercent(100);
        optionsContainer.setWidthPercent(100);
    }

    @Override
    public void setWidthAuto() {
        super.setWidthAuto();
        titleRow.setWidthAuto();
        optionsContainer.setWidthAuto();
    }

    @Override
    public void setWidthPercent(float percent) {
        super.setWidthPercent(percent);
        titleRow.setWidthPercent(100);
        optionsContainer.setWidthPercent(100);
    }

    @Override
    public void onItemCheckedChange(Component<?> comp, boolean checked) {
        if (!(comp instanceof MaxUIRadioItem)) {
            return;
        }

        MaxUIRadioItem item = (MaxUIRadioItem) comp;
        if (checked && !item.getValue().equals(value)) {
            value = item.getValue();
            twoWayBindingDataChange("value", value, 0);
            if (changeListener != null) {
                changeListener.onValueChanged(value);
            }
            // This unchecks the previously selected item, because its value no longer equals the
            // new value.
            refreshItems();
        } else {
            item.setChecked(true, false);
        }
    }

    public final void refreshItems() {
        if (items.isEmpty()) {
            return;
        }

        final int len = items.size();
        for (int i = 0; i < len; i++) {
            MaxUIRadioItem item = items.get(i);
            // Each item ORs the group flag with its own forcedDisabled.
            item.setDisable(disabled);

            // 应用继承属性
            if (extraProps != null && !extraProps.isEmpty()) {
                for (Map.Entry<String, Object> entry : extraProps.entrySet()) {
                    item.applyProp(entry.getKey(), entry.getValue());
                }
            }

            item.circle.setCheckedColor(checkedColor);
            item.circle.setCheckedDisabledColor(uncheckedColor);
            // Passes changeEvent false so the item does not report back into onItemCheckedChange.
            item.setChecked(item.getValue().equals(value), false);

            // Spacing goes between items only: with 3 items, items 0 and 1 get the right and
            // bottom margins, and item 2 gets none.
            if (i != len - 1) {
                item.getNode().setMargin(YogaEdge.RIGHT, itemMarginRight);
                item.getNode().setMargin(YogaEdge.BOTTOM, itemMarginBottom);
            }
        }
    }

    public void setDirection(Object direction) {
        // Non-String values are ignored. Only the exact string "vertical" means vertical; any
        // other string means horizontal.
        if (direction instanceof String) {
            boolean isVertical = "vertical".equals(direction);
            if (this.vertical != null && isVertical == this.vertical) {
                return;
            }
            this.vertical = isVertical;
            // Vertical layout spaces items with a bottom margin; horizontal layout wraps and uses
            // a right margin.
            if (isVertical) {
                optionsContainer.getNode().setFlexDirection(YogaFlexDirection.COLUMN);
                this.itemMarginBottom = MaxUIDensityHelper.scale2px(
                        getDisplay(),
                        MaxUIDensityHelper.cal4AdaptScreen(28f)
                );
            } else {
                optionsContainer.getNode().setFlexDirection(YogaFlexDirection.ROW);
                optionsContainer.getNode().setWrap(YogaWrap.WRAP);
                this.itemMarginRight = MaxUIDensityHelper.scale2px(
                        getDisplay(),
                        MaxUIDensityHelper.cal4AdaptScreen(48f)
                );
            }

            refreshItems();
        }
    }

    public void setRequired(Object required) {
        requiredMark.getNode().setDisplay(PatternUtils.parseBoolean(required) ? YogaDisplay.FLEX : YogaDisplay.NONE);
    }

    public void setShowTitle(Object show) {
        titleRow.getNode().setDisplay(PatternUtils.parseBoolean(show) ? YogaDisplay.FLEX : YogaDisplay.NONE);
    }

    public void setTitle(Object title) {
        titleText.setValue(title);
    }

    /**
     * A non-empty message shows the hint row; anything else hides it.
     */
    public void setValidMsg(Object msg) {
        String text = ValueConverter.toText(msg);
        errorText.setValue(text);
        errorRow.getNode().setDisplay(text == null || text.isEmpty() ? YogaDisplay.NONE : YogaDisplay.FLEX);
    }

    public void setStatus(Object status) {
        // Any status other than "warning" or "error", including null, restores the default gray.
        if ("warning".equals(status)) {
            errorText.setTextColor("#FA9E3B");
        } else if ("error".equals(status)) {
            errorText.setTextColor("#F95151");
        } else {
            errorText.setTextColor("#929499");
        }
    }

    /**
     * Options come as a list of {label, value, disabled} maps or its JSON text; they replace the
     * current items.
     */
    public void setOptions(Object options) {
        // A String is parsed as JSON and a List is used directly. Any other value is logged and
        // the current items are kept.
        List<Map> list;
        if (options instanceof String) {
            list = JsonUtils.fromJson((String) options, new ListMapTypeToken(this).getType());
        } else if (options instanceof List) {
            list = (List<Map>) options;
        } else {
            MaxUILogger.e("===>Radio options unknown " + options);
            return;
        }
        // Both the list and the container are emptied before rebuilding, which drops the old items
        // and their state.
        items.clear();
        optionsContainer.removeAll();
        if (list != null) {
            for (Map option : list) {
                MaxUIRadioItem item = new MaxUIRadioItem(getMaxUIContext());
                item.label.setTextValue(option.get("label"));
                // The option's value goes into pendingValue, which getValue prefers over the label
                // text.
                item.label.pendingValue = option.get("value");
                item.forcedDisabled = PatternUtils.parseBoolean(option.get("disabled"));
                // The group receives this item's check reports in onItemCheckedChange.
                item.listener = this;
                items.add(item);
                optionsContainer.add(item);
            }
        }
        // New items have not yet received the group state, so this applies the value, disabled
        // flag, colors, style and spacing to them.
        refreshItems();
    }

    public void setValue(Object value) {
        // Null stays null, so no item matches and every item is unchecked; otherwise the value is
        // compared as text with each item's getValue.
        this.value = value == null ? null : ValueConverter.toText(value);
        refreshItems();
    }

    public void setDisabled(Object disabled) {
        this.disabled = PatternUtils.parseBoolean(disabled);
        refreshItems();
    }

    public void setRadioBgColor(Object color) {
        if (color instanceof String) {
            checkedColor = (String) color;
            refreshItems();
        }
    }

    public void setRadioDisabledBgColor(Object color) {
        if (color instanceof String) {
            uncheckedColor = (String) color;
            refreshItems();
        }
    }

    public void setItemStyle(Object style) {
        // Any non-Map value clears the item style, but props already applied to items are not
        // undone.
        extraProps = style instanceof Map ? (Map<String, Object>) style : null;
        refreshItems();
    }

    /**
     * Children passed in are not added; options enter only through setOptions.
     */
    @Override
    public void addComponent(Component component, int index) {

    }
}
