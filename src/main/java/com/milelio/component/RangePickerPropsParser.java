/*
 * Applies script-side events, props and styles to a MaxUIRangePickerView. The value prop selects
 * start and end dates in the calendar. Other props set presets, placeholders, locale text, the
 * week start and the popover placement code. Styles and background colour are applied to the four
 * date rows and their texts and icons, not to the component's own view. Every override casts the
 * component to MaxUIRangePickerView, and the event, prop and style overrides call the base parser
 * first.
 */
package com.milelio.component;

import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.GsonUtils;
import com.facebook.yoga.YogaDisplay;
import com.milelio.common.log.MaxUILogger;
import com.milelio.common.utils.PatternUtils;
import com.milelio.component.rangePicker.MaxUIRangePickerView;
import com.milelio.component.rangePicker.RangeWeekBar;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.config.ConfigContext;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.ui.MaxBasePropsParser;
import com.whl.quickjs.wrapper.JSArray;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class RangePickerPropsParser extends MaxBasePropsParser {
    @Override
    public void handlerEvent(Component<? extends View> component, String methodName, MaxFunction handler) {
        super.handlerEvent(component, methodName, handler);
        MaxUIRangePickerView rangePicker = ((MaxUIRangePickerView) component);
        // Only onChange is kept, as jsCallback; other event names are left to the base parser.
        if ("onChange".equals(methodName)) {
            rangePicker.jsCallback = handler;
        }
    }

    @Override
    public void handlerProp(Component<? extends View> component, String propName, Object propValue) {
        super.handlerProp(component, propName, propValue);
        MaxUIRangePickerView rangePicker = (MaxUIRangePickerView) component;

        if ("value".equals(propName)) { // ✅ value 解析
            // value is [start, end], each written as year-month-day
            if (propValue instanceof List) {
                // A plain List and a QuickJS JSArray are handled the same way. Each entry is split
                // on '-' and used only with exactly three parts, read as year, month and day. A
                // non-numeric part throws NumberFormatException from parseInt. An empty value
                // changes nothing, and a single entry sets only the start.
                List list = (List) propValue;
                if (!list.isEmpty()) {
                    if (list.get(0) != null && list.get(0) instanceof String) {
                        String[] parts = ((String) list.get(0)).split("-");
                        if (parts.length == 3) {
                            // suppressJsNotify is true only while the calendar is set from the
                            // prop value and is reset right after each call.
                            rangePicker.suppressJsNotify = true;
                            rangePicker.calendarView.setSelectStartCalendar(Integer.parseInt(parts[0]),
                                    Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                            rangePicker.suppressJsNotify = false;
                        }
                    }
                    if (list.size() > 1 && list.get(1) != null && list.get(1) instanceof String) {
                        String[] parts = ((String) list.get(1)).split("-");
                        if (parts.length == 3) {
                            rangePicker.suppressJsNotify = true;
                            rangePicker.calendarView.setSelectEndCalendar(Integer.parseInt(parts[0]),
                                    Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                            rangePicker.suppressJsNotify = false;
                        }
                    }
                }
            } else if (propValue instanceof JSArray) {
                // Same rules as the List branch, read through length() and get().
                JSArray array = (JSArray) propValue;
                if (array.length() > 0) {
                    if (array.get(0) != null && array.get(0) instanceof String) {
                        String[] parts = ((String) array.get(0)).split("-");
                        if (parts.length == 3) {
                            rangePicker.suppressJsNotify = true;
                            rangePicker.calendarView.setSelectStartCalendar(Integer.parseInt(parts[0]),
                                    Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                            rangePicker.suppressJsNotify = false;
                        }
                    }
                    if (array.length() > 1 && array.get(1) != null && array.get(1) instanceof String) {
                        String[] parts = ((String) array.get(1)).split("-");
                        if (parts.length == 3) {
                            rangePicker.suppressJsNotify = true;
                            rangePicker.calendarView.setSelectEndCalendar(Integer.parseInt(parts[0]),
                                    Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                            rangePicker.suppressJsNotify = false;
                        }
                    }
                }
            }

        } else if ("disabled".equals(propName)) { // ✅ disabled 处理
            rangePicker.setDisable(propValue);

        } else if ("showPresets".equals(propName)) {// ✅ 显示/隐藏预设
            // Only an explicit Boolean false hides the presets; null, true or any other type shows
            // them. Both the Android view and its Yoga node change, so the hidden list also gives
            // up its layout space.
            if (propValue instanceof Boolean && !(Boolean) propValue) {
                rangePicker.quickSelectList.setVisibility(View.GONE);
                rangePicker.quickSelectNode.setDisplay(YogaDisplay.NONE);
            } else {
                rangePicker.quickSelectList.setVisibility(View.VISIBLE);
                rangePicker.quickSelectNode.setDisplay(YogaDisplay.FLEX);
            }

        } else if ("startPlaceHolder".equals(propName)) {// ✅ startPlaceHolder
            // The placeholder goes to both the inline and the popover start text; non-String
            // values are ignored.
            if (propValue instanceof String) {
                rangePicker.startDateText.setHint(propValue);
                rangePicker.popoverStartText.setHint(propValue);
            }

        } else if ("endPlaceHolder".equals(propName)) {// ✅ endPlaceHolder
            if (propValue instanceof String) {
                rangePicker.endDateText.setHint(propValue);
                rangePicker.popoverEndText.setHint(propValue);
            }
        } else if ("presets".equals(propName)) { // ✅ presets
            // The list object itself becomes the adapter's items, and notifyDataSetChanged redraws
            // the rows. A JSArray or any other non-List value is ignored.
            if (propValue instanceof List) {
                List list = (List) propValue;
                MaxUIRangePickerView.QuickSelectAdapter adapter = rangePicker.quickSelectAdapter;
                adapter.items = list;
                adapter.notifyDataSetChanged();
            }

        } else if ("localeText".equals(propName)) { // ✅ 本地化
            if (propValue instanceof Map) {
                Map map = (Map) propValue;
                MaxUILogger.e("localeText", GsonUtils.toJson(propValue));
                // The new format takes effect at once: the title is rebuilt for day 1 of the shown
                // month in the current language. Calendar months are zero-based, so curMonth 3 is
                // set as index 2.
                if (map.get("format") instanceof String) {
                    String format = (String) map.get("format");
                    if (!TextUtils.isEmpty(format)) {
                        rangePicker.monthTitleFormat = format;
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(rangePicker.curYear, rangePicker.curMonth - 1, 1);
                        String language = ConfigContext.get("currentLanguage", String.class);
                        rangePicker.monthTitleText.setValue(
                                FormatHelper.getInstance().formatDatePattern(language, calendar.getTime(), rangePicker.monthTitleFormat));
                    }
                }
                if (map.get("weekdaysMin") instanceof String) {
                    String weekdays = (String) map.get("weekdaysMin");
                    if (!TextUtils.isEmpty(weekdays)) {
                        // seven weekday labels separated by '_'
                        String[] labels = weekdays.split("_");
                        // The cache is cleared and then filled with exactly seven labels; extra
                        // parts are ignored. With fewer parts, such as "a_b_c", three labels are
                        // added and then ArrayIndexOutOfBoundsException is caught, so the cache
                        // keeps a partial list.
                        try {
                            MessageCache.getInstance().messages.clear();
                            MessageCache.getInstance().addMessage(labels[0]);
                            MessageCache.getInstance().addMessage(labels[1]);
                            MessageCache.getInstance().addMessage(labels[2]);
                            MessageCache.getInstance().addMessage(labels[3]);
                            MessageCache.getInstance().addMessage(labels[4]);
                            MessageCache.getInstance().addMessage(labels[5]);
                            MessageCache.getInstance().addMessage(labels[6]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The week bar is set only after the cache has been refilled, including
                        // after a caught failure.
                        rangePicker.calendarView.setWeekBar(RangeWeekBar.class);
                    }
                }
            }
        } else if ("weekType".equals(propName)) {
            // The week start is stored first, then applyWeekStart applies it.
            rangePicker.weekStartType = PatternUtils.parseString(propValue);
            rangePicker.applyWeekStart();
        } else if ("placement".equals(propName)) {
            // Maps the placement name to the integer code stored in popupAlignment, for example
            // "topCenter" to 12 and "leftBottom" to 23.
            String placement = PatternUtils.parseString(propValue);
            int placementValue;
            switch (placement) {
                case "topLeft":
                    placementValue = 11;
                    break;
                case "topCenter":
                    placementValue = 12;
                    break;
                case "topRight":
                    placementValue = 13;
                    break;
                case "rightTop":
                    placementValue = -21;
                    break;
                case "rightCenter":
                    placementValue = -22;
                    break;
                case "rightBottom":
                    placementValue = -23;
                    break;
                case "leftTop":
                    placementValue = 21;
                    break;
                case "leftCenter":
                    placementValue = 22;
                    break;
                case "leftBottom":
                    placementValue = 23;
                    break;
                case "bottomRight":
                    placementValue = -13;
                    break;
                case "bottomCenter":
                    placementValue = -12;
                    break;
                default:
                    // "bottomLeft" and unknown values
                    placementValue = -11;
                    break;
            }
            // The code is stored before positionPopover runs, so repositioning uses the new
            // placement.
            rangePicker.popupAlignment = placementValue;
            rangePicker.positionPopover();
        }
    }

    @Override
    public void handlerStyle(Component<? extends View> component, String styleName, Object styleValue) {
        super.handlerStyle(component, styleName, styleValue);
        MaxUIRangePickerView rangePicker = (MaxUIRangePickerView) component;
        // A String radius is passed as given and a Number as float, to both inline rows and both
        // popover rows. Any other type leaves them unchanged.
        if ("borderRadius".equals(styleName)) {
            if (styleValue instanceof String) {
                ComponentLayout layout = rangePicker.startDateRow;
                String radius = (String) styleValue;
                layout.setBorderRadiusAll(radius);
                rangePicker.endDateRow.setBorderRadiusAll(radius);
                rangePicker.popoverDateRow.setBorderRadiusAll(radius);
                rangePicker.popoverEndDateRow.setBorderRadiusAll(radius);
            } else if (styleValue instanceof Number) {
                ComponentLayout layout = rangePicker.startDateRow;
                Number radius = (Number) styleValue;
                layout.setBorderRadiusAll(radius.floatValue());
                rangePicker.endDateRow.setBorderRadiusAll(radius.floatValue());
                rangePicker.popoverDateRow.setBorderRadiusAll(radius.floatValue());
                rangePicker.popoverEndDateRow.setBorderRadiusAll(radius.floatValue());
            }
        } else if ("fontSize".equals(styleName)) {
            // A null from ValueConverter.toInteger means the value could not be used, and nothing
            // changes.
            Integer fontSize = ValueConverter.toInteger(styleValue);
            if (fontSize != null) {
                rangePicker.startDateText.setFontSize(fontSize);
                rangePicker.endDateText.setFontSize(fontSize);
                rangePicker.popoverStartText.setFontSize(fontSize);
                rangePicker.popoverEndText.setFontSize(fontSize);
                // icons are sized relative to the font size
                float iconSize = fontSize.intValue() * 1.3F;
                rangePicker.startIcon.setWidth(iconSize);
                rangePicker.startIcon.setHeight(iconSize);
                rangePicker.endIconInline.setWidth(iconSize);
                rangePicker.endIconInline.setHeight(iconSize);
                rangePicker.popoverStartIcon.setWidth(iconSize);
                rangePicker.endIcon.setHeight(iconSize);
            }
        }
    }

    @Override
    public void setBackgroundColor(Component<? extends View> component, String propName, Object propValue) {
        // This does not call the base method, so the colour goes only to the four date rows. A
        // non-String value, including null, resets all four to #EBEBEB.
        MaxUIRangePickerView rangePicker = (MaxUIRangePickerView) component;
        if (propValue instanceof String) {
            ComponentLayout layout = rangePicker.startDateRow;
            String color = (String) propValue;
            layout.setBackgroundColor(color);
            rangePicker.endDateRow.setBackgroundColor(color);
            rangePicker.popoverDateRow.setBackgroundColor(color);
            rangePicker.popoverEndDateRow.setBackgroundColor(color);
        } else {
            rangePicker.startDateRow.setBackgroundColor("#EBEBEB");
            rangePicker.endDateRow.setBackgroundColor("#EBEBEB");
            rangePicker.popoverDateRow.setBackgroundColor("#EBEBEB");
            rangePicker.popoverEndDateRow.setBackgroundColor("#EBEBEB");
        }
    }
}
