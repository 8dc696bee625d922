/*
 * Applies table props and events to a Table component after the base parser has run. Each prop key
 * stores its value in a Table field and then updates dependent pieces: the header row, the
 * select-all box, the loading and empty views, or the adapter. Most branches end with
 * updateTableView or scheduleCellRefresh, so the visible table is rebuilt from those fields. The
 * "data" branch parses columns and rows, makes sure every row has an id, and matches the current
 * selected keys against the new rows before syncing the selection.
 */
package com.milelio.component;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.milelio.common.utils.ViewUtils;
import com.milelio.component.checkbox.MaxUICheckBoxButtonDsl;
import com.milelio.component.dsl.table.Table;
import com.milelio.component.radio.MaxUIRadioButtonDsl;
import com.milelio.component.text.MaxUIText;
import com.milelio.core.Component;
import com.milelio.core.dsl.util.JsonUtils;
import com.milelio.core.engine.DataStreamScheduler;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.MaxUIDensityHelper;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class TablePropsParser extends MaxBasePropsParser {
    @Override
    public void handlerStyle(Component<? extends View> component, String key, Object value) {
        super.handlerStyle(component, key, value);
    }

    @Override
    public void handlerProp(Component<? extends View> component, String key, Object value) {
        // Base props are handled first. The branches below only add table behaviour.
        super.handlerProp(component, key, value);

        Table t = ((Table) component);

        // The value is stored in highlightColor and passed to the select-all box as its
        // checked-and-disabled colour. Non-strings are ignored.
        if ("disabledCheckboxColor".equals(key)) {
            if (value instanceof String) {
                String color = t.highlightColor = (String) value;
                t.selectAllBox.setCheckedDisabledColor(color);
                t.updateTableView();
            }
        } else if ("themeColor".equals(key)) {
            // The theme colour is stored in rowKeyField and applied to the select-all box and the
            // loading icon.
            if (value instanceof String) {
                String color = t.rowKeyField = (String) value;
                t.selectAllBox.setCheckedColor(color);
                // The drawable tint needs an int, so the string is reformatted with
                // formatRGBA2ARGB before Color.parseColor. The loading icon gets the raw string.
                String argb = ViewUtils.formatRGBA2ARGB(t.rowKeyField);
                t.loadingIcon.setColor(t.rowKeyField);
                t.loadingDrawable.setTint(Color.parseColor(argb));
                t.updateTableView();
            }
        } else if ("loadingTips".equals(key)) {
            // Non-string loading tips are ignored, so the earlier text stays.
            if (value instanceof String) {
                t.loadingText.setValue(value);
            }
        } else if ("emptyText".equals(key)) {
            if (value instanceof String) {
                t.emptyText.setValue(value);
            }
        } else if ("operateTitle".equals(key)) {
            // The title is not applied inline. It is handed to DataStreamScheduler wrapped in an
            // OperateTitleRunnable.
            DataStreamScheduler.handler(new OperateTitleRunnable(t, value));
        } else if ("operateVisible".equals(key)) {
            // Only a Boolean true shows the operation column. Null or any other type hides it.
            t.showOperateColumn = value instanceof Boolean && (Boolean) value;
            t.updateTableView();
        } else if ("operateItem".equals(key)) {
            // Non-list values leave the previous extra rows in place. A list is stored by
            // reference.
            if (value instanceof List) {
                t.extraRows = (List) value;
                t.updateTableView();
            }
        } else if ("bordered".equals(key)) {
            // Same Boolean rule as operateVisible. The header is rebuilt before the refresh.
            t.hasBorder = value instanceof Boolean && (Boolean) value;
            t.buildHeader();
            t.updateTableView();
        } else if ("noDataImage".equals(key)) {
            // A string source is shown scaled with FIT_CENTER. Any other value, null included,
            // restores the built-in SVG icon.
            if (value instanceof String) {
                t.emptyIcon.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                t.emptyIcon.setIconSource(value);
            } else {
                t.emptyIcon.setIconSource("<svg width=\"60\" height=\"60\" viewBox=\"0 0 120 120\" fill=\"none\"><rect width=\"120\" height=\"120\"></rect><path fill-rule=\"evenodd\" clip-rule=\"evenodd\" d=\"M15 56L25.9756 24H94.0244L105 56V96H15V56ZM26 56H46C46 63.732 52.268 70 60 70C67.732 70 74 63.732 74 56H94L86.7839 34H33.2161L26 56Z\" fill=\"#E8E8E9\"></path></svg>");
            }
        } else if ("loading".equals(key)) {
            t.setLoading(value);
        } else if ("size".equals(key)) {
            // Known sizes set the header's minimum height and font size: middle 100/24, large
            // 112/26, small 88/22. An unknown string is stored but changes neither.
            if (value instanceof String) {
                String size = (String) value;
                t.tableSize = size;
                switch (size) {
                    case "middle":
                        t.headerRow.setMinHeight(MaxUIDensityHelper.cal4AdaptScreen(100.0F));
                        t.headerFontSize = 24;
                        break;
                    case "large":
                        t.headerRow.setMinHeight(MaxUIDensityHelper.cal4AdaptScreen(112.0F));
                        t.headerFontSize = 26;
                        break;
                    case "small":
                        t.headerRow.setMinHeight(MaxUIDensityHelper.cal4AdaptScreen(88.0F));
                        t.headerFontSize = 22;
                        break;
                    default:
                        break;
                }
            } else {
                // A non-string only resets tableSize to "middle". The header height and font size
                // keep their previous values.
                t.tableSize = "middle";
            }
            // The current headerFontSize is pushed to every text and checkbox label in the header
            // row, so header children pick up the size.
            List children = t.headerRow.getChildren();
            if (children != null && children.size() > 0) {
                for (Component child : (List<Component>) children) {
                    if (child instanceof MaxUIText) {
                        ((MaxUIText) child).setFontSize(Integer.valueOf(t.headerFontSize));
                        continue;
                    }
                    if (child instanceof MaxUICheckBoxButtonDsl) {
                        MaxUIRadioButtonDsl checkBox = (MaxUICheckBoxButtonDsl) child;
                        Integer fontSize = t.headerFontSize;
                        checkBox.label.setFontSize(fontSize);
                    }
                }
            }
            t.updateTableView();
        } else if ("separate".equals(key)) {
            if (value instanceof String) {
                t.layoutMode = (String) value;
            } else {
                t.layoutMode = "space";
            }
            t.updateTableView();
        } else if ("checkboxRadius".equals(key)) {
            t.rowLabel = value;
            MaxUIRadioButtonDsl checkBox = t.selectAllBox;
            if (!ObjectUtils.equals(value, checkBox.borderRadius)) {
                checkBox.borderRadius = value;
                checkBox.circle.setBorderRadiusAll(value);
            }
            t.updateTableView();
        } else if ("theadRadius".equals(key)) {
            // Accepts a string radius such as a percentage, or a number. Other types are ignored.
            if (value instanceof String) {
                t.headerRow.setBorderRadiusAll((String) value);
            } else if (value instanceof Number) {
                t.headerRow.setBorderRadiusAll(((Number) value).floatValue());
            }
        } else if ("theadBgColor".equals(key)) {
            // Defaults to "#F6F6F6". The same colour is also given to the adapter as its press
            // colour.
            if (value instanceof String) {
                t.headerText = value;
                t.headerRow.setBackgroundColor((String) value);
            } else {
                t.headerText = "#F6F6F6";
                t.headerRow.setBackgroundColor("#F6F6F6");
            }
            // The adapter may not exist yet. In that case the press colour is only kept in
            // headerText.
            CheckListAdapter adapter = t.adapter;
            if (adapter != null) {
                Object bgColor = t.headerText;
                if (bgColor instanceof String) {
                    adapter.pressColor = (String) bgColor;
                }
            }
        } else if ("theadTextColor".equals(key)) {
            // Non-strings are ignored. The colour goes to cellText, and the cells refresh later
            // through scheduleCellRefresh.
            if (value instanceof String) {
                t.cellText = value;
                t.scheduleCellRefresh();
            }
        } else if ("theadFontSize".equals(key)) {
            // Any non-null value is accepted for the font size.
            if (value != null) {
                t.cellFontSize = value;
                t.scheduleCellRefresh();
            }
        } else if ("actionRadius".equals(key)) {
            // The radius is stored in rowExtra and copied to the adapter only when an adapter is
            // present.
            if (value != null) {
                t.rowExtra = value;
                CheckListAdapter adapter = t.adapter;
                if (adapter != null) {
                    adapter.operateRadius = value;
                }
            }
        } else if ("data".equals(key)) {
            // Data may be a Map or a JSON string. A string is parsed with Gson into a map.
            Map map;
            if (value instanceof Map) {
                map = (Map) value;
            } else {
                map = null;
            }
            if (value instanceof String) {
                map = (Map) GsonUtils.fromJson((String) value, new TableDataTypeToken(t).getType());
            }
            // Any other value, or a string that parses to null, empties the table: the list is
            // hidden, the empty area is shown, and columns and data are cleared.
            if (map == null) {
                t.recyclerView.setVisibility(View.GONE);
                t.emptyArea.setVisibility("visible");
                t.columns = null;
                t.dataSource = null;
            } else {
                // The header is rebuilt only when columns is a list. Otherwise the previous
                // columns stay.
                if (map.containsKey("columns") && map.get("columns") instanceof List) {
                    t.columns = (List) map.get("columns");
                    t.buildHeader();
                }
                // dataSource may be a JSON string or a list. For any other type the previous
                // dataSource is kept. rows then points at the same list.
                if (map.containsKey("dataSource")) {
                    if (map.get("dataSource") instanceof String) {
                        t.dataSource = (List) JsonUtils.fromJson((String) map.get("dataSource"), new DataSourceTypeToken(t).getType());
                    }
                    if (map.get("dataSource") instanceof List) {
                        t.dataSource = (List) map.get("dataSource");
                    }
                    List<Map> dataSource = t.rows = (List<Map>) t.dataSource;
                    if (dataSource != null && !dataSource.isEmpty()) {
                        // every row needs an id for selection
                        for (int i = 0; i < t.rows.size(); i++) {
                            // Rows without an id get a random UUID string, so each row has a key
                            // to select by.
                            Map row = t.rows.get(i);
                            if (!row.containsKey("id")) {
                                row.put("id", String.valueOf(UUID.randomUUID()));
                            }
                        }
                    }
                    List<Map> rows = t.rows;
                    if (rows != null && !rows.isEmpty()) {
                        // Selected keys are matched against the new rows. Each match is added to
                        // selectedRows and its item is redrawn.
                        List<Object> selectedKeys = t.selectedValues;
                        if (selectedKeys != null && selectedKeys.size() > 0) {
                            t.selectedRows.clear();
                            for (int i = 0; i < t.selectedValues.size(); i++) {
                                Object selectedKey = t.selectedValues.get(i);
                                for (int j = 0; j < t.rows.size(); j++) {
                                    Map row = t.rows.get(j);
                                    if (row != null && row.containsKey("id")) {
                                        // JSON numbers arrive as Double, compare them with integer keys
                                        if (row.get("id") instanceof Double && selectedKey instanceof Integer) {
                                            // A whole-number Double id matches an Integer key. For
                                            // example, id 3.0 matches key 3, while 3.5 never
                                            // matches.
                                            if (((Double) row.get("id")).doubleValue() % 1.0 == 0.0
                                                    && ((Double) row.get("id")).intValue()
                                                    == ((Integer) selectedKey).intValue()) {
                                                t.selectedRows.add(row);
                                                t.adapter.notifyItemChanged(j);
                                            }
                                        } else if (Objects.equals(row.get("id"), selectedKey)) {
                                            t.selectedRows.add(row);
                                            t.adapter.notifyItemChanged(j);
                                        }
                                    }
                                }
                            }
                        } else {
                            // With no selected keys, the adapter is given the selectedRows list
                            // itself and fully redrawn.
                            CheckListAdapter adapter = t.adapter;
                            adapter.checkedRows = t.selectedRows;
                            adapter.notifyDataSetChanged();
                        }
                        // Runs after either path, once the rows have been resolved.
                        t.syncSelectedRows();
                    }
                    // Without a "dataSource" key, this refresh is skipped, and only the header may
                    // have been rebuilt.
                    t.updateTableView();
                }
            }
        } else if ("rowSelection".equals(key)) {
            // The selection settings and selected keys are passed raw to the Table setters.
            t.setSelectable(value);
        } else if ("rowSelectionType".equals(key)) {
            t.setSelectMode(value);
        } else if ("getSelectionDisabled".equals(key)) {
            t.setDisableCondition(value);
        } else if ("selectedKeys".equals(key)) {
            t.setSelectedValues(value);
        } else if ("isRefreshToTop".equals(key)) {
            // Only a change from false to true scrolls to the top. Repeating true does nothing
            // until false is set again.
            boolean refreshToTop = value instanceof Boolean && (Boolean) value;
            if (refreshToTop != t.refreshToTop) {
                t.refreshToTop = refreshToTop;
                if (refreshToTop) {
                    RecyclerView recyclerView = t.recyclerView;
                    if (recyclerView != null) {
                        recyclerView.smoothScrollToPosition(0);
                    }
                }
            }
        }
    }

    @Override
    public void handlerEvent(Component<? extends View> component, String key, MaxFunction function) {
        super.handlerEvent(component, key, function);
        // onSelect is stored as the selection callback, while onOperationClick goes to the row
        // click handler.
        if ("onSelect".equals(key)) {
            Table t = (Table) component;
            t.onSelectionChange = function;
        } else if ("onOperationClick".equals(key)) {
            ((Table) component).setRowClickHandler(function);
        }
    }
}
