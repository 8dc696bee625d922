/*
 * Applies script props to a MaxUILineChart after the base parser has run. desc names the x and y
 * fields, lineColor sets the line color, and data stores the raw series. Both desc and data reload
 * the chart entries.
 */
package com.milelio.component;

import android.view.View;

import com.milelio.common.utils.ViewUtils;
import com.milelio.component.chart.linechart.MaxUILineChart;
import com.milelio.core.Component;
import com.milelio.core.ui.MaxBasePropsParser;
import com.whl.quickjs.wrapper.JSObject;

import java.util.Map;

public class LineChartPropsParser extends MaxBasePropsParser {

    @Override
    public void handlerProp(Component<? extends View> component, String prop, Object value) {
        super.handlerProp(component, prop, value);

        MaxUILineChart line = (MaxUILineChart) component;

        // desc may be a Java Map or a QuickJS JSObject; any other type returns with nothing
        // changed. An empty Map keeps the old keys, but the marker title, the source and the
        // entries are still refreshed.
        if ("desc".equals(prop)) {
            if (value instanceof Map) {
                final Map desc = (Map) value;
                if (!desc.isEmpty()) {
                    line.labelKey = (String) desc.get("xField");
                    line.valueKey = (String) desc.get("yField");
                }
            } else if (value instanceof JSObject) {
                JSObject desc = (JSObject) value;
                line.labelKey = desc.getString("xField");
                line.valueKey = desc.getString("yField");
            } else {
                return;
            }

            // The y field name is also used as the marker's y title.
            line.marker.setYTitle(line.valueKey);

            line.source = value;
            line.loadEntries();

        } else if ("lineColor".equals(prop)) {
            if (value instanceof String) {
                line.lineColor = ViewUtils.getColor((String) value);
            }
        } else if ("data".equals(prop)) {
            // The raw value is stored without a type check and the entries are reloaded at once.
            line.data = value;
            line.loadEntries();
        }

    }

}
