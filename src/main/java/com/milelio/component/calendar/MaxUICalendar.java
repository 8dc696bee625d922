/*
 * Builds a month-view calendar component whose texts come from a shared translation map, loaded
 * once from the bundled asset calendar-i18.json when the class is loaded. onCreateView creates the
 * CalendarModel view and sets the component's adapted size, and onViewCreated then styles that
 * view and installs month titles and weekday labels. Title layout depends on the configured
 * currentLanguage: for "zh-CN" the year comes before the month, otherwise after it.
 */
package com.milelio.component.calendar;

import android.view.View;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.milelio.common.utils.ViewUtils;
import com.milelio.component.CalendarDay;
import com.milelio.component.CalendarModel;
import com.milelio.component.ComponentMarker;
import com.milelio.component.Marker;
import com.milelio.component.ComponentMarker2;
import com.milelio.component.ViewMarker;
import com.milelio.component.WeekdayLabelProvider;
import com.milelio.core.Component;
import com.milelio.core.MaxUIContext;
import com.milelio.core.config.ConfigContext;
import com.milelio.layout.MaxUIDensityHelper;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.threeten.bp.format.DateTimeFormatter;

public class MaxUICalendar extends Component implements View.OnClickListener, Marker, ComponentMarker, ViewMarker, ComponentMarker2 {
    // unused java.text formatter, created on every construction
    {
        new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
    }
    /**
     * ThreeTen formatter used by formatDate: a four-digit year, then a two-digit month and a
     * two-digit day, joined by hyphens.
     */
    public final DateTimeFormatter dateFormatter= DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /**
     * Static and shared by every instance. It stays empty if the asset cannot be parsed, so each
     * lookup then depends on the default argument passed to getI18nValue.
     */
    public static Map<String, Map<String, String>> translations = new HashMap<>();
    static {
        String cal_i18 = ResourceUtils.readAssets2String("calendar-i18.json");
        // Gson fills a raw Map here, so the nested value types are whatever Gson produced from the
        // JSON and are not checked against Map<String, String>.
        Map<String, Map<String, String>> result = GsonUtils.fromJson(cal_i18, Map.class);
        if (result != null) {
            translations.putAll(result);
        }
    }

    public MaxUICalendar(MaxUIContext ctx) {
        super(ctx);
    }

    public MaxUICalendar() {
    }

    public final String formatDate(CalendarDay calendarDay) {
        // Reads the date held by the CalendarDay and renders it with dateFormatter.
        return calendarDay.date.format(dateFormatter);
    }

    @Override
    public View onCreateView() {

        // The model is itself the View returned below, which is why onViewCreated can cast
        // getView() to CalendarModel.
        final CalendarModel calendarModel = new CalendarModel(getAndroidContext(), null, getDisplay());

        // Runs each state step in order with no arguments and ends with get().
        calendarModel.state
                    .select()
                    .min()
                    .max()
                    .lockDay()
                    .findDay()
                    .minCount()
                    .get();

        // The 433 by 464 base size is passed through cal4AdaptScreen so that it scales with the
        // screen.
        setWidth(MaxUIDensityHelper.cal4AdaptScreen(433f));
        setHeight(MaxUIDensityHelper.cal4AdaptScreen(464f));

        return calendarModel;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        ((CalendarModel)getView()).setTileWidth(-1);
        ((CalendarModel)getView()).setTileHeight(-2);
        ((CalendarModel)getView()).setSelectionColor(ViewUtils.getColor("#ff6000"));
        ((CalendarModel)getView()).setDateTextSize(Math.round(MaxUIDensityHelper.cal4AdaptScreen(MaxUIDensityHelper.scale2px(getDisplay(), 22f))));
        ((CalendarModel)getView()).setWeekDayTextSize(Math.round(MaxUIDensityHelper.cal4AdaptScreen(MaxUIDensityHelper.scale2px(getDisplay(), 24f))));
        ((CalendarModel)getView()).setHeaderTextSize(Math.round(MaxUIDensityHelper.cal4AdaptScreen(MaxUIDensityHelper.scale2px(getDisplay(), 24f))));

        // setting title value
        String monthName = getI18nValue(translations, "calendar.month", "月");
        String yearName = getI18nValue(translations, "calendar.year", "年");
        // Only the exact string "zh-CN" picks the year-first layout. A null or any other value
        // falls to the month-first layout.
        String currentLanguage = ConfigContext.get("currentLanguage", String.class);
        // The {{year}} token is kept literally in each title string, and the year suffix follows
        // it.
        String yearPart = " {{year}}" + yearName;

        // When the lookups return their third arguments, January becomes " {{year}}年 1月" in the
        // zh-CN layout and "1月 {{year}}年" in the other. The array index is the month, starting at
        // January.
        String[] titleMonths = "zh-CN".equals(currentLanguage)
            ?
            new String[]
                {
                    yearPart + " " + getI18nValue(translations, "calendar.Jan", "1") + monthName,
                    yearPart + " " + getI18nValue(translations, "calendar.Feb", "2") + monthName,
                    yearPart + " " + getI18nValue(translations, "calendar.Mar", "3") + monthName,
                    yearPart + " " + getI18nValue(translations, "calendar.Apr", "4") + monthName,
                    yearPart + " " + getI18nValue(translations, "calendar.May", "5") + monthName,
                    yearPart + " " + getI18nValue(translations, "calendar.Jun", "6") + monthName,
                    yearPart + " " + getI18nValue(translations, "calendar.Jul", "7") + monthName,
                    yearPart + " " + getI18nValue(translations, "calendar.Aug", "8") + monthName,
                    yearPart + " " + getI18nValue(translations, "calendar.Sept", "9") + monthName,
                    yearPart + " " + getI18nValue(translations, "calendar.Oct", "10") + monthName,
                    yearPart + " " + getI18nValue(translations, "calendar.Nov", "11") + monthName,
                    yearPart + " " + getI18nValue(translations, "calendar.Dec", "12") + monthName
                }
            :
            new String[]
                {
                    getI18nValue(translations, "calendar.Jan", "1") + monthName + yearPart,
                    getI18nValue(translations, "calendar.Feb", "2") + monthName + yearPart,
                    getI18nValue(translations, "calendar.Mar", "3") + monthName + yearPart,
                    getI18nValue(translations, "calendar.Apr", "4") + monthName + yearPart,
                    getI18nValue(translations, "calendar.May", "5") + monthName + yearPart,
                    getI18nValue(translations, "calendar.Jun", "6") + monthName + yearPart,
                    getI18nValue(translations, "calendar.Jul", "7") + monthName + yearPart,
                    getI18nValue(translations, "calendar.Aug", "8") + monthName + yearPart,
                    getI18nValue(translations, "calendar.Sept", "9") + monthName + yearPart,
                    getI18nValue(translations, "calendar.Oct", "10") + monthName + yearPart,
                    getI18nValue(translations, "calendar.Nov", "11") + monthName + yearPart,
                    getI18nValue(translations, "calendar.Dec", "12") + monthName + yearPart
                }
            ;

        ((CalendarModel)getView()).setTitleMonths(titleMonths);

        // setting weekDay label
        ((CalendarModel)getView()).setWeekDayFormatter(new WeekdayLabelProvider(
                new CharSequence[]
                {
                        getI18nValue(translations, "calendar.Mon", "周一") ,
                        getI18nValue(translations, "calendar.Tues", "周二") ,
                        getI18nValue(translations, "calendar.Wed", "周三") ,
                        getI18nValue(translations, "calendar.Thur", "周四") ,
                        getI18nValue(translations, "calendar.Fri", "周五") ,
                        getI18nValue(translations, "calendar.Sat", "周六") ,
                        getI18nValue(translations, "calendar.Sun", "周日") ,
                }));

    }

    @Override
    public void onClick(View v) {

    }


}
