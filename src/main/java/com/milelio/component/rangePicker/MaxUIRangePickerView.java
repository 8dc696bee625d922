/*
 * Builds a date-range picker component: an inline pair of start/end date boxes and a popup that
 * holds a second copy of those boxes, a quick-range list and a range-mode calendar. onCreateView
 * must run first, because it creates every view that setDisable, the listeners and positionPopover
 * later touch. Tapping the inline start box attaches a full-screen overlay to the display's dialog
 * container, then positions the popover beside this component after layout and flips it to the
 * opposite side when it would overflow. Each completed calendar or quick selection updates both
 * sets of date texts. It also posts a yyyy-MM-dd string list to the JS engine thread for the bound
 * "value" and the optional jsCallback.
 */
package com.milelio.component.rangePicker;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaEdge;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.facebook.yoga.YogaNode;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.milelio.common.display.MaxUIDisplay;
import com.milelio.component.FormatHelper;
import com.milelio.component.PickerClickListener;
import com.milelio.component.R;
import com.milelio.component.RangePickerClickListener;
import com.milelio.component.RangePickerPropsParser;
import com.milelio.component.atom.flexbox.Column;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.atom.flexbox.Row;
import com.milelio.component.atom.icon.MaxUIIcon;
import com.milelio.component.image.MaxUIImage;
import com.milelio.component.text.MaxUIText;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.config.ConfigContext;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.MaxUIDensityHelper;
import com.milelio.layout.ViewNode;
import com.milelio.layout.WebNodeFactory;
import com.whl.quickjs.wrapper.JSObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaxUIRangePickerView extends Component {

    /**
     * Scaled sizes shared by every date row, text and icon; they are filled at the start of
     * onCreateView, before any row is built.
     */
    public float textSize;
    public Row startDateRow;
    public MaxUIIcon endIcon;
    public MaxUIText popoverEndText;
    public MaxUIIcon endIconInline;
    public float rowWidth;
    public float rowHeight;
    public MaxUIText endDateText;
    public Row endDateRow;
    public MaxUIIcon startIcon;
    public MaxUIText startDateText;
    public Column calendarColumn;
    public float iconSize;
    public boolean disabled;
    /**
     * Ends of the current range as reported by the calendar listener; endCalendar is reset to null
     * whenever a new start is picked, so it is non-null only once a range is complete.
     */
    public Calendar endCalendar;
    public Calendar startCalendar;
    /**
     * JS function passed through invokeJsCallback with each emitted date list; the listener
     * releases the parsed list itself when this is null.
     */
    public MaxFunction jsCallback;
    public MaxUIText monthTitleText;
    /**
     * Year, month (1-based) and day used by the header arrows; year and month follow the
     * calendar's month-change listener, while the day keeps the value read in initCalendar.
     */
    public int curYear;
    public int curMonth;
    public int curDay;
    public String weekStartType;
    public String monthTitleFormat;
    /**
     * When true, calendar selections still update the texts but nothing is posted to the JS
     * engine, and the pending selectedDates list is discarded on range end.
     */
    public boolean suppressJsNotify;
    /**
     * True only while a quick-select item is applying its range; the calendar listener reads it to
     * keep the quick-list highlight and to skip posting the start date alone.
     */
    public boolean quickSelecting;
    public YogaNode quickSelectNode;
    public RecyclerView quickSelectList;
    public QuickSelectAdapter quickSelectAdapter;
    /**
     * Shared by all instances and filled once per class load from a bundled asset.
     */
    public static Map<String, Map<String, String>> i18nTable = new HashMap<>();
    public MaxUIFlexbox popupContainer;
    public MaxUIFlexbox popoverContainer;
    public Row popoverTitleRow;
    public Row popoverDateRow;
    public MaxUIFlexbox calendarPopup;
    public MaxUIText popoverStartText;
    public MaxUIIcon popoverStartIcon;
    public CalendarView calendarView;

    static {
        // The JSON asset is parsed into a raw Map; when parsing yields null the table stays empty
        // rather than failing class initialisation.
        Map map = GsonUtils.fromJson(ResourceUtils.readAssets2String("calendar-i18-new.json"), Map.class);
        if (map != null) {
            i18nTable.putAll(map);
        }
    }

    /**
     * Set by showPopover and cleared by hidePopover; positionPopover does nothing while it is
     * false, which lets a positioning run posted before a close exit early.
     */
    public boolean popupShowing = false;
    /**
     * Placement code read by computePopoverRect and edgeDistance: the tens digit (with its sign)
     * picks the side for the overflow test, so -11 / 10 = -1 checks the bottom edge, and -11 falls
     * to the default branch of computePopoverRect.
     */
    public int popupAlignment = -11;

    @Override
    public View onCreateView() {
        // These must be computed before the rows are built, because createStartDateRow and
        // initPopover read them for widths, heights and font sizes.
        iconSize = MaxUIDensityHelper.cal4AdaptScreen(32, 20);
        textSize = MaxUIDensityHelper.cal4AdaptScreen(24, 14);
        rowHeight = MaxUIDensityHelper.cal4AdaptScreen(68, 44);
        rowWidth = MaxUIDensityHelper.cal4AdaptScreen(224, 148);
        FlexboxLayout container = new FlexboxLayout(getAndroidContext(), getNode());
        Row dateShowContainer = new Row(getMaxUIContext());
        dateShowContainer.getNode().setAlignItems(YogaAlign.CENTER);


        //region 1 日期显示区
        startDateRow = createStartDateRow();

        MaxUIIcon line = new MaxUIIcon(getMaxUIContext());

        endDateRow = new Row(getMaxUIContext());
        endDateRow.setBackgroundColor("#EBEBEB");
        endDateRow.setWidth(rowWidth);
        endDateRow.setHeight(rowHeight);
        endDateRow.getNode().setAlignItems(YogaAlign.CENTER);
        endDateRow.setOnClickListener(new PickerClickListener(this));

        endDateText = new MaxUIText(getMaxUIContext());
        // The text is marked disabled when created; setDisable later re-applies the component-wide
        // state to it.
        endDateText.setDisable(true);
        endDateText.setFlex(1.0F);
        endDateText.setFontSize(textSize);
        endDateText.setMaxLines(1);
        endDateText.setMarginLeft(24);

        endDateText.setTextColor("#3D3D3D");

        endIconInline = new MaxUIIcon(getMaxUIContext());
        endIconInline.setWidth(iconSize);
        endIconInline.setHeight(iconSize);
        endIconInline.setColor("#999999");
        endIconInline.setIconSource("kit-calender");
        endIconInline.setMarginRight(24);

        endDateRow.add(endDateText);
        endDateRow.add(endIconInline);

        line.setIconSource("kit-minus");
        line.setWidth(32.0F);
        line.setHeight(32);
        line.setColor("#999999");
        line.setMarginLeft(16);
        line.setPaddingAll(6);
        line.setMarginRight(16);

        dateShowContainer.add(startDateRow);
        dateShowContainer.add(line);
        dateShowContainer.add(endDateRow);
        // Only the inline date row is placed in this component's own layout; popupContainer is
        // attached later to the display's dialog container by showPopover.
        container.addViewNode(dateShowContainer.getViewNode());
        //endregion 日期显示区

        //region 2 日期选择下拉区
        // 浮层容器
        popupContainer = new MaxUIFlexbox(getMaxUIContext());
        // The overlay covers the whole dialog area with a transparent background, so any tap
        // outside the popover reaches its close listener set in initPopover.
        popupContainer.setWidthPercent(100.0F);
        popupContainer.setHeightPercent(100.0F);
        popupContainer.getNode().setAlignItems(YogaAlign.FLEX_START);
        popupContainer.setBackgroundColor(0);
        initPopover();
        //endregion 日期选择下拉区
        return container;
    }

    /**
     * Builds the inline start box (text plus calendar icon) and stores its text and icon in fields
     * so setDisable and the range listener can update them.
     */
    public final Row createStartDateRow() {
        Row startDateRow = new Row(getMaxUIContext());
        startDateRow.setBackgroundColor("#EBEBEB");
        startDateRow.setWidth(rowWidth);
        startDateRow.setHeight(rowHeight);
        startDateRow.getNode().setAlignItems(YogaAlign.CENTER);

        startDateRow.setOnClickListener(this::onDateRowClick);

        startDateText = new MaxUIText(getMaxUIContext());
        startDateText.setFlex(1.0F);
        startDateText.setMaxLines(1);
        startDateText.setFontSize(textSize);
        startDateText.setMarginLeft(24);

        startDateText.setTextColor("#3D3D3D");

        startIcon = new MaxUIIcon(getMaxUIContext());
        startIcon.setWidth(iconSize);
        startIcon.setHeight(iconSize);
        startIcon.setColor("#999999");
        startIcon.setIconSource("kit-calender");
        startIcon.setMarginRight(24);

        startDateRow.add(startDateText);
        startDateRow.add(startIcon);
        return startDateRow;
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return RangePickerPropsParser.class;
    }


    /**
     * disable属性变更回调
     *
     * @param value disable属性Value
     */
    @Override
    public void setDisable(Object value) {
        // Views are changed below, so this needs onCreateView to have run; otherwise the text and
        // icon fields are still null.
        super.setDisable(value);

        // Only a real Boolean true disables the picker; null, a String "true" or any other type
        // leaves it enabled.
        disabled = (value instanceof Boolean) && (Boolean) value;
        startDateText.setDisable(disabled);
        popoverStartText.setDisable(disabled);
        endDateText.setDisable(disabled);
        popoverEndText.setDisable(disabled);
        // Both the inline and the popover icons are recoloured together so the two copies of the
        // date boxes always look alike.
        if (disabled) {
            startIcon.setColor("#D1D2D4");
            popoverStartIcon.setColor("#D1D2D4");
            endIconInline.setColor("#D1D2D4");
            endIcon.setColor("#D1D2D4");
        } else {
            startIcon.setColor("#8E8E8E");
            popoverStartIcon.setColor("#8E8E8E");
            endIconInline.setColor("#8E8E8E");
            endIcon.setColor("#8E8E8E");
        }
    }

    /**
     * Assembles the popover: a second start/end date row kept in popoverTitleRow but not yet
     * added, and a bordered horizontal panel holding the quick-select list, a 1px divider and the
     * calendar. positionPopover later inserts the title row above or below that panel.
     */
    public final void initPopover() {
        popoverContainer = new MaxUIFlexbox(getMaxUIContext());
        Row dateShowContainer = new Row(getMaxUIContext());
        // This id is how positionPopover finds the title row inside popoverContainer, both to
        // subtract its height and to remove it before reinserting it on the chosen side.
        dateShowContainer.setId("PopoverDateShowLayout");
        dateShowContainer.getNode().setAlignItems(YogaAlign.CENTER);


        //region 2.1 日期显示区
        popoverDateRow = createPopoverDateRow();

        MaxUIIcon line = new MaxUIIcon(getMaxUIContext());

        //end显示区
        popoverEndDateRow = new Row(getMaxUIContext());
        popoverEndDateRow.setBackgroundColor("#EBEBEB");
        popoverEndDateRow.setWidth(rowWidth);
        popoverEndDateRow.setHeight(rowHeight);
        popoverEndDateRow.getNode().setAlignItems(YogaAlign.CENTER);
        popoverEndDateRow.setOnClickListener(new RangePickerClickListener(this));

        popoverEndText = new MaxUIText(getMaxUIContext());
        popoverEndText.setDisable(true);
        popoverEndText.setFlex(1.0F);
        popoverEndText.setFontSize(textSize);
        popoverEndText.setMaxLines(1);
        popoverEndText.setMarginLeft(24);

        popoverEndText.setTextColor("#3D3D3D");

        endIcon = new MaxUIIcon(getMaxUIContext());
        endIcon.setWidth(iconSize);
        endIcon.setHeight(iconSize);
        endIcon.setColor("#999999");
        endIcon.setIconSource("kit-calender");
        endIcon.setMarginRight(24);

        popoverEndDateRow.add(popoverEndText);
        popoverEndDateRow.add(endIcon);

        line.setIconSource("kit-minus");
        line.setWidth(32.0F);
        line.setHeight(32);
        line.setColor("#999999");
        line.setMarginLeft(16);
        line.setPaddingAll(6);
        line.setMarginRight(16);

        dateShowContainer.add(popoverDateRow);
        dateShowContainer.add(line);
        dateShowContainer.add(popoverEndDateRow);
        // The row is only remembered here; it is first added to popoverContainer by
        // positionPopover.
        popoverTitleRow = dateShowContainer;
        //endregion 日期显示区
        // 构建浮层内容
        popoverContainer.getNode().setAlignItems(YogaAlign.FLEX_START);


        calendarPopup = new MaxUIFlexbox(getMaxUIContext());
        calendarPopup.setMarginTop(MaxUIDensityHelper.scale2px(getDisplay(), 4));
        calendarPopup.setBorderWidth(1.0F);
        calendarPopup.setBorderColor("#D6D6D6");
        // Flex direction ROW lays the three children out left to right in the order they are added
        // below.
        calendarPopup.getNode().setFlexDirection(YogaFlexDirection.ROW);
        calendarPopup.setBackgroundColor(Color.WHITE);
        calendarPopup.setHeight(516);
        calendarPopup.setOverflowHidden(true);
        // An empty listener makes the panel consume taps, so taps inside it do not fall through to
        // popupContainer's close handler.
        calendarPopup.setOnClickListener(v -> {
        });
        // 左侧快捷选择区域
        initQuickSelectionList((FlexboxLayout) calendarPopup.getView());

        // 添加竖线
        YogaNode lineNode = WebNodeFactory.create();
        lineNode.setHeightPercent(100);
        lineNode.setWidth(MaxUIDensityHelper.scale2px(getDisplay(), 1));

        FlexboxLayout lineView = new FlexboxLayout(getAndroidContext(), lineNode);
        lineView.setBackgroundColor(Color.parseColor("#D6D6D6"));
        ViewNode lineViewNode = new ViewNode(lineView, lineNode);
        ((FlexboxLayout) calendarPopup.getView()).addViewNode(lineViewNode);

        // 右侧日历选择区域
        initCalendar((FlexboxLayout) calendarPopup.getView());


        // popoverContainer is the part that positionPopover moves with setX/setY inside the
        // full-screen overlay.
        popoverContainer.add(calendarPopup);
        ((FlexboxLayout) popupContainer.getView()).addViewNode(popoverContainer.getViewNode());
        // 点击空白关闭
        popupContainer.setOnClickListener(v -> hidePopover());

    }

    public Row popoverEndDateRow;

    /**
     * Builds the popover's copy of the start box; tapping it scrolls the calendar back to the
     * chosen start date and does nothing while no start is picked.
     */
    public final Row createPopoverDateRow() {
        Row popoverDateRow = new Row(getMaxUIContext());
        popoverDateRow.setBackgroundColor("#EBEBEB");
        popoverDateRow.setWidth(rowWidth);
        popoverDateRow.setHeight(rowHeight);
        popoverDateRow.getNode().setAlignItems(YogaAlign.CENTER);
        popoverDateRow.setOnClickListener(v -> {
            if (startCalendar != null) {
                calendarView.scrollToCalendar(startCalendar.getYear(), startCalendar.getMonth(), startCalendar.getDay(), false);
            }
        });

        popoverStartText = new MaxUIText(getMaxUIContext());
        popoverStartText.setDisable(true);
        popoverStartText.setFlex(1.0F);
        popoverStartText.setMaxLines(1);
        popoverStartText.setFontSize(textSize);
        popoverStartText.setMarginLeft(24);
        popoverStartText.setTextColor("#3D3D3D");

        popoverStartIcon = new MaxUIIcon(getMaxUIContext());
        popoverStartIcon.setWidth(iconSize);
        popoverStartIcon.setHeight(iconSize);
        popoverStartIcon.setColor("#999999");
        popoverStartIcon.setIconSource("kit-calender");
        popoverStartIcon.setMarginRight(24);

        popoverDateRow.add(popoverStartText);
        popoverDateRow.add(popoverStartIcon);
        return popoverDateRow;
    }

    /**
     * The flag is cleared before the removal so a positioning run still queued on the overlay
     * returns without touching the views.
     */
    public final void hidePopover() {
        popupShowing = false;
        // Removal happens only on a MaxUIDisplay that currently holds a dialog entry for this id,
        // so repeated calls are harmless.
        if (getDisplay() instanceof MaxUIDisplay && getDisplay().hasDialogContainer(id))
            getDisplay().removeFromDialogContainer(popupContainer.getView(), id);
    }

    public final void showPopover() {
        popupShowing = true;
        // The hasDialogContainer check prevents attaching the same overlay view twice when the
        // popover is already open.
        if (getDisplay() instanceof MaxUIDisplay && !getDisplay().hasDialogContainer(id))
            getDisplay().addToDialogContainer(popupContainer.getView(), id);
    }

    /**
     * Opens the popover from the inline start box; ignored while disabled or while this
     * component's overlay is already in the dialog container.
     */
    private void onDateRowClick(View view) {
        if (disabled) {
            return;
        }
        if (isInDialogContainer(this)) {
            return;
        }
        showPopover();

        // 先隐藏，计算完成后再显示
        ((FlexboxLayout) popoverContainer.getView()).setVisibility(View.INVISIBLE);

        ((FlexboxLayout) popupContainer.getView()).post(() -> {
            positionPopover();

            ((FlexboxLayout) popoverContainer.getView()).setVisibility(View.VISIBLE);

            // Scrolling happens after the popover is visible; with no start date the calendar
            // keeps its current month.
            if (startCalendar != null) {
                // 滚动日历视图到选中的开始日期
                calendarView.scrollToCalendar(startCalendar.getYear(), startCalendar.getMonth(), startCalendar.getDay(), false);
            }
        });

    }

    /**
     * Returns the free space between the popup rect and the container edge on the placement's
     * side, chosen by placement / 10: 1 top, -1 bottom, 2 left, -2 right, anything else 0. A
     * negative result means the popup crosses that edge; Java's truncating division maps both 13
     * and 11 to 1.
     */
    public final int edgeDistance(int placement, Rect popup, Rect container) {
        switch (placement / 10) {
            case 1: // Top
                return popup.top - container.top;
            case -1: // Bottom
                return container.bottom - popup.bottom;
            case 2: // Left
                return popup.left - container.left;
            case -2: // Right
                return container.right - popup.right;
            default:
                return 0;
        }
    }

    /**
     * Turns a placement code into a screen rect whose top-left starts at the trigger's top-left,
     * and sets popoverContainer's cross-axis alignment as a side effect. Codes 13 and -13
     * right-align the popup with the trigger: left 100, trigger width 300, popup width 500 gives
     * left -100 and right 400. Codes 11 and 13 move it up by its full height.
     */
    public final Rect computePopoverRect(int placement, int triggerLeft, int triggerTop,
                                    int triggerWidth, int popupWidth, int popupHeight) {
        switch (placement) {
            case -13:
                popoverContainer.getNode().setAlignItems(YogaAlign.FLEX_END);
                triggerLeft += (triggerWidth - popupWidth);
                break;
            case 11:
                popoverContainer.getNode().setAlignItems(YogaAlign.FLEX_START);
                triggerTop -= popupHeight;
                break;
            case 13:
                popoverContainer.getNode().setAlignItems(YogaAlign.FLEX_END);
                triggerLeft += (triggerWidth - popupWidth);
                triggerTop -= popupHeight;
                break;
            default:
                popoverContainer.getNode().setAlignItems(YogaAlign.FLEX_START);

        }
        return new Rect(triggerLeft, triggerTop,
                triggerLeft + popupWidth, triggerTop + popupHeight);
    }

    /**
     * Positions the open popover next to this component in screen coordinates, tries the opposite
     * placement on overflow, then places the date title row on the chosen side.
     */
    public final void positionPopover() {
        if (!popupShowing) return;

        int[] location = new int[2];
        ((FlexboxLayout) getView()).getLocationOnScreen(location);
        int triggerLeftInScreen = location[0];
        int triggerTopInScreen = location[1];
        int triggerWidth = ((FlexboxLayout) getView()).getMeasuredWidth();
        int triggerHeight = ((FlexboxLayout) getView()).getMeasuredHeight();

        ((FlexboxLayout) popoverContainer.getView()).measure(0, 0);

        int originalPopupWidth = ((FlexboxLayout) popoverContainer.getView()).getMeasuredWidth();
        int originalPopupHeight = ((FlexboxLayout) popoverContainer.getView()).getMeasuredHeight();
        int needCalcPopupHeight = originalPopupHeight;
        // The title row is absent on the first opening, because initPopover never adds it, and
        // present on later ones; subtracting its height keeps the placement maths based on the
        // same panel-only height each time.
        boolean hasQuickSelectDate = popoverContainer.findComponentById("PopoverDateShowLayout") != null;
        if (hasQuickSelectDate) {
            needCalcPopupHeight = originalPopupHeight - ((FlexboxLayout) popoverTitleRow.getView()).getMeasuredHeight();
        }

        Rect popupRect = computePopoverRect(popupAlignment, triggerLeftInScreen, triggerTopInScreen,
                triggerWidth, originalPopupWidth, needCalcPopupHeight);

        // 边缘检测
        int[] containerLocation = new int[2];
        ((FlexboxLayout) popupContainer.getView()).getLocationOnScreen(containerLocation);
        Rect containerRect = new Rect(containerLocation[0], containerLocation[1],
                containerLocation[0] + ((FlexboxLayout) popupContainer.getView()).getMeasuredWidth(),
                containerLocation[1] + ((FlexboxLayout) popupContainer.getView()).getMeasuredHeight());
        // Example for -11: container bottom 1000 and popup bottom 1100 give -100, so the opposite
        // placement is tried.
        int distance = edgeDistance(popupAlignment, popupRect, containerRect);

        int finalAlign = popupAlignment;
        Rect finalRect = popupRect;
        // The negated code is kept only when it overflows less. With trigger top 300 and popup
        // height 600, code 11 gives top -300 against a container top of 0, so distance -300; since
        // -300 is not greater than -100, -11 stays.
        if (distance < 0) {
            // 反方向计算
            Rect oppositeRect = computePopoverRect(-popupAlignment, triggerLeftInScreen, triggerTopInScreen,
                    triggerWidth, originalPopupWidth, needCalcPopupHeight);
            int oppositeDistance = edgeDistance(-popupAlignment, oppositeRect, containerRect);
            if (oppositeDistance > distance) {
                finalAlign = -popupAlignment;
                finalRect = oppositeRect;
            }
        }

        // 去除无意义的selection date区域
        Component popoverDateShowLayout = popoverContainer.findComponentById("PopoverDateShowLayout");
        // Removing the row first avoids adding it twice, because the same Row instance is reused
        // on every opening.
        if (popoverDateShowLayout != null) {
            popoverContainer.remove(popoverDateShowLayout);
        }
        // 下边
        if (finalAlign == 11 || finalAlign == 12 || finalAlign == 13) {
            popoverContainer.add(popoverTitleRow, popoverContainer.getChildren().size());
        } else { // 上边
            popoverContainer.add(popoverTitleRow, 0);
        }

        ((FlexboxLayout) popoverContainer.getView()).setX(finalRect.left - containerLocation[0]);
        ((FlexboxLayout) popoverContainer.getView()).setY(finalRect.top - containerLocation[1]);
        popoverContainer.setVisibility("visible");
    }

    /**
     * Creates the quick-range RecyclerView as a Yoga-sized child of the panel and wires its
     * adapter's selection callback to set a range on the calendar.
     */
    public final void initQuickSelectionList(FlexboxLayout parent) {
        quickSelectNode = WebNodeFactory.create();
        quickSelectList = new RecyclerView(getAndroidContext());
        quickSelectNode.setData(quickSelectList);
        quickSelectNode.setWidth(MaxUIDensityHelper.scale2px(getDisplay(), 204));
        quickSelectNode.setHeight(MaxUIDensityHelper.scale2px(getDisplay(), 513));
        quickSelectList.setLayoutManager(new LinearLayoutManager(getAndroidContext()));
        quickSelectAdapter = new QuickSelectAdapter();
        quickSelectList.setAdapter(quickSelectAdapter);
        // Items are ignored unless they carry a String "value"; unknown values match no case and
        // leave the calendar unchanged.
        quickSelectAdapter.onQuickSelectItemSelected = item -> {
            if (item == null || item.isEmpty()) {
                return;
            }
            if (!(item.get("value") instanceof String)) {
                return;
            }
            // The flag covers only the setSelectCalendarRange call below, so any range-listener
            // callbacks made during that call leave the quick-list highlight and skip the
            // start-only JS post.
            quickSelecting = true;
            // The lookups below add 1 to MONTH because java.util.Calendar months are 0-based while
            // the calendar library's Calendar is 1-based.
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            switch ((String) item.get("value")) {
                case "today":
                    int year = calendar.get(java.util.Calendar.YEAR);
                    int month = calendar.get(java.util.Calendar.MONTH) + 1;
                    int day = calendar.get(java.util.Calendar.DAY_OF_MONTH);
                    Calendar startCalendar = new Calendar();
                    startCalendar.setYear(year);
                    startCalendar.setMonth(month);
                    startCalendar.setDay(day);
                    Calendar endCalendar = new Calendar();
                    endCalendar.setYear(year);
                    endCalendar.setMonth(month);
                    endCalendar.setDay(day);
                    calendarView.setSelectCalendarRange(startCalendar, endCalendar);
                    break;
                case "yesterday":
                    calendar.add(java.util.Calendar.DAY_OF_MONTH, -1);
                    year = calendar.get(java.util.Calendar.YEAR);
                    month = calendar.get(java.util.Calendar.MONTH) + 1;
                    day = calendar.get(java.util.Calendar.DAY_OF_MONTH);
                    startCalendar = new Calendar();
                    startCalendar.setYear(year);
                    startCalendar.setMonth(month);
                    startCalendar.setDay(day);
                    endCalendar = new Calendar();
                    endCalendar.setYear(year);
                    endCalendar.setMonth(month);
                    endCalendar.setDay(day);
                    calendarView.setSelectCalendarRange(startCalendar, endCalendar);
                    break;
                case "last-7-days":
                    // Start is seven days back and end is today: on day 15 the range runs from day
                    // 8 to day 15.
                    calendar.add(java.util.Calendar.DAY_OF_MONTH, -7);
                    year = calendar.get(java.util.Calendar.YEAR);
                    month = calendar.get(java.util.Calendar.MONTH) + 1;
                    day = calendar.get(java.util.Calendar.DAY_OF_MONTH);
                    // A fresh instance is needed because the previous one was shifted to the start
                    // date.
                    calendar = java.util.Calendar.getInstance();
                    int endYear = calendar.get(java.util.Calendar.YEAR);
                    int endMonth = calendar.get(java.util.Calendar.MONTH) + 1;
                    int endDay = calendar.get(java.util.Calendar.DAY_OF_MONTH);
                    startCalendar = new Calendar();
                    startCalendar.setYear(year);
                    startCalendar.setMonth(month);
                    startCalendar.setDay(day);
                    endCalendar = new Calendar();
                    endCalendar.setYear(endYear);
                    endCalendar.setMonth(endMonth);
                    endCalendar.setDay(endDay);
                    calendarView.setSelectCalendarRange(startCalendar, endCalendar);
                    break;
                case "last-30-days":
                    calendar.add(java.util.Calendar.DAY_OF_MONTH, -30);
                    year = calendar.get(java.util.Calendar.YEAR);
                    month = calendar.get(java.util.Calendar.MONTH) + 1;
                    day = calendar.get(java.util.Calendar.DAY_OF_MONTH);
                    calendar = java.util.Calendar.getInstance();
                    endYear = calendar.get(java.util.Calendar.YEAR);
                    endMonth = calendar.get(java.util.Calendar.MONTH) + 1;
                    endDay = calendar.get(java.util.Calendar.DAY_OF_MONTH);
                    startCalendar = new Calendar();
                    startCalendar.setYear(year);
                    startCalendar.setMonth(month);
                    startCalendar.setDay(day);
                    endCalendar = new Calendar();
                    endCalendar.setYear(endYear);
                    endCalendar.setMonth(endMonth);
                    endCalendar.setDay(endDay);
                    calendarView.setSelectCalendarRange(startCalendar, endCalendar);
                    break;
                case "current-month":
                    // From the first of the current month up to today.
                    calendar.set(java.util.Calendar.DAY_OF_MONTH, 1);
                    year = calendar.get(java.util.Calendar.YEAR);
                    month = calendar.get(java.util.Calendar.MONTH) + 1;
                    day = calendar.get(java.util.Calendar.DAY_OF_MONTH);
                    calendar = java.util.Calendar.getInstance();
                    endYear = calendar.get(java.util.Calendar.YEAR);
                    endMonth = calendar.get(java.util.Calendar.MONTH) + 1;
                    endDay = calendar.get(java.util.Calendar.DAY_OF_MONTH);
                    startCalendar = new Calendar();
                    startCalendar.setYear(year);
                    startCalendar.setMonth(month);
                    startCalendar.setDay(day);
                    endCalendar = new Calendar();
                    endCalendar.setYear(endYear);
                    endCalendar.setMonth(endMonth);
                    endCalendar.setDay(endDay);
                    calendarView.setSelectCalendarRange(startCalendar, endCalendar);
                    break;
                case "last-month":
                    // Start is the first of the previous month; add handles the year change, so
                    // the first month of a year goes to the last month of the previous year.
                    calendar.add(java.util.Calendar.MONTH, -1);
                    calendar.set(java.util.Calendar.DAY_OF_MONTH, 1);
                    year = calendar.get(java.util.Calendar.YEAR);
                    month = calendar.get(java.util.Calendar.MONTH) + 1;
                    day = calendar.get(java.util.Calendar.DAY_OF_MONTH);
                    calendar = java.util.Calendar.getInstance();
                    calendar.set(java.util.Calendar.DAY_OF_MONTH, 1);
                    // The first of this month minus one day gives the last day of the previous
                    // month, whether it has 28, 29, 30 or 31 days.
                    calendar.add(java.util.Calendar.DAY_OF_MONTH, -1);
                    endYear = calendar.get(java.util.Calendar.YEAR);
                    endMonth = calendar.get(java.util.Calendar.MONTH) + 1;
                    endDay = calendar.get(java.util.Calendar.DAY_OF_MONTH);
                    startCalendar = new Calendar();
                    startCalendar.setYear(year);
                    startCalendar.setMonth(month);
                    startCalendar.setDay(day);
                    endCalendar = new Calendar();
                    endCalendar.setYear(endYear);
                    endCalendar.setMonth(endMonth);
                    endCalendar.setDay(endDay);
                    calendarView.setSelectCalendarRange(startCalendar, endCalendar);
                    break;
            }
            //执行完成赋默认值
            quickSelecting = false;
        };
        ViewNode quickSelectNodeViewNode = new ViewNode(quickSelectList, quickSelectNode);
        parent.addViewNode(quickSelectNodeViewNode);
    }

    /**
     * Holds the item root and its label; onCreateViewHolder assigns both fields right after
     * construction.
     */
    public static class QuickSelectViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public TextView labelView;

        public QuickSelectViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives the raw map of the tapped quick-select item.
     */
    public interface QuickSelectListener{
        void onSelect(Map item);
    }

    /**
     * Renders the quick-range items as a vertical list of labels and highlights the one at
     * selectedIndex; selectedIndex -1 means none is highlighted.
     */
    public class QuickSelectAdapter extends RecyclerView.Adapter<QuickSelectViewHolder>{

        public List<Map> items = new ArrayList<>();
        public int selectedIndex = -1;
        public float itemWidth;
        public String normalColor = "#999999";
        public String selectedColor = "#FF6000";
        public float itemTextSize;
        public float itemPadding;
        public float itemPaddingEnd;

        public QuickSelectListener onQuickSelectItemSelected;

        public QuickSelectAdapter() {
            MaxUIDensityHelper.scale2px(getDisplay(), 68);
            itemWidth = MaxUIDensityHelper.scale2px(getDisplay(), 204);
            itemTextSize = MaxUIDensityHelper.scale2px(getDisplay(), 24);
            itemPadding = MaxUIDensityHelper.scale2px(getDisplay(), 24);
            itemPaddingEnd = MaxUIDensityHelper.scale2px(getDisplay(), 24);
        }

        @Override
        public QuickSelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_range_picker_quick_selection, parent, false);
            TextView labelView = view.findViewById(R.id.tv_quick_selection);
            // The size is already in pixels, so it is applied with COMPLEX_UNIT_PX and rounded to
            // a whole pixel.
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(itemTextSize));
            labelView.setTextColor(Color.parseColor(normalColor));
            // 设置item 样式
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Works because inflate was given the parent, so the root has layout params generated
            // by it.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = Math.round(itemWidth);
            view.setPadding(Math.round(itemPadding), Math.round(itemPadding), Math.round(itemPaddingEnd), Math.round(itemPadding));
            QuickSelectViewHolder holder = new QuickSelectViewHolder(view);
            holder.itemView = view;
            holder.labelView = labelView;
            return holder;
        }

        @Override
        public void onBindViewHolder(QuickSelectViewHolder holder, int position) {
            // Only items whose "value" is a String get a label and a click handler; others keep
            // whatever the recycled view last showed.
            if (items == null) {
                return;
            }
            if (items.get(position) == null) {
                return;
            }
            if (items.get(position).containsKey("value")) {
                if (items.get(position).get("value") instanceof String) {
                    holder.labelView.setText(((String)items.get(position).get("label")));
                    holder.itemView.setOnClickListener(v -> {
                        // The position is read when tapped rather than captured at bind time, so
                        // it stays correct if the list shifts.
                        selectedIndex = holder.getLayoutPosition();
                        // A full refresh recolours both the previous and the new highlighted item.
                        notifyDataSetChanged();
                        if (QuickSelectAdapter.this.onQuickSelectItemSelected != null) {
                            onQuickSelectItemSelected.onSelect(items.get(selectedIndex));
                        }
                    });
                    // 设置选中状态颜色
                    if (selectedIndex == position) {
                        holder.labelView.setTextColor(Color.parseColor(selectedColor));
                    } else {
                        holder.labelView.setTextColor(Color.parseColor(normalColor));
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Runs jsCallback with the list on the engine handler and releases the JSObject once the call
     * reports its result, so callers must not release it themselves; jsCallback must be non-null,
     * which both callers check first.
     */
    public final void invokeJsCallback(JSObject value) {
        getEngineHandler().post(() -> jsCallback.call(new MaxFunction.Result() {
            @Override
            public void onResult(Object o) {
                value.release();
            }

            @Override
            public void onComplete() {
            }
        }, value));
    }

    /**
     * True while this component's overlay is in the display's dialog container, meaning the
     * popover is already open.
     */
    public static boolean isInDialogContainer(MaxUIRangePickerView component) {
        return component.getDisplay().hasDialogContainer(component.id);
    }

    /**
     * Collects the yyyy-MM-dd strings of the range under construction; it is only touched from the
     * calendar listener, which copies it before posting to the engine thread.
     */
    public final List<String> selectedDates = new ArrayList<>();

    /**
     * Builds the right-hand column: a month header with navigation arrows above a CalendarView in
     * range mode using RangeCalendar month cells. It wires the listeners that update the texts,
     * the quick-list highlight and the JS binding.
     */
    public final void initCalendar(FlexboxLayout parent) {
        calendarColumn = new Column(getMaxUIContext());
        calendarColumn.setWidth(456.0F);
        YogaNode calendarNode = WebNodeFactory.create();
        calendarNode.setFlex(1);
        calendarNode.setPadding(YogaEdge.LEFT, MaxUIDensityHelper.scale2px(getDisplay(), 6));
        calendarNode.setPadding(YogaEdge.RIGHT, MaxUIDensityHelper.scale2px(getDisplay(), 6));
        calendarNode.setWidthPercent(100);

        calendarView = new CalendarView(getAndroidContext());
        calendarView.setMonthView(RangeCalendar.class);
        calendarView.setSelectRange(1, Integer.MAX_VALUE);

        calendarView.setCalendarItemHeight((int) MaxUIDensityHelper.scale2px(getDisplay(), 64));

        calendarView.setSelectRangeMode();

        // At this point weekStartType has whatever value it holds when the view is built; calling
        // applyWeekStart again later re-applies a changed value.
        applyWeekStart();
        calendarView.setPadding((int) MaxUIDensityHelper.scale2px(getDisplay(), 20), 0, (int) MaxUIDensityHelper.scale2px(getDisplay(), 20), 0);
        calendarView.setOnCalendarRangeSelectListener(new CalendarView.OnCalendarRangeSelectListener() {

            @Override
            public void onCalendarRangeSelect(Calendar calendar, boolean isEnd) {
                // Manual taps on the calendar clear the quick-range highlight; ranges applied by a
                // quick item keep it.
                if (!quickSelecting) {
                    quickSelectAdapter.selectedIndex = -1;
                    quickSelectAdapter.notifyDataSetChanged();
                }
                String currentLanguage = ConfigContext.get("currentLanguage", String.class);
                // The end of the range emits a two-item list [start, end] in yyyy-MM-dd form. The
                // start added earlier is cleared once the list is copied, so the list holds at most
                // two dates.
                if (isEnd) {
                    endCalendar = calendar;
                    java.util.Calendar endDate = java.util.Calendar.getInstance();
                    // Only year, month and day are set, so the other fields keep the current time;
                    // getMonth() - 1 converts the library's 1-based month to java.util.Calendar's
                    // 0-based one.
                    endDate.set(calendar.getYear(), calendar.getMonth() - 1, calendar.getDay());
                    // On-screen texts use the language-dependent formatDate, while the JS payload
                    // below always uses yyyy-MM-dd.
                    endDateText.setValue(FormatHelper.getInstance().formatDate(currentLanguage, endDate.getTime()));
                    popoverEndText.setValue(FormatHelper.getInstance().formatDate(currentLanguage, endDate.getTime()));
                    if (!suppressJsNotify) {
                        java.util.Calendar endDateToSend = java.util.Calendar.getInstance();
                        endDateToSend.set(calendar.getYear(), calendar.getMonth() - 1, calendar.getDay());
                        String formattedDate = FormatHelper.getInstance().formatDatePattern(currentLanguage, endDateToSend.getTime(), "yyyy-MM-dd");
                        selectedDates.add(formattedDate);
                        final List<String> dates = new ArrayList<>(selectedDates);
                        selectedDates.clear();
                        getEngineHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // The list is copied on the main thread before posting, because the
                                // main thread may clear or refill selectedDates before this runnable
                                // runs.
                                Object parsed = getJSContext().parse(GsonUtils.toJson(dates));
                                if (parsed instanceof JSObject) {
                                    twoWayBindingDataChange("value", parsed, 0);
                                    if (jsCallback != null) {
                                        invokeJsCallback((JSObject) parsed);
                                    } else {
                                        ((JSObject) parsed).release();
                                    }
                                }
                            }
                        });
                    } else {
                        selectedDates.clear();
                    }

                    // 延迟300ms关闭
                    new Handler().postDelayed(() -> hidePopover(), 300);
                } else {// 开始选择
                    // 如果没有结束日期，则发送开始日期
                    if (!suppressJsNotify) {
                        // A new start discards any earlier partial range, so the list begins with
                        // exactly this date.
                        selectedDates.clear();
                        java.util.Calendar startDateToSend = java.util.Calendar.getInstance();
                        startDateToSend.set(calendar.getYear(), calendar.getMonth() - 1, calendar.getDay());
                        String formattedDate = FormatHelper.getInstance().formatDatePattern(currentLanguage, startDateToSend.getTime(), "yyyy-MM-dd");
                        selectedDates.add(formattedDate);
                        // During a quick selection the start date is only stored, so JS receives
                        // just the completed [start, end] pair.
                        if (!quickSelecting) {
                            final List<String> startDates = new ArrayList<>(selectedDates);
                            getEngineHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Object parsed = getJSContext().parse(GsonUtils.toJson(startDates));
                                    if (parsed instanceof JSObject) {
                                        twoWayBindingDataChange("value", parsed, 0);
                                        if (jsCallback != null) {
                                            invokeJsCallback((JSObject) parsed);
                                        } else {
                                            ((JSObject) parsed).release();
                                        }
                                    }
                                }
                            });
                        }
                    }
                    // Picking a start clears the end reference and both end texts until the range
                    // is completed.
                    startCalendar = calendar;
                    endCalendar = null;
                    java.util.Calendar startDate = java.util.Calendar.getInstance();
                    startDate.set(calendar.getYear(), calendar.getMonth() - 1, calendar.getDay());
                    startDateText.setValue(FormatHelper.getInstance().formatDate(currentLanguage, startDate.getTime()));
                    popoverStartText.setValue(FormatHelper.getInstance().formatDate(currentLanguage, startDate.getTime()));
                    endDateText.setValue("");
                    popoverEndText.setValue("");
                }
            }

            @Override
            public void onCalendarSelectOutOfRange(Calendar calendar) {
                if (quickSelecting) {
                    return;
                }
                quickSelectAdapter.selectedIndex = -1;
                quickSelectAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSelectOutOfRange(Calendar calendar, boolean isEnd) {
                if (quickSelecting) {
                    return;
                }
                quickSelectAdapter.selectedIndex = -1;
                quickSelectAdapter.notifyDataSetChanged();
            }


        });
        // Seeds the header arrows from the date the calendar reports as current before any month
        // change occurs.
        curYear = calendarView.getCurYear();
        curMonth = calendarView.getCurMonth();
        curDay = calendarView.getCurDay();
        // The language is read once here and captured by the month listener, so a later change to
        // the config does not affect the header title.
        String currentLanguage = ConfigContext.get("currentLanguage", String.class);
        calendarView.setOnMonthChangeListener((year, month) -> {
            curYear = year;
            curMonth = month;
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            calendar.set(year, month - 1, 1);
            // monthTitleText is created by initMonthHeader just below, after this listener is
            // registered; the title pattern comes from monthTitleFormat.
            monthTitleText.setValue(FormatHelper.getInstance().formatDatePattern(currentLanguage, calendar.getTime(), monthTitleFormat));
        });
        calendarNode.setData(calendarView);
        // The header is added to the column before the calendar node, so it sits above the
        // calendar.
        initMonthHeader(calendarColumn);
        ViewNode calendarNodeViewNode = new ViewNode(calendarView, calendarNode);
        ((FlexboxLayout) calendarColumn.getView()).addViewNode(calendarNodeViewNode);

        parent.addViewNode(calendarColumn.getViewNode());
    }

    /**
     * Builds the header row: year and month back arrows on the left, the month title in the centre
     * and month and year forward arrows on the right. Each arrow scrolls the calendar relative to
     * curYear and curMonth.
     */
    public final void initMonthHeader(ComponentLayout root) {
        Row titleContainer = new Row(getMaxUIContext());
        titleContainer.setHeight(60);
        titleContainer.setWidthPercent(100.0F);
        titleContainer.getNode().setAlignItems(YogaAlign.CENTER);
        titleContainer.getNode().setJustifyContent(YogaJustify.SPACE_BETWEEN);

        // 左侧年份箭头
        Row leftYearBox = new Row(getMaxUIContext());
        leftYearBox.setMarginLeft(24);
        MaxUIImage leftYearArrow = new MaxUIImage(getMaxUIContext());
        leftYearArrow.setWidth(32.0F);
        leftYearArrow.setHeight(32);
        leftYearArrow.imageView.setImageResource(R.drawable.icon_rangepicker_double_left);
        leftYearArrow.setOnClickListener(v -> calendarView.scrollToCalendar(curYear - 1, curMonth, curDay));

        // 左侧月份箭头
        MaxUIImage leftMonthArrow = new MaxUIImage(getMaxUIContext());
        leftMonthArrow.setWidth(32.0F);
        leftMonthArrow.setHeight(32);
        leftMonthArrow.imageView.setImageResource(R.drawable.icon_rangepicker_left);
        leftMonthArrow.setOnClickListener(v -> {
            // Month 1 wraps to month 12 of the previous year; otherwise the month is decreased by
            // one.
            if (curMonth == 1) {
                calendarView.scrollToCalendar(curYear - 1, 12, curDay);
            } else {
                calendarView.scrollToCalendar(curYear, curMonth - 1, curDay);
            }
        });

        leftYearBox.add(leftYearArrow);
        leftYearBox.add(leftMonthArrow);

        Row centerTitleBox = new Row(getMaxUIContext());
        centerTitleBox.getNode().setJustifyContent(YogaJustify.CENTER);
        centerTitleBox.getNode().setAlignItems(YogaAlign.CENTER);
        // 显示年月
        monthTitleText = new MaxUIText(getMaxUIContext());
        java.util.Calendar now = java.util.Calendar.getInstance();
        String currentLanguage = ConfigContext.get("currentLanguage", String.class);
        FormatHelper formatHelper = FormatHelper.getInstance();
        Date time = now.getTime();
        // 未配置语言时按中文显示
        if (TextUtils.isEmpty(currentLanguage)) {
            currentLanguage = "zh-CN";
        }
        monthTitleText.setValue(formatHelper.formatDatePattern(currentLanguage, time, "zh-CN".equals(currentLanguage) ? "yyyy\u5e74 MMM" : "MMM yyyy"));

        centerTitleBox.add(monthTitleText);

        //右侧月份和年份箭头
        Row rightYearMonthBox = new Row(getMaxUIContext());
        rightYearMonthBox.setWidth(70.0F);
        rightYearMonthBox.setMarginRight(24);  // 确保右侧有边距
        // 右侧月份箭头
        MaxUIImage rightMonthArrow = new MaxUIImage(getMaxUIContext());
        rightMonthArrow.setWidth(32.0F);
        rightMonthArrow.setHeight(32);
        rightMonthArrow.imageView.setImageResource(R.drawable.icon_rangepicker_right);
        rightMonthArrow.setOnClickListener(v -> {
            // Month 12 wraps to month 1 of the next year; otherwise the month is increased by one.
            if (curMonth == 12) {
                calendarView.scrollToCalendar(curYear + 1, 1, curDay);
            } else {
                calendarView.scrollToCalendar(curYear, curMonth + 1, curDay);
            }
        });

        // 右侧年份箭头
        MaxUIImage rightYearArrow = new MaxUIImage(getMaxUIContext());
        rightYearArrow.setWidth(32.0F);
        rightYearArrow.setHeight(32);
        rightYearArrow.imageView.setImageResource(R.drawable.icon_rangepicker_double_right);
        rightYearArrow.setOnClickListener(v -> calendarView.scrollToCalendar(curYear + 1, curMonth, curDay));

        rightYearMonthBox.add(rightMonthArrow);
        rightYearMonthBox.add(rightYearArrow);
        titleContainer.add(leftYearBox);
        titleContainer.add(centerTitleBox);
        titleContainer.add(rightYearMonthBox);

        root.add(titleContainer);
    }

    /**
     * "week" in any letter case starts weeks on Sunday; any other value, including null, starts
     * them on Monday. Does nothing before initCalendar has created the calendar.
     */
    public final void applyWeekStart() {
        if (calendarView == null) {
            return;
        }
        if ("week".equalsIgnoreCase(weekStartType)) {
            calendarView.setWeekStarWithSun();
        } else {
            calendarView.setWeekStarWithMon();
        }
    }
}
