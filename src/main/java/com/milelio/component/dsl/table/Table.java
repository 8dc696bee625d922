/*
 * Builds a table component with a header row, a RecyclerView body and overlays for loading and
 * empty states. The header holds a select-all checkbox, a title cell per column and an optional
 * operate column. Setters store props in fields and mostly post work to the root view's queue, so
 * refreshes run after the current call returns. updateTableView copies the stored props into
 * CheckListAdapter and chooses between the empty overlay and the list. Selection lives in
 * selectedRows, the same list the adapter sees as checkedRows; row checkbox callbacks, the
 * select-all handler and syncSelectedRows keep it in step, and a per-row "0806-disable" flag
 * derived from disableCondition limits what select-all may pick.
 */
package com.milelio.component.dsl.table;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.blankj.utilcode.util.GsonUtils;
import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.facebook.yoga.YogaNode;
import com.facebook.yoga.YogaPositionType;
import com.google.gson.reflect.TypeToken;
import com.milelio.component.CheckListAdapter;
import com.milelio.component.R;
import com.milelio.component.ScrollConflictRecyclerView;
import com.milelio.component.TablePropsParser;
import com.milelio.component.atom.flexbox.Column;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.atom.icon.MaxUIIcon;
import com.milelio.component.checkbox.CheckBoxStatus;
import com.milelio.component.checkbox.MaxUICheckBoxButtonDsl;
import com.milelio.component.radio.MaxUIRadioButtonDsl;
import com.milelio.component.text.MaxUIText;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.engine.DataStreamScheduler;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.MaxUIDensityHelper;
import com.milelio.layout.ViewNode;
import com.milelio.layout.WebNodeFactory;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Setters and refresh methods dereference getView() and the child fields built in onCreateView, so
 * the view must exist before any of them runs.
 */
public class Table extends ComponentLayout {

    /**
     * Receives every display setting in updateTableView and shares selectedRows as its checkedRows
     * list.
     */
    public CheckListAdapter adapter;
    public MaxUIFlexbox headerRow;
    public MaxUIFlexbox contentArea;
    public RecyclerView recyclerView;
    public MaxUIIcon loadingIcon;
    public MaxUIText loadingText;
    public MaxUIFlexbox loadingArea;
    public ValueAnimator loadingAnimator;
    public Drawable loadingDrawable;
    public MaxUIFlexbox emptyArea;
    public MaxUIIcon emptyIcon;
    public MaxUIText emptyText;
    public YogaNode webNode;
    /**
     * Row maps are mutated in place: the disable pass writes a "0806-disable" Boolean into each,
     * and selection matches rows by their "id" entry.
     */
    public List<Map> rows;
    /**
     * Handed to the adapter as its operations list.
     */
    public List<Map> extraRows;
    /**
     * "small" and "large" pick their own row height and font size; any other value falls to the
     * middle sizing in updateTableView.
     */
    public String tableSize = "middle";
    /**
     * Each map's "title" becomes a header cell, and a numeric "width" gives that column a fixed
     * percent width instead of flex.
     */
    public List<Map> columns;
    public Object headerText;
    public Object rowExtra;
    public Object rowLabel;
    public String rowKeyField;
    /**
     * Applied in buildHeader to the select-all label and to every title cell.
     */
    public int headerFontSize = 24;
    public String layoutMode = "space";
    public Object dataSource = null;
    /**
     * Null means not yet set; updateTableView does nothing until both this and dataSource are
     * non-null.
     */
    public Boolean showOperateColumn = null;
    public boolean hasBorder = false;
    /**
     * The same list object is given to the adapter as checkedRows, so changes here reach the
     * adapter on its next notify; rows are held by reference, not copied.
     */
    public List<Map> selectedRows = new ArrayList<>();
    /**
     * True only when the last selected keys arrived as a JSArray; it becomes adapter.checkable
     * and, when true, row clicks skip the full adapter refresh.
     */
    public boolean jsArraySource = false;
    public String highlightColor = "#FADECB";
    public Boolean selectable = false;
    public String selectMode;
    public Column operateColumn;
    public MaxUIText operateText;
    public MaxUICheckBoxButtonDsl selectAllBox;
    public boolean pendingUpdate = false;
    /**
     * Ids requested from outside; when non-empty, syncSelectedRows rebuilds selectedRows from them
     * instead of keeping the local selection.
     */
    public List<Object> selectedValues;
    /**
     * Either a JSFunction called once per row or a Boolean applied to every row; other types leave
     * every row enabled.
     */
    public Object disableCondition;
    /**
     * Rows flagged disabled in the last pass; when it equals rows.size(), select-all is disabled.
     */
    public int disabledCount = 0;
    /**
     * Called as (null, selectedRows, ids, current row, checked) after a row click, and with null
     * for the last two after select-all.
     */
    public MaxFunction onSelectionChange;
    public Object cellText;
    public Object cellFontSize;
    /**
     * Both runnables are cached so removeCallbacks finds the same instance and repeated requests
     * collapse into one pending run.
     */
    public Runnable cellRefreshRunnable;
    public Runnable disableRefreshRunnable;
    public boolean refreshToTop;

    @Override
    public void add(Component child, int index) {
        // Registers the child in the component tree, then attaches its view node to the root
        // layout at the same index so layout order matches child order.
        super.add(child, index);
        ((FlexboxLayout) getView()).addViewNode(child.getViewNode(), index);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Listeners are removed before cancel so no callback rotates the icon after destroy;
        // nulling lets setLoading build a fresh animator.
        if (loadingAnimator != null) {
            loadingAnimator.removeAllListeners();
            loadingAnimator.removeAllUpdateListeners();
            loadingAnimator.cancel();
            loadingAnimator = null;
        }
    }

    @Override
    public View onCreateView() {
        // The root layout is bound to this component's yoga node; the header, content and loading
        // parts made below are only attached in onViewCreated.
        FlexboxLayout root = new FlexboxLayout(getAndroidContext(), getNode());

        // 设置水平撑满
        getNode().setWidthPercent(100f);

        setHeight(400);
        hasBorder = false;

        // 创建表头行
        headerRow = new MaxUIFlexbox(getMaxUIContext());
        headerRow.getNode().setFlexDirection(YogaFlexDirection.ROW);
        headerRow.getNode().setAlignItems(YogaAlign.CENTER);
        headerRow.setWidthPercent(100f);
        headerRow.setMinHeight(MaxUIDensityHelper.cal4AdaptScreen(100f));
        // The select-all box is header child 0; buildHeader keeps it when clearing the row, and
        // updateBorders treats index 1 as the first title cell.
        selectAllBox = new MaxUICheckBoxButtonDsl(getMaxUIContext());
        // 设置左内边距
        selectAllBox.setPaddingLeft(MaxUIDensityHelper.cal4AdaptScreen(32f));
        selectAllBox.setWidth(MaxUIDensityHelper.cal4AdaptScreen(155f));
        headerRow.add(selectAllBox, 0);

        // Built once; buildHeader removes and re-appends it so it always ends up as the last
        // header cell when shown.
        operateColumn = new Column(getMaxUIContext());
        operateText = new MaxUIText(getMaxUIContext());
        operateText.setWidthPercent(100);
        operateText.setTag("operate");
        operateText.setValue("");
        operateColumn.setPaddingHorizontal(MaxUIDensityHelper.cal4AdaptScreen(32f)); // 设置左右内边距
        operateColumn.setHeightPercent(100);
        operateColumn.getNode().setJustifyContent(YogaJustify.CENTER);
        operateText.setTextAlign("centerVertical");
        operateColumn.setFlex(1f);
        operateText.setFontWeight("bold");
        operateColumn.add(operateText);

        // 数据内容区域
        contentArea = new MaxUIFlexbox(getMaxUIContext());
        contentArea.setFlex(1f);
        contentArea.setWidthPercent(100f);

        // 使用RecyclerView展示数据
        recyclerView = new ScrollConflictRecyclerView(getAndroidContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getAndroidContext()));
        recyclerView.setNestedScrollingEnabled(true); // 启用嵌套滚动


        // The RecyclerView is a plain Android view, so it gets its own yoga node, sized to fill
        // contentArea, and is wrapped with it in a ViewNode.
        webNode = WebNodeFactory.create();
        webNode.setWidthPercent(100);
        webNode.setHeightPercent(100);

        ((FlexboxLayout) contentArea.getView()).addViewNode(new ViewNode(recyclerView, webNode));

        // 添加loading区域
        loadingArea = new MaxUIFlexbox(getMaxUIContext());
        loadingArea.getNode().setFlexDirection(YogaFlexDirection.COLUMN);
        loadingArea.getNode().setJustifyContent(YogaJustify.CENTER);
        loadingArea.setWidthPercent(100);
        loadingArea.setHeightPercent(100);
        loadingArea.setBackgroundColor("rgba(255,255,255, 0.6)");
        loadingArea.getNode().setAlignItems(YogaAlign.CENTER);
        loadingArea.setPositionType(YogaPositionType.ABSOLUTE);
        loadingArea.setZ(Float.MAX_VALUE);

        // 添加loading图标
        loadingIcon = new MaxUIIcon(getMaxUIContext());
        loadingIcon.setWidth(MaxUIDensityHelper.cal4AdaptScreen(60));
        loadingIcon.setHeight(MaxUIDensityHelper.cal4AdaptScreen(60));
        // 通过资源ID获取矢量图
        VectorDrawableCompat drawable =
                VectorDrawableCompat.create(((FlexboxLayout) loadingIcon.getView()).getResources(), R.drawable.loading, null);
        // If the vector resource cannot be created, loadingDrawable stays null and the icon shows
        // no image.
        if (drawable != null) {
            // 克隆常量状态，使每个实例独立
            loadingDrawable = drawable.getConstantState().newDrawable().mutate();
        }
        loadingIcon.imageView.setImageDrawable(loadingDrawable);
        loadingArea.add(loadingIcon);

        // 添加loading文字
        loadingText = new MaxUIText(getMaxUIContext());
        loadingText.setWidthPercent(100);
        loadingText.setTextAlign("center");
        loadingText.setTextColor("#FF6600");
        loadingText.setValue("请稍等");
        loadingArea.add(loadingText);
        // Stays hidden until setLoading(true).
        loadingArea.setVisibility("gone");

        emptyArea = new MaxUIFlexbox(getMaxUIContext());
        emptyArea.getNode().setFlexDirection(YogaFlexDirection.COLUMN);
        emptyArea.getNode().setJustifyContent(YogaJustify.CENTER);
        emptyArea.setWidthPercent(100);
        emptyArea.setHeightPercent(100);
        emptyArea.getNode().setAlignItems(YogaAlign.CENTER);
        // Placed inside contentArea rather than the root, so it covers only the row area and
        // leaves the header visible.
        emptyArea.setPositionType(YogaPositionType.ABSOLUTE);
        emptyArea.setZ(Float.MAX_VALUE);

        emptyIcon = new MaxUIIcon(getMaxUIContext());
        emptyIcon.loadImage("<svg width=\"60\" height=\"60\" viewBox=\"0 0 120 120\" fill=\"none\"><rect width=\"120\" height=\"120\"></rect><path fill-rule=\"evenodd\" clip-rule=\"evenodd\" d=\"M15 56L25.9756 24H94.0244L105 56V96H15V56ZM26 56H46C46 63.732 52.268 70 60 70C67.732 70 74 63.732 74 56H94L86.7839 34H33.2161L26 56Z\" fill=\"#E8E8E9\"></path></svg>");
        emptyIcon.setWidth(MaxUIDensityHelper.cal4AdaptScreen(120));
        emptyIcon.setHeight(MaxUIDensityHelper.cal4AdaptScreen(120));
        emptyArea.add(emptyIcon);

        emptyText = new MaxUIText(getMaxUIContext());
        emptyText.setWidthPercent(100);
        emptyText.setTextAlign("center");
        emptyText.setValue("暂无数据");
        emptyText.setTextColor("#B6B8BB");
        emptyArea.add(emptyText);
        contentArea.add(emptyArea);

        // Created and attached only once; later calls keep the existing adapter and its state.
        if (adapter == null) {
            adapter = new CheckListAdapter(this);
            recyclerView.setAdapter(adapter);
        }

        return root;
    }

    @Override
    public void onViewCreated() {

        super.onViewCreated();
        // Order fixes the stacking: header first, then the content area, then the loading overlay
        // last.
        add(headerRow, 0);
        add(contentArea);
        add(loadingArea);
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {

        return TablePropsParser.class;
    }


    public final void updateTableView() {
        // 根据控制项设置操作列可见性并配置适配器

        if (showOperateColumn != null && dataSource != null) {
            if (showOperateColumn) {
                operateColumn.setVisibility("visible");

                // The operate header label is shown only when columns exist and there is at least
                // one row.
                if (columns != null) {
                    if (rows != null && !rows.isEmpty()) {
                        operateText.setVisibility("visible");
                    } else {
                        operateText.setVisibility("gone");
                    }
                } else {
                    operateText.setVisibility("gone");
                }
            } else {
                operateColumn.setVisibility("gone");
            }

            // Returning here leaves the adapter unconfigured and the empty overlay untouched until
            // both selection props arrive.
            if (selectable == null || selectMode == null) {
                return;
            }

            if (columns == null) {
                return;
            }

            if (adapter == null) {
                adapter = new CheckListAdapter(this);
            }

            // A non-selectable table still configures the adapter, but with mode "none".
            if (selectable != null && selectable) {
                adapter.selectMode = selectMode;
            } else {
                adapter.selectMode = "none";
            }
            //recyclerView.getVisibility()==8 -->recyclerView是gone状态
            selectAllBox.setDisable(recyclerView.getVisibility() == View.GONE || rows == null || disabledCount == rows.size());

            adapter.operateRadius = rowExtra;
            if (headerText instanceof String) {
                adapter.pressColor = (String) headerText;
            }
            adapter.rowSize = tableSize;
            // Sizing: "small" gives 88 and font 22, "large" gives 112 and font 26, any other value
            // gives 100 and font 24, with heights passed through cal4AdaptScreen.
            if ("small".equals(tableSize)) {
                adapter.rowHeight = MaxUIDensityHelper.cal4AdaptScreen(88);
                adapter.fontSize = 22;
            } else if ("large".equals(tableSize)) {
                adapter.fontSize = 26;
                adapter.rowHeight = MaxUIDensityHelper.cal4AdaptScreen(112);
            } else {
                adapter.rowHeight = MaxUIDensityHelper.cal4AdaptScreen(100);
                adapter.fontSize = 24;
            }
            adapter.borderRadius = rowLabel;
            adapter.checkable = jsArraySource;
            adapter.separatorStyle = layoutMode;
            adapter.operateEnabled = showOperateColumn;
            adapter.showBorder = hasBorder;
            adapter.themeColor = rowKeyField;
            adapter.secondaryColor = highlightColor;
            adapter.borderRadius = rowLabel;

            adapter.columns = columns;
            adapter.operations = extraRows;
            adapter.checkedRows = selectedRows;
            // Row checkbox events from the adapter are routed to onRowSelectionChanged.
            adapter.checkListener = this::onRowSelectionChanged;
            // 处理空数据情况
            if (rows == null || rows.isEmpty()) {
                emptyArea.setVisibility("visible");
                emptyIcon.setVisibility("visible");
                emptyText.setVisibility("visible");
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyArea.setVisibility("gone");
                emptyIcon.setVisibility("gone");
                emptyText.setVisibility("gone");
                recyclerView.setVisibility(View.VISIBLE);

                // Removing before posting means several updateTableView calls in one message cycle
                // leave a single pending disable-and-refresh run.
                if (disableRefreshRunnable == null) {
                    disableRefreshRunnable = this::updateRowDisabledAndAdapter;
                }
                ((FlexboxLayout) getView()).removeCallbacks(disableRefreshRunnable);
                ((FlexboxLayout) getView()).post(disableRefreshRunnable);
            }
        }
    }

    public void setSelectable(Object visible) {
        // Any value other than Boolean true counts as false; the select box refresh is posted, not
        // run at once.
        selectable = visible instanceof Boolean && (Boolean) visible;

        ((FlexboxLayout) getView()).post(this::refreshSelectBox);
    }

    public void setSelectMode(Object mode) {
        // Non-String values are ignored and trigger no refresh.
        if (mode instanceof String) {
            selectMode = (String) mode;
            ((FlexboxLayout) getView()).post(this::refreshSelectBox);
        }
    }

    public final void buildHeader() {
        // Without columns the header is left as it is.
        if (columns == null) {
            return;
        }
        // Walks backwards so removing a child does not shift indices still to be visited; this
        // also removes the operate column, which is re-added below if shown.
        for (int i = headerRow.getChildren().size() - 1; i >= 0; i--) {
            if (!(headerRow.getChildByIndex(i) instanceof MaxUICheckBoxButtonDsl)) {
                headerRow.remove(i);
            }
        }
        selectAllBox.label.setFontSize(headerFontSize);
        for (int i = 0; i < columns.size(); i++) {

            // Null entries are skipped, so a header cell's index can differ from its column's
            // index.
            if (columns.get(i) == null) {
                continue;
            }
            Object title = columns.get(i).get("title");
            Column column = new Column(getMaxUIContext());

            column.setPaddingHorizontal(MaxUIDensityHelper.cal4AdaptScreen(32f)); // 设置左右内边距
            column.setHeightPercent(100);
            column.getNode().setJustifyContent(YogaJustify.CENTER);
            column.setFlex(1f);
            // A numeric width switches the column from flex to a fixed percent; with widths 30 and
            // none, the first column takes 30% and the second flexes into the rest.
            if (columns.get(i).containsKey("width") && columns.get(i).get("width") instanceof Number) {
                Number width = (Number) columns.get(i).get("width");
                if (width != null) {
                    column.setFlex(0);
                    if (width instanceof Float) {
                        column.setWidthPercent((Float) width);
                    } else {
                        column.setWidthPercent(width.floatValue());
                    }
                } else {
                    column.setFlex(1f);
                }
            } else {
                column.setFlex(1f);
            }

            // 列标题文本
            MaxUIText text = new MaxUIText(getMaxUIContext());
            text.setFontSize(headerFontSize);
            // The title is set through DataStreamScheduler rather than immediately; the captured
            // title is the local read above.
            DataStreamScheduler.handler(new Runnable() {
                @Override
                public void run() {

                    text.setValue(title);
                }
            });
            text.setWidthPercent(100);
            text.setFontWeight("bold");
            text.setTextAlign("centerVertical");
            column.add(text);

            headerRow.add(column);
        }

        // Removing before adding moves the operate column to the end even when it is already in
        // the header.
        if (showOperateColumn != null && showOperateColumn && dataSource != null) {
            headerRow.remove(operateColumn);
            headerRow.add(operateColumn);
        }

        updateBorders();
    }

    public final void updateBorders() {
        List<Component> children = headerRow.getChildren();
        // With only the select-all box or nothing there are no cells to separate.
        if (children == null || children.size() <= 1) {
            return;
        }
        boolean isMultipleMode = "multiple".equals(selectMode);
        int count = children.size();

        // Example: hasBorder true, mode "single", children [checkbox, A, B]: the checkbox and B
        // get a 1-wide #E4E4E5 left border, while A gets width 0 and a transparent colour.
        for (int i = 0; i < count; i++) {
            if (!hasBorder || (i == 1 && !isMultipleMode)) {
                // 无边框或中间单选按钮列在非多选模式下无边框
                headerRow.getChildByIndex(i).setBorderWidthLeft(0f);
                headerRow.getChildByIndex(i).setBorderColor("#00000000");
            } else {
                // 有边框的其他情况
                headerRow.getChildByIndex(i).setBorderWidthLeft(1f);
                headerRow.getChildByIndex(i).setBorderColor("#E4E4E5");
            }
        }
    }

    public void setDisableCondition(Object condition) {
        // Null is ignored, so the previous condition stays in force; only the flags are
        // recomputed, without handing rows to the adapter.
        if (condition != null) {
            disableCondition = condition;
            ((FlexboxLayout) getView()).post(this::updateRowDisabled);
        }
    }

    public final void updateRowDisabledAndAdapter() {
        // Flags are recomputed only for a selectable table with rows and a condition; in every
        // case the method then hands rows to the adapter and redraws all items.
        if (selectable != null && selectable && rows != null && !rows.isEmpty()) {
            if (disableCondition != null) {
                // Reset before each pass, so the count always reflects the current rows.
                disabledCount = 0;
                for (int i = 0; i < rows.size(); i++) {
                    boolean disabled = false;
                    if (disableCondition instanceof JSFunction) {
                        // Each row is serialized with Gson to JSON and parsed in the JS context,
                        // so the function receives a JS object copy, not the Java map.
                        JSObject obj = (JSObject) getJSContext().parse(GsonUtils.toJson(rows.get(i)));
                        Object result = ((JSFunction) disableCondition).call(obj);
                        // A result that is not a Boolean counts as enabled.
                        if (result instanceof Boolean) {
                            disabled = (Boolean) result;
                        } else {
                            disabled = false;
                        }
                    } else if (disableCondition instanceof Boolean) {
                        disabled = (Boolean) disableCondition;
                    }
                    if (disabled) {
                        disabledCount++;
                    }
                    // Stored in the row map so the adapter and onSelectAllClicked can read the
                    // flag later.
                    rows.get(i).put("0806-disable", disabled);
                    if (adapter != null) {
                        adapter.notifyItemChanged(i);
                    }
                }

                // Example: 5 rows all flagged disabled give disabledCount 5, which disables
                // select-all; 4 of 5 leave it enabled.
                selectAllBox.setDisable(disabledCount == rows.size());
            }
        }

        // Runs even when no flags were computed, so this is also how new rows reach the adapter.
        adapter.rows = rows;
        adapter.notifyDataSetChanged();
    }

    public final void updateRowDisabled() {
        // Same flag pass as updateRowDisabledAndAdapter, but it only notifies changed items and
        // never replaces the adapter's rows.
        if (selectable != null && selectable && rows != null && !rows.isEmpty()) {
            if (disableCondition != null) {
                disabledCount = 0;
                for (int i = 0; i < rows.size(); i++) {
                    boolean disabled = false;
                    if (disableCondition instanceof JSFunction) {
                        JSObject obj = (JSObject) getJSContext().parse(GsonUtils.toJson(rows.get(i)));
                        Object result = ((JSFunction) disableCondition).call(obj);
                        if (result instanceof Boolean) {
                            disabled = (Boolean) result;
                        } else {
                            disabled = false;
                        }
                    } else if (disableCondition instanceof Boolean) {
                        disabled = (Boolean) disableCondition;
                    }
                    if (disabled) {
                        disabledCount++;
                    }
                    rows.get(i).put("0806-disable", disabled);
                    if (adapter != null) {
                        adapter.notifyItemChanged(i);
                    }
                }

                selectAllBox.setDisable(disabledCount == rows.size());
            }
        }
    }

    public final void scheduleCellRefresh() {
        // Debounces header restyling: each call restarts the 50 ms delay, so a burst of calls
        // yields one updateHeaderCells run.
        if (cellRefreshRunnable == null) {
            cellRefreshRunnable = this::updateHeaderCells;
        }
        ((FlexboxLayout) getView()).removeCallbacks(cellRefreshRunnable);
        ((FlexboxLayout) getView()).postDelayed(cellRefreshRunnable, 50);
    }

    private void updateHeaderCells() {
        // The select-all box gets its label styled; for layout cells only child 0 is touched,
        // which is the title text that buildHeader and onCreateView put there.
        for (Component cell : (List<Component>) headerRow.getChildren()) {
            if (cell instanceof MaxUIText) {
                ((MaxUIText) cell).setTextColor(cellText);
                ((MaxUIText) cell).setFontSize(cellFontSize);
            } else if (cell instanceof MaxUICheckBoxButtonDsl) {
                ((MaxUICheckBoxButtonDsl) cell).label.setTextColor(cellText);
                ((MaxUICheckBoxButtonDsl) cell).label.setFontSize(cellFontSize);
            } else if (cell instanceof ComponentLayout) {

                Component textCell = ((ComponentLayout) cell).getChildByIndex(0);
                if (textCell instanceof MaxUIText) {
                    ((MaxUIText) textCell).setTextColor(cellText);
                    ((MaxUIText) textCell).setFontSize(cellFontSize);
                }
            }
        }
    }

    public void setSelectedValues(Object selectedKeys) {
        // A new list each call, so earlier keys never carry over.
        selectedValues = new ArrayList<>();

        // JSArray elements are copied one by one, and this source type alone sets jsArraySource.
        if (selectedKeys instanceof JSArray) {
            jsArraySource = true;
            for (int i = 0; i < ((JSArray) selectedKeys).length(); i++) {
                Object value = ((JSArray) selectedKeys).get(i);
                selectedValues.add(value);
            }
        } else {
            jsArraySource = false;
        }

        // A String must hold a JSON array; its elements are added after Gson parsing.
        if (selectedKeys instanceof String) {
            List<Object> _ids = GsonUtils.fromJson((String) selectedKeys, new TypeToken<List<Object>>() {
            }.getType());
            selectedValues.addAll(_ids);
        }
        if (selectedKeys instanceof ArrayList) {
            List<Object> _ids = (ArrayList) selectedKeys;
            selectedValues.addAll(_ids);
        }

        // Null, unrecognised or empty input clears the local selection, so the posted sync shows
        // nothing selected.
        if (selectedValues.isEmpty()) {
            selectedRows.clear();
        }
        ((FlexboxLayout) getView()).post(this::syncSelectedRows);
    }

    public final void refreshSelectBox() {
        // Single mode uses "invisible" so the box keeps its width and the title cells stay
        // aligned; other mode strings keep its current visibility.
        if (selectable != null && selectable && selectMode != null) {
            if ("single".equals(selectMode)) {
                selectAllBox.setVisibility("invisible");
            } else if ("multiple".equals(selectMode)) {
                selectAllBox.setVisibility("visible");
            }
            // Returning here skips updateTableView and updateBorders; only the non-selectable path
            // below re-runs them.
            selectAllBox.clickHandler = this::onSelectAllClicked;
            return;
        }
        selectAllBox.setVisibility("gone");
        updateTableView();
        updateBorders();
    }

    private void onSelectAllClicked(MaxUIRadioButtonDsl component) {
        // State step: PART with every enabled row already selected clears to UNCHECKED, PART or
        // UNCHECKED otherwise selects every enabled row, and CHECKED clears to UNCHECKED.
        CheckBoxStatus newState = CheckBoxStatus.UNCHECKED;
        if (CheckBoxStatus.PART.equals(selectAllBox.getStatus()) || CheckBoxStatus.UNCHECKED.equals(selectAllBox.getStatus())) {
            if (CheckBoxStatus.PART.equals(selectAllBox.getStatus())) {
                int enabledCount = 0;
                for (Map item : rows) {
                    // A row counts as enabled when its flag is missing, not a Boolean, or false.
                    if (item != null && (!item.containsKey("0806-disable") || !(item.get("0806-disable") instanceof Boolean) || !(boolean) item.get("0806-disable"))) {
                        enabledCount++;
                    }
                }
                if (enabledCount == selectedRows.size()) {
                    selectedRows.clear();
                    // 不用选择所有
                } else {
                    selectedRows.clear();
                    for (Map row : rows) {
                        if (row.get("0806-disable") instanceof Boolean && (boolean) row.get("0806-disable")) {
                            continue;
                        }
                        selectedRows.add(row);
                    }
                    // Disabled rows keep the state at PART: with 4 rows and 1 disabled, 3 rows are
                    // selected and 3 differs from 4.
                    if (selectedRows.size() == rows.size()) {
                        newState = CheckBoxStatus.CHECKED;
                    } else {
                        newState = CheckBoxStatus.PART;
                    }
                }
            } else {
                selectedRows.clear();
                for (Map row : rows) {
                    if (row.get("0806-disable") instanceof Boolean && (boolean) row.get("0806-disable")) {
                        continue;
                    }
                    selectedRows.add(row);
                }
                if (selectedRows.size() == rows.size()) {
                    newState = CheckBoxStatus.CHECKED;
                } else {
                    newState = CheckBoxStatus.PART;
                }
            }

        }
        // Reads the status from before this click, since setStatus runs only below, so this branch
        // handles only a click on a fully checked box.
        if (CheckBoxStatus.CHECKED.equals(selectAllBox.getStatus())) {
            selectedRows.clear();
            newState = CheckBoxStatus.UNCHECKED;
        }

        selectAllBox.setStatus(newState, true);

        ((FlexboxLayout) getView()).post(this::syncSelectedRows);
        if (onSelectionChange != null) {
            // Only rows with a non-null "id" add to the ids list, so it can be shorter than
            // selectedRows.
            List ids = new ArrayList<>();
            for (Map selectedRow : selectedRows) {
                if (selectedRow != null && selectedRow.containsKey("id") && selectedRow.get("id") != null) {
                    ids.add(selectedRow.get("id"));
                }
            }
            onSelectionChange.call(null, selectedRows, ids, null, null);
        }
    }

    public final void syncSelectedRows() {
        // With no rows there is nothing to match, and the select-all state is left as it is.
        if (rows == null || rows.isEmpty()) {
            return;
        }
        // Without external ids the local selection is kept and the adapter is fully redrawn.
        if (selectedValues == null || selectedValues.size() <= 0) {
            adapter.checkedRows = selectedRows;
            adapter.notifyDataSetChanged();
        } else {
            selectedRows.clear();

            // Every id scans every row, so a duplicate id or several rows sharing one id add the
            // same or several rows to selectedRows.
            for (int i = 0; i < selectedValues.size(); i++) {
                Object value = selectedValues.get(i);

                for (int j = 0; j < rows.size(); j++) {
                    Map row = rows.get(j);
                    if (row != null && row.containsKey("id")) {
                        // Lets a whole Double row id match an Integer key: id 3.0 matches 3, while
                        // 3.5 never matches any Integer.
                        if (row.get("id") instanceof Double && value instanceof Integer) {
                            if (((Double) row.get("id")) % 1 == 0) {
                                if (((Double) row.get("id")).intValue() == (int) value) {
                                    selectedRows.add(row);
                                    adapter.notifyItemChanged(j);
                                }
                            }
                        } else if (Objects.equals(row.get("id"), value)) {
                            selectedRows.add(row);
                            adapter.notifyItemChanged(j);
                        }
                    }
                }
            }
        }
        // 确保全选按钮显示正确状态
        updateSelectAllState();
    }

    public void setLoading(Object loading) {
        // Anything other than Boolean true hides the overlay and discards the animator.
        if (loading instanceof Boolean && (boolean) loading) {
            // The empty overlay is hidden while loading; setLoading(false) does not bring it back,
            // only updateTableView sets it visible again.
            emptyArea.setVisibility("gone");
            loadingArea.setVisibility("visible");
            if (loadingAnimator == null) {
                // 初始化旋转动画
                loadingAnimator = ValueAnimator.ofFloat(0f, 360f);
                loadingAnimator.setDuration(1000);
                loadingAnimator.setInterpolator(new LinearInterpolator());
                loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
                loadingAnimator.addUpdateListener(animation -> {
                    if (animation.getAnimatedValue() instanceof Float) {
                        ((FlexboxLayout) loadingIcon.getView()).setRotation((Float) animation.getAnimatedValue());
                    }
                });
                loadingAnimator.start();
            } else {
                // Repeated true calls reuse the existing animator and restart it only if it has
                // stopped.
                if (!loadingAnimator.isRunning()) {
                    loadingAnimator.start();
                }
            }

        } else {
            loadingArea.setVisibility("gone");
            if (loadingAnimator != null) {
                loadingAnimator.removeAllListeners();
                loadingAnimator.removeAllUpdateListeners();
                loadingAnimator.cancel();
                loadingAnimator = null;
            }
        }
    }

    public void setRowClickHandler(MaxFunction handler) {
        // Needs the adapter from onCreateView; each call replaces the previous listener.
        adapter.operateListener = (key, detail) -> {
            // The handler runs on the engine handler, where the detail is parsed into a JS value
            // in the JS context.
            getEngineHandler().post(new Runnable() {
                @Override
                public void run() {

                    Object result = getJSContext().parse(detail);
                    handler.call(new MaxFunction.Result() {
                                     @Override
                                     public void onResult(Object o) {

                                         // A parsed JSObject is released once the handler reports
                                         // a result, so it is no longer usable after onResult.
                                         if (result instanceof JSObject) {
                                             ((JSObject) result).release();
                                         }
                                     }

                                     @Override
                                     public void onComplete() {

                                     }
                                 },
                            key, result);
                }
            });


        };
    }

    private void onRowSelectionChanged(boolean isChecked, int index, Object id) {
        // 处理选择逻辑
        if ("multiple".equals(selectMode)) {
            if (!isChecked) {
                for (int i = 0; i < selectedRows.size(); i++) {
                    if (id == null || selectedRows.get(i) == null || !selectedRows.get(i).containsKey("id")) {
                        continue;
                    }
                    if (id.equals(selectedRows.get(i).get("id"))) {
                        selectedRows.remove(i);
                        break;
                    }
                }
                updateSelectAllState();
            } else {
                selectedRows.add(rows.get(index));
                updateSelectAllState();
            }
        } else if ("single".equals(selectMode)) {
            selectedRows.clear();
            selectedRows.add(rows.get(index));
            adapter.notifyItemChanged(index);
        }
        if (!jsArraySource) {
            adapter.checkedRows = selectedRows;
            adapter.notifyDataSetChanged();
        }

        if (onSelectionChange != null && selectedRows != null) {
            List ids = new ArrayList<>();
            for (Map selectedRow : selectedRows) {
                if (selectedRow != null && selectedRow.containsKey("id") && selectedRow.get("id") != null) {
                    ids.add(selectedRow.get("id"));
                }
            }
            Map curRow = null;
            // 按id查找当前行
            for (Map row : rows) {
                if (row != null && row.containsKey("id") && row.get("id") != null && String.valueOf(id).equals(String.valueOf(row.get("id")))) {
                    curRow = row;
                }
            }
            onSelectionChange.call(null, selectedRows, ids, curRow, isChecked);
        }

        // The clicked row is redrawn again after the callback so it shows the final selection.
        if (adapter != null) adapter.notifyItemChanged(index);
    }

    public final void updateSelectAllState() {
        if (rows != null && rows.size() > 0) {
            // Only counts are compared: 5 rows with 2 selected give PART, 0 give UNCHECKED, 5 or
            // more give CHECKED; disabled rows still count in rows.size().
            if (rows.size() == selectedRows.size() || (rows.size() < selectedRows.size())) {
                selectAllBox.setStatus(CheckBoxStatus.CHECKED, true);
            } else {
                if (selectedRows.size() > 0) {
                    selectAllBox.setStatus(CheckBoxStatus.PART, true);
                } else {
                    selectAllBox.setStatus(CheckBoxStatus.UNCHECKED, true);
                }
            }

        } else {
            // No rows disable the box; this method never re-enables it when rows return, which is
            // left to updateTableView and the disable pass.
            selectAllBox.setDisable(true);
            selectAllBox.setStatus(CheckBoxStatus.UNCHECKED, true);
        }
    }
}
