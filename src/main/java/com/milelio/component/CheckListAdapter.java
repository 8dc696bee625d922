/*
 * Renders each entry of rows as one horizontal list row: a check box, then one text cell per
 * column, then an optional strip of operation buttons. onCreateViewHolder builds the cell
 * structure from columns, operations, rowSize and the colors, so those fields must be set before
 * holders are created. onBindViewHolder then fills a recycled holder with the row's values, border
 * style, disable flag, selection state and click handlers. Check-box taps go out through
 * checkListener, and operation taps go out through operateListener with the row serialized to
 * JSON. The adapter keeps no selection of its own; it reads checkedRows on every bind.
 */
package com.milelio.component;

import android.graphics.Color;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaFlexDirection;
import com.milelio.common.utils.ViewUtils;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.atom.icon.MaxUIIcon;
import com.milelio.component.checkbox.CheckBoxStatus;
import com.milelio.component.checkbox.MaxUICheckBoxButtonDsl;
import com.milelio.component.dsl.table.Table;
import com.milelio.component.radio.MaxUIRadioButtonDsl;
import com.milelio.component.text.MaxUIText;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.MaxUIContext;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.MaxUIDensityHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CheckListAdapter extends RecyclerView.Adapter {
    public MaxUIContext context;
    /**
     * Each map is one row. Values are looked up by a column's dataIndex, by "id" for selection and
     * events, and by "0806-disable" for the box; a null entry gets no values filled in.
     */
    public List<Map> rows;//数据源
    /**
     * Each map may carry a String dataIndex naming the row key to show and a Number width used as
     * a percent width; column i is drawn in row child i + 1.
     */
    public List<Map> columns;//字段
    /**
     * Each non-null map becomes one button, using its String id for events and optional color,
     * icon, iconDataUrl, iconType and name entries.
     */
    public List<Map> operations;//操作项
    /**
     * The strip is built only when this is TRUE and operations is non-null; null counts as off.
     */
    public Boolean operateEnabled;//操作组件是否显示
    /**
     * "none" hides the box, "single" gives it a round default look, and any other value gives the
     * custom look with borderRadius.
     */
    public String selectMode = "none";//选择列表是否显示
    /**
     * Matched against rows by id on each bind; a row shows as checked when any entry has an equal
     * id.
     */
    public List<Map> checkedRows;//选中行
    /**
     * "small" and "large" use minimum heights of 88 and 112, "middle" uses rowHeight, and any
     * other value sets no minimum height.
     */
    public String rowSize = "middle";//行尺寸
    public int fontSize = 24;//字体大小
    /**
     * Read only when rowSize is "middle", and scaled by the density helper like the fixed sizes.
     */
    public float rowHeight = 100f;
    /**
     * Only "line" shows the thin separators between operation buttons; any other value keeps them
     * invisible.
     */
    public String separatorStyle = "space";//分割线展示样式
    /**
     * When true, each flexbox and text child of a row gets a 1-unit left border, drawing vertical
     * dividers between cells.
     */
    public boolean showBorder;
    /**
     * Converted with ValueConverter.toInt for the corners of every operation button.
     */
    public Object operateRadius;//操作项圆角度数
    /**
     * Used for the box corners only outside "single" mode; null there resets the radius to 0.
     */
    public Object borderRadius;//选择列表圆角度数
    /**
     * Checked color of the box and default color of operation buttons; null falls back to
     * "#FF6000" at each use.
     */
    public String themeColor = "#FF6000";
    public String secondaryColor = "#FADECB";
    /**
     * Background shown while an operation button is pressed; release sets it back to transparent.
     */
    public String pressColor = "#F6F6F6";


    /**
     * Only the rendering context is taken from the table; everything else is configured through
     * the public fields.
     */
    public CheckListAdapter(Table table) {
        context = table.getMaxUIContext();
    }

    public interface CheckChangeListener {
        /**
         * checked is the proposed new state, the negation of the box's current state, and id is
         * the row's "id" value or null when the row has none.
         */
        void onCheckChange(boolean checked, int position, Object id);
    }

    public interface OperateListener {
        /**
         * id is the operation's String id and row is the whole row serialized to JSON.
         */
        void onOperate(String id, String row);
    }

    public OperateListener operateListener;
    public CheckChangeListener checkListener;
    /**
     * When true, a tap on the box is reported to checkListener; when false, the box gets an empty
     * change listener instead.
     */
    public boolean checkable;

    /**
     * Every per-row setting is applied again on each call because holders are reused across rows,
     * so anything skipped here would carry over from the row the holder showed before.
     */
    public void onBindViewHolder(CheckListViewHolder holder, int position) {
        // The check box is handled here through its radio-button type for colors, disable state
        // and click handling.
        MaxUIRadioButtonDsl button = holder.checkBox;
        button.setCheckedColor(themeColor == null ? "#FF6000" : themeColor);
        button.setCheckedDisabledColor(secondaryColor);
        // Only a Boolean under "0806-disable" disables the box; any other value or a null row
        // enables it, so a disable from an earlier row does not stick.
        if (rows.get(position) != null && rows.get(position).get("0806-disable") instanceof Boolean) {
            button.setDisable((Boolean) rows.get(position).get("0806-disable"));
        } else {
            button.setDisable(false);
        }
        // The loop touches only flexbox and text children, which covers the column cells and the
        // operation strip.
        if (showBorder) {
            for (int i = 0; i < holder.rowLayout.getChildren().size(); i++) {
                Component component = holder.rowLayout.getChildByIndex(i);
                if (component instanceof MaxUIFlexbox || component instanceof MaxUIText) {
                    component.setBorderColor("#E4E4E5");
                    component.setBorderWidthLeft(1.0f);
                }
            }
        } else {
            for (int i = 0; i < holder.rowLayout.getChildren().size(); i++) {
                Component component = holder.rowLayout.getChildByIndex(i);
                if (component instanceof MaxUIFlexbox || component instanceof MaxUIText) {
                    component.setBorderWidthLeft(0f);
                    component.setBorderColor("#00000000");
                }
            }
        }
        if (checkable) {
            button.clickHandler = new MaxUIRadioButtonDsl.OnClickHandler() {
                @Override
                public void onClicked(MaxUIRadioButtonDsl radioButtonDsl) {
                    // The position is read at tap time because the holder may have moved since
                    // binding; NO_POSITION drops the tap.
                    if (checkListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        Object id = null;
                        if (rows != null && rows.get(holder.getAdapterPosition()) != null && rows.get(holder.getAdapterPosition()).containsKey("id")) {
                            id = rows.get(holder.getAdapterPosition()).get("id");
                        }
                        // Nothing is set on the box in this handler; the listener gets the negated
                        // current state, e.g. a tap on an unchecked box reports true.
                        checkListener.onCheckChange(!radioButtonDsl.checked, holder.getAdapterPosition(), id);
                    }
                }
            };
        } else {
            // An empty change listener replaces any listener set earlier on this box.
            button.checkListener = new MaxUIRadioButtonDsl.OnCheckedChangeListener() {
                @Override
                public void changeChecked(boolean checked) {
                }
            };
        }
        // operateLayout is null when no strip was built for this holder.
        if (holder.operateLayout != null) {
            int index = 0;
            // Children alternate between buttons tagged "operateFlex" and separators tagged
            // "separate". index counts buttons and steps past null entries, e.g. operations [A,
            // null, B] gives the first button index 0 and the second index 2.
            for (int i = 0; i < holder.operateLayout.getChildren().size(); i++) {
                Component component = holder.operateLayout.getChildByIndex(i);
                if ("operateFlex".equals(component.getTag())) {
                    while (index < operations.size() - 1 && operations.get(index) == null) {
                        index++;
                    }
                    // Copied into a final local so the lambda keeps this button's index after the
                    // loop moves on.
                    int operationIndex = index;
                    component.setOnClickListener(v -> {
                        // The index is into the full operations list, skipping the null
                        // operations that made no button.
                        Map operation = operations.get(operationIndex);
                        // This uses the current adapter position, like the check below.
                        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }
                        Map row = rows.get(holder.getAdapterPosition());
                        if (operation == null || !operation.containsKey("id") || !(operation.get("id") instanceof String)) {
                            return;
                        }
                        if (rows.get(holder.getAdapterPosition()) == null || row == null || operateListener == null) {
                            return;
                        }
                        // The row is copied into a String-keyed HashMap and serialized by Gson, so
                        // the listener receives a JSON object holding every row entry.
                        Map<String, Object> map = new HashMap<>();
                        for (Map.Entry<String, Object> entry : ((Map<String, Object>) row).entrySet()) {
                            map.put(entry.getKey(), entry.getValue());
                        }

                        String rowJson = GsonUtils.toJson(map);
                        operateListener.onOperate((String) operation.get("id"), rowJson);
                    });
                    index++;
                } else if ("separate".equals(component.getTag())) {
                    MaxUIFlexbox separateFlex = (MaxUIFlexbox) component;
                    // Separators are built invisible, and this decides their visibility on every
                    // bind.
                    if ("line".equals(separatorStyle)) {
                        separateFlex.setVisibility("visible");
                    } else {
                        separateFlex.setVisibility("invisible");
                    }
                }
            }
        }
        // The look is rebuilt only when it differs from the current one, so buildDot is not called
        // on every bind.
        if (!"none".equals(selectMode)) {
            if ("single".equals(selectMode)) {
                MaxUICheckBoxButtonDsl radioDsl = holder.checkBox;
                // "single" mode makes the box a circle with the default look.
                if (!ObjectUtils.equals("50%", radioDsl.borderRadius)) {
                    radioDsl.borderRadius = "50%";
                    radioDsl.circle.setBorderRadiusAll("50%");
                }
                MaxUICheckBoxButtonDsl checkBox = holder.checkBox;
                if (!ObjectUtils.equals(true, checkBox.useDefaultLook)) {
                    checkBox.useDefaultLook = true;
                    checkBox.buildDot();
                }
            } else {
                // Any other mode uses the custom look, with corners taken from borderRadius.
                MaxUICheckBoxButtonDsl radioDsl = holder.checkBox;
                if (!ObjectUtils.equals(false, radioDsl.useDefaultLook)) {
                    radioDsl.useDefaultLook = false;
                    radioDsl.buildDot();
                }
                if (borderRadius != null) {
                    MaxUICheckBoxButtonDsl checkBox = holder.checkBox;
                    if (!ObjectUtils.equals(borderRadius, checkBox.borderRadius)) {
                        // button and checkBox are the same holder.checkBox object; the radius is
                        // stored on it and applied to its circle.
                        button.borderRadius = borderRadius;
                        checkBox.circle.setBorderRadiusAll(borderRadius);
                    }
                } else {
                    button.setBorderRadius(0);
                }
            }
            holder.checkBox.setVisibility("visible");
            // Selection is resolved only when checkedRows is set and the row has a non-null id;
            // otherwise the status is not touched here.
            if (checkedRows != null && rows != null && rows.get(holder.getAdapterPosition()) != null && rows.get(holder.getAdapterPosition()).containsKey("id") && rows.get(holder.getAdapterPosition()).get("id") != null) {
                // The box is reset first, then the scan stops at the first entry with an equal id;
                // because Objects.equals is used, an Integer 5 and a Long 5 do not match.
                holder.checkBox.setStatus(CheckBoxStatus.UNCHECKED, false);
                for (int i = 0; i < checkedRows.size(); i++) {
                    if (Objects.equals(rows.get(holder.getAdapterPosition()).get("id"), checkedRows.get(i).get("id"))) {
                        holder.checkBox.setStatus(CheckBoxStatus.CHECKED, false);
                        break;
                    }
                }
            }
        } else {
            holder.checkBox.setVisibility("gone");
        }
        if (rows != null && rows.get(holder.getAdapterPosition()) != null) {
            Map row = rows.get(holder.getAdapterPosition());
            for (int i = 0; i < columns.size(); i++) {
                // Columns without a String dataIndex are skipped, and their cell keeps whatever it
                // showed before.
                if (columns.get(i) == null || !(columns.get(i).get("dataIndex") instanceof String)) {
                    continue;
                }
                String columnKey = (String) columns.get(i).get("dataIndex");
                // The cell is i + 1 because child 0 is the check box; null or missing values leave
                // the cell unchanged.
                if (row.containsKey(columnKey) && row.get(columnKey) != null && holder.rowLayout.getChildByIndex(i + 1) instanceof MaxUIText) {
                    MaxUIText text = (MaxUIText) holder.rowLayout.getChildByIndex(i + 1);
                    // A number whose text ends in a lone ".0" is shown without it: a Double 3.0
                    // prints "3.0", splits into "3" and "0", and shows "3". The values 3.5, an
                    // Integer 3 and 1.0E10 (fraction part "0E10") are shown as they are.
                    if (row.get(columnKey) instanceof Number) {
                        String numberStr = String.valueOf(row.get(columnKey));
                        if (numberStr.contains(".")) {
                            String[] numberArr = numberStr.split("\\.");
                            if (numberArr.length == 2) {
                                if ("0".equals(numberArr[1])) {
                                    text.setValue(numberArr[0]);
                                } else {
                                    text.setValue(row.get(columnKey));
                                }
                            } else {
                                text.setValue(row.get(columnKey));
                            }
                        } else {
                            text.setValue(row.get(columnKey));
                        }
                    } else {
                        text.setValue(row.get(columnKey));
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null rows list counts as empty.
        return rows == null ? 0 : rows.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns CheckListViewHolder instances.
        onBindViewHolder((CheckListViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MaxUIFlexbox rowLayout = new MaxUIFlexbox(context);
        rowLayout.getNode().setFlexDirection(YogaFlexDirection.ROW);
        rowLayout.setBorderWidthTop(1f);
        rowLayout.setPaddingTop(32);
        rowLayout.setPaddingBottom(32);
        rowLayout.setBorderColor("#E4E4E5");
        rowLayout.getNode().setAlignItems(YogaAlign.CENTER);
        if ("small".equals(rowSize)) {
            rowLayout.setMinHeight(MaxUIDensityHelper.cal4AdaptScreen(88f));
        } else if ("large".equals(rowSize)) {
            rowLayout.setMinHeight(MaxUIDensityHelper.cal4AdaptScreen(112f));
        } else if ("middle".equals(rowSize)) {
            rowLayout.setMinHeight(MaxUIDensityHelper.cal4AdaptScreen(rowHeight));
        }
        // The flexbox's Android view is the item view; it fills the list width and wraps its
        // content height.
        FlexboxLayout flexboxLayout = (FlexboxLayout) rowLayout.getView();
        flexboxLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        CheckListViewHolder holder = new CheckListViewHolder(flexboxLayout);
        holder.rowLayout = rowLayout;
        // The box gets a fixed width and goes in at index 0, ahead of every text cell.
        MaxUICheckBoxButtonDsl button = new MaxUICheckBoxButtonDsl(context);
        button.setPaddingLeft(MaxUIDensityHelper.cal4AdaptScreen(32f));
        button.setWidth(MaxUIDensityHelper.cal4AdaptScreen(155f));
        button.setAlignSelf(YogaAlign.CENTER);
        button.setCheckedColor(themeColor == null ? "#FF6000" : themeColor);
        button.setCheckedDisabledColor(secondaryColor);
        holder.checkBox = button;
        rowLayout.add(button, 0);
        for (int i = 0; i < columns.size(); i++) {
            MaxUIText text = new MaxUIText(context);
            text.setPaddingHorizontal(MaxUIDensityHelper.cal4AdaptScreen(32f));
            text.setHeightPercent(100);
            text.setFlex(1f);
            text.setFontSize(fontSize);
            text.setTextAlign("centerVertical");
            // A numeric width fixes the cell as a percentage of the row, e.g. width 30 gives flex
            // 0 and a 30% width; cells without one share the leftover space with flex 1.
            if (columns.get(i) != null && columns.get(i).containsKey("width") && columns.get(i).get("width") instanceof Number) {
                Number width = (Number) columns.get(i).get("width");
                if (width != null) {
                    text.setFlex(0f);
                    if (width instanceof Float) {
                        text.setWidthPercent(((Float) width).floatValue());
                    } else {
                        text.setWidthPercent((width).floatValue());
                    }
                } else {
                    text.setFlex(1f);
                }
            } else {
                text.setFlex(1f);
            }
            rowLayout.add(text);
        }
        // The strip takes the space left after the cells, and its buttons sit in one centered row.
        if (operateEnabled != null && operateEnabled && operations != null) {
            MaxUIFlexbox operateLayout = new MaxUIFlexbox(context);
            operateLayout.getNode().setFlexDirection(YogaFlexDirection.ROW);
            operateLayout.setHeightPercent(100);
            operateLayout.getNode().setAlignItems(YogaAlign.CENTER);
            operateLayout.setFlex(1f);
            // Buttons are made only for non-null operations, in list order, which is the order the
            // bind loop maps back.
            for (int i = 0; i < operations.size(); i++) {
                if (operations.get(i) != null) {
                    Map<String, Object> operation = operations.get(i);
                    String color = null;
                    // A String color is used as given; otherwise the theme color, or its fallback,
                    // is used.
                    if (operation.containsKey("color") && operation.get("color") instanceof String) {
                        color = (String) operation.get("color");
                    } else {
                        color = themeColor == null ? "#FF6000" : themeColor;
                    }
                    MaxUIFlexbox operateFlex = new MaxUIFlexbox(context);
                    operateFlex.setTag("operateFlex");
                    operateFlex.getNode().setFlexDirection(YogaFlexDirection.ROW);
                    operateFlex.getNode().setAlignItems(YogaAlign.CENTER);
                    operateFlex.setPaddingTop(MaxUIDensityHelper.cal4AdaptScreen(16f));
                    operateFlex.setPaddingBottom(MaxUIDensityHelper.cal4AdaptScreen(16f));
                    operateFlex.setPaddingLeft(MaxUIDensityHelper.cal4AdaptScreen(24f));
                    operateFlex.setPaddingRight(MaxUIDensityHelper.cal4AdaptScreen(24f));
                    operateFlex.setBorderRadiusAll(ValueConverter.toInt(operateRadius));
                    // Both callbacks are shared fields, so every button gets the same press
                    // highlight.
                    operateFlex.setOnPressCallback(pressCallback);
                    operateFlex.setOnReleaseFunc(releaseCallback);
                    // Only a button at list index 0 gets this margin; if the first entry is null,
                    // no button gets it.
                    if (i == 0) {
                        operateFlex.setMarginLeft(MaxUIDensityHelper.cal4AdaptScreen(8f));
                    }
                    boolean isIcon = false;
                    if (operation.containsKey("icon") && operation.get("icon") instanceof Boolean && (Boolean) operation.get("icon")) {
                        isIcon = true;
                    }
                    String iconType = "";
                    // iconDataUrl wins over iconType; with no usable icon source the operation
                    // falls back to a text button.
                    if (isIcon) {
                        if (operation.containsKey("iconDataUrl") && operation.get("iconDataUrl") instanceof String) {
                            iconType = (String) operation.get("iconDataUrl");
                        }
                        if (StringUtils.isEmpty(iconType) && operation.containsKey("iconType") && operation.get("iconType") instanceof String) {
                            iconType = (String) operation.get("iconType");
                        }
                    }
                    if (isIcon && !StringUtils.isEmpty(iconType)) {
                        MaxUIIcon icon = new MaxUIIcon(context);
                        icon.setWidth(MaxUIDensityHelper.cal4AdaptScreen(32f));
                        icon.setHeight(MaxUIDensityHelper.cal4AdaptScreen(32f));
                        icon.setColor(color);
                        icon.setIconSource(iconType);
                        operateFlex.add(icon);
                    } else {
                        MaxUIText operateText = new MaxUIText(context);
                        // A String name is shown; otherwise the button shows the fixed "操作" label.
                        if (operation.containsKey("name") && operation.get("name") instanceof String) {
                            operateText.setValue(operations.get(i).get("name"));
                        } else {
                            operateText.setValue("操作");
                        }
                        operateText.setTextAlign("centerVertical");
                        operateText.setFontWeight("bold");
                        operateText.setTextColor(color);
                        operateFlex.add(operateText);
                    }
                    operateLayout.add(operateFlex);
                    // A separator follows each built button whose index is not the last in the
                    // list; it starts invisible until a bind applies separatorStyle.
                    if (i != operations.size() - 1) {
                        MaxUIFlexbox separate = new MaxUIFlexbox(context);
                        separate.setTag("separate");
                        separate.setWidth(1f);
                        separate.setMarginLeft(MaxUIDensityHelper.cal4AdaptScreen(8f));
                        separate.setMarginRight(MaxUIDensityHelper.cal4AdaptScreen(8f));
                        separate.setHeight(MaxUIDensityHelper.cal4AdaptScreen(24f));
                        separate.setMarginHorizontal(MaxUIDensityHelper.cal4AdaptScreen(16f));
                        separate.setBackgroundColor("rgb(221, 221, 221)");
                        separate.setVisibility("invisible");
                        operateLayout.add(separate);
                    }
                }
            }
            holder.operateLayout = operateLayout;
            rowLayout.add(operateLayout);
        }
        return holder;
    }

    /**
     * pressColor is read at press time, so changing it takes effect without rebuilding the
     * buttons.
     */
    public final Component.OnPressFunc pressCallback = component -> {
        component.setBackgroundColor(ViewUtils.getColor(pressColor));
        return false;
    };


    public final Component.OnReleaseFunc releaseCallback = component -> {
        component.setBackgroundColor(Color.TRANSPARENT);
        return false;
    };
}
