/*
 * Implements a dropdown select form field: a label row shown above, to the left of, or inside a
 * clickable input box, followed by a hint line, with an expand icon or a clear icon at the end of
 * the box. Tapping the box opens or closes the options. They appear either in a PickerDialog or in
 * a MaxUIPopContent. The popup is held by a full-screen transparent popupContainer that is moved
 * into the display's dialog container and placed above or below the box. Either path sets
 * selectedValue and the shown label, then notifyValueChanged pushes the value to two-way binding,
 * an optional Pagination host and the onValueChange script callback. Values coming in from outside
 * go through setSelectedValue into pendingValue and refreshSelection, which keeps a value only if
 * an option matches it. init must run before prop setters such as setSize, setStatus or
 * setDisable, because those touch child components that init creates.
 */
package com.milelio.component.select;

import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaEdge;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaPositionType;
import com.milelio.common.display.MaxUIBackInterceptor;
import com.milelio.common.display.MaxUIDisplay;
import com.milelio.component.ComponentCallback;
import com.milelio.component.SelectPickerListener;
import com.milelio.component.SelectPropsParser;
import com.milelio.component.ValueConverter;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.atom.icon.MaxUIIcon;
import com.milelio.component.atom.input.Input;
import com.milelio.component.atom.input.MaxUIEditText;
import com.milelio.component.dsl.pagination.Pagination;
import com.milelio.component.picker.view.PickerDialog;
import com.milelio.component.picker.view.PickerTitle;
import com.milelio.component.text.MaxUIText;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.MaxUIContext;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.MaxUIDensityHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉框
 */
public class MaxUISelect extends ComponentLayout implements MaxUIPopContent.SelectListener,
        MaxUIBackInterceptor, View.OnFocusChangeListener, TextWatcher {

    public boolean initialized = false;
    public boolean busy = false;
    /**
     * Only "top", "left" and "inner" reveal a label row in updateLabelVisibility; any other value,
     * including this empty default, leaves all three rows hidden.
     */
    public String labelPosition = "";
    /**
     * When false, updateLabelVisibility hides every label row whatever labelPosition says.
     */
    public boolean labelVisible = true;
    /**
     * The clear icon replaces the expand icon only when this is true, a value is selected, and the
     * select is enabled and collapsed (see refreshStyle).
     */
    public boolean clearable = false;
    /**
     * Blocks the inputBox click toggle, greys the text and icons in refreshStyle, and forces the
     * status border width to zero in setStatus.
     */
    public boolean disabled = false;
    /**
     * "error" and "warning" give a coloured border of 2 scaled units; any other value, "success"
     * included, gives grey with width 0.
     */
    public String status = "";
    /**
     * Value of the option that matched in refreshSelection or was picked by the user, or null when
     * nothing matched; listeners and the close callback receive this value.
     */
    public String selectedValue = null;
    /**
     * 上一次设置的 value，用于判断外部真实变更
     */
    public String pendingValue = null;

    /**
     * When true, the delayed task from setEditable shows editInput instead of valueText and
     * attaches the focus and text listeners.
     */
    public boolean editable = false;
    /**
     * Set from the edit field's focus in onFocusChange; while true, the effectBorder* methods fall
     * back to the focus color, a solid style and a width of 2F.
     */
    public boolean focused = false;
    /**
     * True while a dropdown is open; openDropdown returns early when it is already set, and
     * closeDropdown clears it.
     */
    public boolean expanded = false;
    /**
     * Used for the focused border and also passed to MaxUIPopContent each time the popup is built.
     */
    public String focusBorderColor = "#FF6000";

    /**
     * "large", "small" or "middle"; an unknown string takes the middle branch in applySize.
     */
    public String size = "middle";

    /**
     * Shown as the empty-state text in both the picker dialog and the popup.
     */
    public String noDataText = "No Data";

    /**
     * 当前的options 列表
     */
    public List<SelectOption> options;

    /**
     * Selects the PickerDialog path instead of the popup in both openDropdown and closeDropdown.
     */
    public boolean usePicker = false;
    public boolean required;
    public boolean embedded;
    public Object selectBorderRadius;

    /**
     * Created on the first picker-mode open and reused on later opens.
     */
    public PickerDialog pickerDialog;
    /**
     * notifyValueChanged casts this to Pagination, so only a Pagination instance can be stored
     * here without a ClassCastException.
     */
    public ComponentCallback paginationHost;

    /**
     * Called with no arguments at the start of every successful open.
     */
    public MaxFunction onOpen;
    /**
     * Posted to the engine handler with the value and the options serialized to JSON.
     */
    public MaxFunction onValueChange;
    /**
     * Called with the selected value only when an open dropdown is closed with fireClose set.
     */
    public MaxFunction onCloseCallback;
    /**
     * Called with the edit field's full text after each edit, while the text watcher is attached.
     */
    public MaxFunction onInputChange;

    public Object extraValue;

    /**
     * Written into the picker title's cancel text on every picker open.
     */
    public Object pickerLeftValue;
    /**
     * Written into the picker title's confirm text on every picker open.
     */
    public Object pickerRightValue;

    /**
     * A single Runnable built on the first setEditable call and reused, so removeCallbacks can
     * cancel a run that is still queued.
     */
    public Runnable pendingRefresh;

    public MaxUISelect(MaxUIContext maxUIContext) {
        super(maxUIContext);
    }

    public MaxUISelect() {

    }

    /**
     * Sets only the flag and returns it; the icon is not refreshed and no dropdown is opened or
     * closed.
     */
    public static boolean setExpanded(MaxUISelect select, boolean expanded) {
        select.expanded = expanded;
        return expanded;
    }

    /**
     * Props
     */

    public void setSize(Object value) {
        // Only a String that differs from the current size re-runs applySize, so setting the same
        // size again does nothing.
        if (value instanceof String && !value.equals(this.size)) {
            this.size = (String) value;
            applySize();
        }
    }

    public void setStatus(Object value) {
        // A non-String value, null included, is treated as "normal".
        this.status = value instanceof String ? (String) value : "normal";
        String color;
        int widthDp;

        // For example "warning" gives #FA9E3B with a scaled width of 2, while "success" takes the
        // same grey and zero width as "normal".
        switch (status) {
            case "error":
                color = "#F95151";
                widthDp = 2;
                break;
            case "warning":
                color = "#FA9E3B";
                widthDp = 2;
                break;
            case "success":
            case "normal":
            default:
                color = "#929499";
                widthDp = 0;
                break;
        }

        hintText.setTextColor(color);
        inputBox.setBorderColor(color);
        // A disabled select always gets a zero-width status border, which is why setDisable
        // re-applies the status.
        if (disabled) {
            inputBox.setBorderWidth(0F);
        } else {
            inputBox.setBorderWidth(MaxUIDensityHelper.cal4AdaptScreen(widthDp));
        }

    }

    @Override
    public String effectBorderColor() {
        if (!StringUtils.isEmpty(borderColor)) {
            return borderColor;
        }

        if (focused) {
            return focusBorderColor;
        }

        return "#000000";
    }

    @Override
    public Component<? extends View> effectBorderComponent() {
        return inputBox;
    }

    @Override
    public String effectBorderStyle() {
        if (!StringUtils.isEmpty(borderStyle)) {
            return borderStyle;
        }

        if (focused) {
            return "solid";
        }

        return "none";
    }

    @Override
    public Object effectBorderWidth() {
        if (borderWidth != null) {
            return borderWidth;
        }

        if (focused) {
            return 2F;
        } else {
            return 0F;
        }
    }

    /**
     * 根据尺寸重新赋值
     */
    public final void applySize() {
        // Both valueText and editInput are sized because setEditable decides which one is visible,
        // and a later switch must not show a stale size.
        float horizontalPadding;
        float iconSize;
        float boxHeight;
        switch (size) {
            case "large":
                horizontalPadding = MaxUIDensityHelper.cal4AdaptScreen(28F);
                iconSize = MaxUIDensityHelper.cal4AdaptScreen(40F);
                boxHeight = MaxUIDensityHelper.cal4AdaptScreen(84F, 48F);
                valueText.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(28F, 16F));
                editInput.setTextSize(MaxUIDensityHelper.cal4AdaptScreen(28F, 16F));
                break;
            case "small":
                horizontalPadding = MaxUIDensityHelper.cal4AdaptScreen(16F);
                iconSize = MaxUIDensityHelper.cal4AdaptScreen(32F);
                boxHeight = MaxUIDensityHelper.cal4AdaptScreen(54F);
                valueText.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(20F));
                editInput.setTextSize(MaxUIDensityHelper.cal4AdaptScreen(20F));
                break;
            case "middle":
            default:
                horizontalPadding = MaxUIDensityHelper.cal4AdaptScreen(24F);
                iconSize = MaxUIDensityHelper.cal4AdaptScreen(36F);
                boxHeight = MaxUIDensityHelper.cal4AdaptScreen(68F, 44F);
                valueText.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(24F, 14F));
                editInput.setTextSize(MaxUIDensityHelper.cal4AdaptScreen(24F, 14F));
                break;

        }
        inputBox.setHeight(boxHeight);
        // leftBox shares the box height, so its centred label lines up with the input box.
        leftBox.setHeight(boxHeight);
        expandIcon.setWidth(iconSize);
        expandIcon.setHeight(iconSize);
        clearIcon.setWidth(iconSize);
        clearIcon.setHeight(iconSize);

        innerBox.setPaddingHorizontal(horizontalPadding);
        valueText.setPaddingHorizontal(horizontalPadding);
        editInput.setPaddingHorizontal(horizontalPadding);
        expandIcon.setMarginRight(horizontalPadding);
        clearIcon.setMarginRight(horizontalPadding);
    }

    public final void updateLabelVisibility() {
        // All rows are hidden first so that switching labelPosition never leaves two label rows
        // visible.
        topBox.setVisibility("gone");
        leftBox.setVisibility("gone");
        innerBox.setVisibility("gone");

        if (!labelVisible) {
            return;
        }

        if ("top".equals(labelPosition)) {
            topBox.setVisibility("visible");
        } else if ("left".equals(labelPosition)) {
            leftBox.setVisibility("visible");
        } else if ("inner".equals(labelPosition)) {
            innerBox.setVisibility("visible");
        }
    }

    public final void refreshStyle() {
        // 禁用时关闭整个容器的点击拦截
        inputBox.getView().setClickable(!disabled);
        valueText.setDisable(disabled);
        editInput.setDisable(disabled);

        // The icon points up while expanded and down while collapsed, in both the enabled and
        // disabled branches.
        String date = expanded ? "kit-expandless" : "kit-expandmore";

        if (disabled) {
            valueText.setTextColor("#D1D2D4");
            editInput.setTextColor("#D1D2D4");
            expandIcon.setColor("#D1D2D4");
            expandIcon.setIconSource(date);
        } else {
            valueText.setTextColor("#1B202A");
            editInput.setTextColor("#1B202A");
            expandIcon.setColor("#929499");
            expandIcon.setIconSource(date);
        }
        // For example, a clearable select holding a value shows the expand icon while open, so the
        // user can still collapse it, and shows the clear icon once closed.
        if (!disabled && !expanded && clearable && !TextUtils.isEmpty(selectedValue)) {
            clearIcon.setVisibility("visible");
            expandIcon.setVisibility("gone");
        } else {
            clearIcon.setVisibility("gone");
            expandIcon.setVisibility("visible");
        }
    }

    /**
     * 刷新选择器内容的显示缓存
     */
    public final void refreshSelection() {
        // Linear search over the options; with duplicate values the first matching option wins,
        // and a null pendingValue or an empty list goes straight to the clearing branch.
        boolean validSelected = false;
        // 新数据源是否包含当前 value，有则选中并更新缓存
        if (pendingValue != null && options != null && options.size() > 0) {
            for (SelectOption option : options) {
                // StringUtils.equals treats two nulls as equal and a null against a non-null as
                // unequal, so a null option value never matches a non-null pending value.
                if (StringUtils.equals(option.getValue(), pendingValue)) {
                    selectedValue = option.getValue();
                    setDisplayLabel(option.getLabel());
                    refreshStyle();
                    validSelected = true;
                    break;
                }
            }
        }
        // 没有有效选中（数据源变化、value 不在列表中等），清空
        if (!validSelected) {
            // Both text views are cleared because either one may be the visible one, depending on
            // editable.
            selectedValue = null;
            valueText.setValue("");
            editInput.setValue("");
            refreshStyle();
        }
    }

    /**
     * Component
     */

    @Override
    public void init() {
        super.init();
        // The tree is a root column holding topBox and a body row; the body holds leftBox and
        // rightColumn, and rightColumn holds inputBox and hintText.
        MaxUIFlexbox root = new MaxUIFlexbox(getMaxUIContext());
        root.getNode().setFlexDirection(YogaFlexDirection.COLUMN);

        topBox = new MaxUIFlexbox(getMaxUIContext());
        topBox.setWidthPercent(100);
        topRequiredMark = new MaxUIText(getMaxUIContext());
        topLabel = new MaxUIText(getMaxUIContext());
        styleLabelRow(topBox, topRequiredMark, topLabel);
        topBox.setMarginBottom(MaxUIDensityHelper.cal4AdaptScreen(8F));
        root.add(topBox);

        MaxUIFlexbox body = new MaxUIFlexbox(getMaxUIContext());
        body.getNode().setFlexDirection(YogaFlexDirection.ROW);
        body.setWidthPercent(100);
        leftBox = new MaxUIFlexbox(getMaxUIContext());
        leftRequiredMark = new MaxUIText(getMaxUIContext());
        leftLabel = new MaxUIText(getMaxUIContext());
        styleLabelRow(leftBox, leftRequiredMark, leftLabel);
        leftBox.getNode().setAlignItems(YogaAlign.CENTER);
        leftBox.setPaddingRight(MaxUIDensityHelper.cal4AdaptScreen(24F));
        body.add(leftBox);

        // rightColumn must exist before buildInputBox, which adds inputBox to it.
        rightColumn = new MaxUIFlexbox(getMaxUIContext());
        rightColumn.getNode().setFlexDirection(YogaFlexDirection.COLUMN);
        rightColumn.setFlex(1);
        rightColumn.setWidthAuto();
        buildInputBox();

        hintText = new MaxUIText(getMaxUIContext());
        hintText.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(16F));
        hintText.setMarginTop(MaxUIDensityHelper.cal4AdaptScreen(8F));
        hintText.setVisibility("gone");
        rightColumn.add(hintText);
        body.add(rightColumn);

        root.add(body);

        // The cast holds because onCreateView returns a FlexboxLayout.
        FlexboxLayout container = (FlexboxLayout) getView();
        container.addViewNode(root.getViewNode());

        // popupContainer is not added to this tree; openDropdown attaches it to the display's
        // dialog container only when the popup is shown.
        buildPopupContainer();
    }

    /**
     * Child components created in init and buildInputBox; they are null until init has run.
     */
    public MaxUIText topLabel, leftLabel, innerLabel, valueText;
    public MaxUIText topRequiredMark, leftRequiredMark, innerRequiredMark;
    public MaxUIIcon expandIcon, clearIcon;
    public MaxUIFlexbox topBox, leftBox, rightColumn, innerBox;
    public MaxUIFlexbox inputBox, popupContainer;
    public MaxUIText hintText;
    /**
     * Rebuilt on every popup-mode open.
     */
    public MaxUIPopContent popContent;

    public Input editInput;

    /**
     * 构建主要显示的小框
     */
    public final void buildInputBox() {
        inputBox = new MaxUIFlexbox(getMaxUIContext());

        inputBox.setBackgroundColor("#EDEDEE");
        inputBox.setHeight(MaxUIDensityHelper.cal4AdaptScreen(68F));
        inputBox.getNode().setAlignItems(YogaAlign.CENTER);
        inputBox.getNode().setFlexDirection(YogaFlexDirection.ROW);

        // Closing from the box passes fireClose true, so onCloseCallback runs.
        inputBox.setOnClickListener(v -> {
            if (disabled) {
                return;
            }
            if (expanded) {
                closeDropdown(true);
            } else {
                openDropdown();
            }
        });
        rightColumn.add(inputBox);

        // innerBox is the first child of the row, so an "inner" label sits before the value text.
        innerBox = new MaxUIFlexbox(getMaxUIContext());
        innerRequiredMark = new MaxUIText(getMaxUIContext());
        innerLabel = new MaxUIText(getMaxUIContext());
        styleLabelRow(innerBox, innerRequiredMark, innerLabel);
        inputBox.add(innerBox);

        valueText = new MaxUIText(getMaxUIContext());
        valueText.setFlex(1);
        valueText.setHeightPercent(100);
        valueText.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(24F));
        valueText.setMaxLines(1);
        valueText.setTextAlign("centerVertical");
        inputBox.add(valueText);

        editInput = new Input(getMaxUIContext());
        editInput.setFlex(1);
        editInput.setHeightPercent(100);
        editInput.setTextSize(MaxUIDensityHelper.cal4AdaptScreen(24F));
        editInput.setMaxLines(1);
        editInput.setTextGravity("centerVertical");
        inputBox.add(editInput);

        // Only posts the delayed task that shows valueText and hides editInput; the swap happens
        // 50 ms later.
        setEditable(false);

        expandIcon = new MaxUIIcon(getMaxUIContext());
        expandIcon.setWidth(MaxUIDensityHelper.cal4AdaptScreen(36F));
        expandIcon.setHeight(MaxUIDensityHelper.cal4AdaptScreen(36F));
        clearIcon = new MaxUIIcon(getMaxUIContext());
        clearIcon.setWidth(MaxUIDensityHelper.cal4AdaptScreen(36F));
        clearIcon.setHeight(MaxUIDensityHelper.cal4AdaptScreen(36F));
        clearIcon.setColor("#929499");
        clearIcon.setIconSource("kit-cancel");
        // Clearing sets pendingValue to null, and refreshSelection runs if a value was selected;
        // listeners then get null, and the dropdown closes without the close callback.
        clearIcon.setOnClickListener(v -> {
            setSelectedValue(null);
            notifyValueChanged();
            closeDropdown(false);
        });
        clearIcon.setVisibility("gone");
        inputBox.add(clearIcon);

        inputBox.add(expandIcon);

        // setSize("middle") does nothing here because size already defaults to "middle", so
        // applySize is called explicitly on the next line.
        setSize("middle");
        applySize();
        refreshStyle();

    }

    /**
     * 标签 + 必填星标样式
     *
     * @param box           label 所在的小行
     * @param requiredLabel *的标签
     * @param textLabel     label
     */
    public final void styleLabelRow(MaxUIFlexbox box, MaxUIText requiredLabel, MaxUIText textLabel) {
        // Each row starts hidden; updateLabelVisibility reveals the one that matches
        // labelPosition.
        box.getNode().setFlexDirection(YogaFlexDirection.ROW);
        box.setWidthAuto();
        requiredLabel.setValue("*");
        requiredLabel.setTextColor("#F95151");
        requiredLabel.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(24F));
        box.add(requiredLabel);

        textLabel.setTextColor("#1B202A");
        textLabel.setFontWeight("bold");
        textLabel.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(24F));
        box.add(textLabel);

        box.setVisibility("gone");

    }

    /**
     * 构建popup容器
     */
    public final void buildPopupContainer() {
        // A full-screen transparent overlay: a tap anywhere on it outside the popup closes the
        // dropdown and fires the close callback.
        popupContainer = new MaxUIFlexbox(getMaxUIContext());
        popupContainer.setWidthPercent(100);
        popupContainer.setHeightPercent(100);
        popupContainer.setBackgroundColor(0x00000000);
        popupContainer.setVisibility("gone");
        popupContainer.setOnClickListener((View v) -> closeDropdown(true));
        popupContainer.getView().setOnTouchListener((View view, MotionEvent event) -> {
            // Only ACTION_DOWN is inspected; every other action falls through to normal click
            // handling.
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            // While the popup is open and the edit field has focus, a press inside the field's
            // screen rectangle is consumed, so the overlay's click listener does not close the
            // dropdown while the user is typing.
            if (expanded && editInput.getView().hasFocus()) {
                int[] location = new int[2];
                editInput.getView().getLocationOnScreen(location);
                // getLocationOnScreen and getRawX/getRawY are both in screen coordinates, so the
                // rectangle and the touch point can be compared directly.
                int minx = location[0], miny = location[1];
                int maxx = location[0] + editInput.getView().getWidth();
                int maxy = location[1] + editInput.getView().getHeight();
                Rect inputViewRect = new Rect(minx, miny, maxx, maxy);
                return inputViewRect.contains((int) event.getRawX(), (int) event.getRawY());
            } else {
                return false;
            }
        });
    }

    /**
     * 展开下拉面板
     */
    public final void openDropdown() {
        // A second open while already expanded is ignored, so onOpen is not fired twice.
        if (expanded) {
            return;
        }
        expanded = true;

        // 刷新icon
        refreshStyle();
        if (onOpen != null) {
            onOpen.call(null);
        }
        if (usePicker) {
            // The id is derived from this component's id with a "-pickerView" suffix.
            if (pickerDialog == null) {
                pickerDialog = new PickerDialog(getMaxUIContext());
                pickerDialog.setId(getId() + "-pickerView");
                pickerDialog.selectionCallback = new SelectPickerListener(this);
            }
            PickerTitle title = pickerDialog.title;
            // updateVisibility runs after each title text is set so the title reflects both
            // values.
            title.cancelText.setValue(pickerLeftValue);
            title.updateVisibility();
            title.confirmText.setValue(pickerRightValue);
            title.updateVisibility();
            pickerDialog.emptyText.setValue(noDataText);
            // 设置columns
            ArrayList<List<SelectOption>> columns = new ArrayList<>(1);
            if (options != null && !options.isEmpty()) {
                columns.add(options);
            }
            pickerDialog.picker.setColumns(columns);

            if (pickerDialog.picker.columns.isEmpty()) {
                pickerDialog.picker.setVisibility("gone");
                pickerDialog.emptyText.setVisibility("visible");
            } else {
                pickerDialog.picker.setVisibility("visible");
                pickerDialog.emptyText.setVisibility("gone");
            }
            // 设置 selectedValues
            if (selectedValue != null) {
                ArrayList<String> selectedValues = new ArrayList<>(1);
                selectedValues.add(selectedValue);
                pickerDialog.picker.selectedValues = selectedValues;
                pickerDialog.picker.applySelectedValues();
            }

            pickerDialog.setShown(true);
            expanded = true;
        } else {
            // The popup is built only for a MaxUIDisplay that has nothing registered under this id
            // yet; in any other case nothing is shown, although expanded stays true.
            if (getDisplay() instanceof MaxUIDisplay && !getDisplay().hasDialogContainer(id)) {
                // 将 popupContainer 提升到屏幕根部
                popupContainer.getView().setY(0);
                getDisplay().addToDialogContainer(popupContainer.getView(), id);
                // 注册返回键拦截
                getDisplay().addBackInterceptor(this);

                // 构建 PopContent 并挂到 popupContainer
                popContent = new MaxUIPopContent(getMaxUIContext(), size, focusBorderColor);
                // 设置宽度和输入框一样
                popContent.getNode().setWidth(inputBox.getView().getWidth());
                popContent.selectListener = this;
                popContent.emptyText = noDataText;
                popContent.setOptions(options, selectedValue);
                popContent.setPositionType(YogaPositionType.ABSOLUTE);
                popupContainer.removeAll();
                // The container is emptied first so it only ever holds the current popup.
                popupContainer.add(popContent);

                // 在 layout 完成后再根据 inputBox 精确位置放置 popup
                ((FrameLayout) popContent.getView()).post(this::positionPopup);
            }
        }
    }

    /**
     * 定位 popup
     */
    public final void positionPopup() {
        // Can run after closeDropdown or before any popup has been built, so a missing popup makes
        // it do nothing.
        if (popContent == null) {
            return;
        }

        int popHeight = popContent.heightPx;
        int[] inputAbsolutePosition = new int[2];
        inputBox.getView().getLocationOnScreen(inputAbsolutePosition);

        // Space below the box is the screen height minus the box's screen top, its height and the
        // navigation bar. For example, 2000 - 1500 - 100 - 100 = 300, so a popup 400 px tall gives
        // diff 100 and opens above.
        int bottomHeight = ScreenUtils.getScreenHeight() - inputAbsolutePosition[1] - (int) inputBox.getLayoutHeight() - BarUtils.getNavBarHeight();
        int diff = popHeight - bottomHeight;
        boolean showUp = diff > 0;

        int popupLeft = inputAbsolutePosition[0];
        // 下边
        int popupTop = inputAbsolutePosition[1] + inputBox.getView().getHeight() + (int) MaxUIDensityHelper.scale2px(getDisplay(), 8F);

        // Opening above puts the popup's bottom edge one 8-unit gap above the box: 1500 - 400 -
        // gap in the example.
        if (showUp) {
            // 上边
            popupTop = inputAbsolutePosition[1] - popHeight - (int) MaxUIDensityHelper.scale2px(getDisplay(), 8F);
        }

        int[] containerPosition = new int[2];
        popupContainer.getView().getLocationOnScreen(containerPosition);
        int containerLeft = containerPosition[0];
        int containerTop = containerPosition[1];
        // 然后相对于容器位置
        popupLeft = popupLeft - containerLeft;
        popupTop = popupTop - containerTop;

        popContent.getNode().setPosition(YogaEdge.LEFT, popupLeft);
        popContent.getNode().setPosition(YogaEdge.TOP, popupTop);
        // The container becomes visible only after the position is set, so the popup never appears
        // at a stale place.
        popupContainer.setVisibility("visible");
    }

    /**
     * 关闭下拉面板
     */
    public final void closeDropdown(boolean fireClose) {
        // The close callback fires only when the dropdown was actually open and fireClose is true;
        // the clear icon passes false.
        if (expanded && fireClose && onCloseCallback != null) {
            onCloseCallback.call(null, selectedValue);
        }
        expanded = false;
        refreshStyle();
        if (usePicker) {
            if (pickerDialog != null) {
                pickerDialog.setShown(false);
            }
            expanded = false;
            refreshStyle();
        } else {
            // Reverses the popup-mode steps of openDropdown: hide, empty the container, detach it
            // from the dialog container and unregister the back interceptor.
            popupContainer.setVisibility("gone");
            if (getDisplay() instanceof MaxUIDisplay) {
                popupContainer.removeAll();
                getDisplay().removeFromDialogContainer(popupContainer.getView(), id);
                getDisplay().removeBackInterceptor(this);
            }
        }
    }

    /**
     * Order matters: binding first, then a pagination reset, then the script callback posted for
     * later.
     */
    public final void notifyValueChanged() {
        twoWayBindingDataChange("value", selectedValue, 0);
        if (paginationHost != null) {
            String selectedValue = this.selectedValue;
            // The selected value becomes the page size, and the pager is sent back to page 1.
            Pagination pagination = Pagination.class.cast(paginationHost);
            pagination.setPageSize(selectedValue, true);
            // The page-change listener hears of page 1 only when the current page was past 1; the
            // view is reset to page 1 either way.
            if (pagination.paginationView.currentPage > 1) {
                Pagination.PageChangeListener pageChangeListener = pagination.pageChangeListener;
                if (pageChangeListener != null) {
                    pageChangeListener.onPageChange(1);
                }
            }
            pagination.paginationView.setPage(1);
        }
        if (onValueChange != null) {
            // Inside the Runnable, selectedValue names the field, not the local above, so the
            // value is read when the task runs on the engine handler, not when it is posted.
            getEngineHandler().post(new Runnable() {
                @Override
                public void run() {
                    onValueChange.call(null, selectedValue, getJSContext().parse(GsonUtils.toJson(options)));
                }
            });
        }

    }

    /**
     * 显示文本
     */
    public final void setDisplayLabel(String label) {
        // Both views get the label so switching editable keeps showing the same text.
        valueText.setValue(label);
        editInput.setValue(label);
    }

    /**
     * MaxUIPopContent.SelectListener
     */
    @Override
    public void onOptionSelected(int position, SelectOption option) {
        // A null option is ignored; no value is set and the dropdown stays open.
        if (option == null) {
            return;
        }
        setDisplayLabel(option.getLabel());
        // Only selectedValue is set here; pendingValue keeps the last value set from outside.
        selectedValue = option.getValue();
        // The close is delayed 300 ms after notifying, and it fires the close callback.
        notifyValueChanged();
        ((FlexboxLayout) getView()).postDelayed(() -> closeDropdown(true), 300);
    }

    /**
     * MaxUIBackInterceptor
     */
    @Override
    public boolean onBackInterceptor() {
        // Returns false for every back event.
        return false;
    }

    /**
     * View
     */
    @Override
    public View onCreateView() {
        // The layout is bound to this component's Yoga node; init relies on this type when it
        // casts getView.
        return new FlexboxLayout(getAndroidContext(), getNode());
    }

    /**
     * View.OnFocusChangeListener
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Focus changes are ignored unless the field is editable.
        if (!editable) {
            return;
        }
        focused = hasFocus;
        // Re-reads the effectBorder* methods with the new focused flag.
        refreshEffectBorder();
        if (hasFocus) {
            // Gaining focus opens the dropdown; losing focus leaves it as it is.
            openDropdown();
        }
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return SelectPropsParser.class;
    }

    @Override
    public void setDisable(Object value) {
        // Non-Boolean values are ignored. refreshStyle runs first, then the status is re-applied
        // so its border width follows the new disabled state.
        if (value instanceof Boolean) {
            super.setDisable(value);
            disabled = (boolean) value;
            refreshStyle();
            if (!StringUtils.isEmpty(status)) {
                setStatus(status);
            }
        }
    }

    public void setSelectedValue(Object value) {
        // The value is turned into text before comparing. For example, 5 becomes "5", and if "5"
        // is already selected nothing is recomputed; null clears the field only when something was
        // selected.
        if (value == null) {
            pendingValue = null;
        } else {
            pendingValue = ValueConverter.toText(value);
        }
        if (!StringUtils.equals(pendingValue, selectedValue)) {
            refreshSelection();
        }
    }

    public void setEditable(Object value) {
        // Any non-Boolean value, null included, turns editing off.
        if (value instanceof Boolean) {
            editable = (boolean) value;
        } else {
            editable = false;
        }

        // The task reads editable when it runs, so the last value set before it fires is the one
        // applied.
        if (pendingRefresh == null) {
            pendingRefresh = () -> {
                if (editable) {
                    valueText.setVisibility("gone");
                    editInput.setVisibility("visible");
                    ((MaxUIEditText) editInput.getView()).setOnFocusChangeListener(this);
                    ((MaxUIEditText) editInput.getView()).removeWatcher(this);
                    ((MaxUIEditText) editInput.getView()).addTextChangedListener(this);
                } else {
                    valueText.setVisibility("visible");
                    editInput.setVisibility("gone");
                    ((MaxUIEditText) editInput.getView()).setOnFocusChangeListener(null);
                    ((MaxUIEditText) editInput.getView()).removeWatcher(this);
                }
            };
        }
        // Removing before posting debounces calls: rapid setEditable calls collapse into one run,
        // 50 ms after the last call.
        getUIHandler().removeCallbacks(pendingRefresh);
        getUIHandler().postDelayed(pendingRefresh, 50);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The whole current text of the edit field is sent on each edit, not just the change.
        if (onInputChange != null) {
            onInputChange.call(null, editInput.getText());
        }
    }

    public void setFocusBorderColor(Object value) {
        // Non-String values are ignored, keeping the previous color.
        if (value instanceof String) {
            focusBorderColor = (String) value;
        }
    }

    public void setIconSize(Object value) {
        // The raw value sets the text size, and the icons are 1.3 times it (20 gives 26). Nothing
        // is density-scaled here, and a later applySize overwrites these sizes.
        Integer size = ValueConverter.toInteger(value);
        if (size != null) {
            valueText.setFontSize(size);
            editInput.setTextSize(size);
            clearIcon.setWidth(1.3f * size);
            clearIcon.setHeight(1.3f * size);
            expandIcon.setWidth(1.3f * size);
            expandIcon.setHeight(1.3f * size);
        }
    }
}
