/*
 * Lays out GridItems in rows described by rowCells, where each inner list is one row and only its
 * size is read. Once layoutSpec, rowGap and columnGap are all non-null, buildRows replaces any
 * earlier row flexboxes with one full-width row per rowCells entry, separated by rowGap. It then
 * recomputes the horizontal padding of existing grid items from columnGap. add places each
 * GridItem in the row whose running cell count first exceeds the given index; other components go
 * straight into the container view. rowCells must be non-null before add or buildRows handles a
 * GridItem or builds rows.
 */
package com.milelio.component.dsl.gridLayout;

import android.view.View;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaFlexDirection;
import com.milelio.common.log.MaxUILogger;
import com.milelio.component.GridLayoutPropsParser;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.FlexboxLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GridLayout extends ComponentLayout {

    public List<List<Integer>> rowCells;
    public List<MaxUIFlexbox> rows = new ArrayList<>();
    public int itemCount = 0;
    public Object columnGap = 0;
    /**
     * Half of columnGap in pixels, applied on the inner side of neighbouring items so that two
     * adjacent items together leave one full gap.
     */
    public int halfColumnGap = 0;
    public Object rowGap = 0;
    public Object layoutSpec;

    @Override
    public View onCreateView() {
        getNode().setWidthPercent(100);
        FlexboxLayout view = new FlexboxLayout(getAndroidContext(), getNode());
        return view;
    }

    @Override
    public void remove(int location) {
        super.remove(location);
    }

    @Override
    public void removeAll() {
        super.removeAll();
    }

    @Override
    public void remove(Component child) {
        super.remove(child);
    }

    @Override
    public void add(Component item, int index) {
        // Any exception is printed and swallowed, leaving the item out; an index beyond the total
        // cell count also adds nothing.
        try {
            // Non-GridItem components, including the row flexboxes that buildRows adds, skip row
            // placement and go straight into the container view without entering the children
            // list.
            if (item instanceof GridItem) {
                int cellCount = 0;
                for (int rowIndex = 0; rowIndex < rowCells.size(); rowIndex++) {
                    cellCount += rowCells.get(rowIndex).size();
                    // With row sizes [2,3] and index 3, the count reaches 2 after row 0 (not > 3)
                    // and 5 after row 1, so the item goes to row 1.
                    if (cellCount > index) {
                        super.add(item, index);
                        // Position in the row is the row's current child count, not index minus
                        // the earlier cells, so placement follows arrival order; the last position
                        // is the row size minus 1.
                        applyItemPadding((GridItem) item, rows.get(rowIndex).getChildren().size(), halfColumnGap, rowCells.get(rowIndex).size() - 1);
                        rows.get(rowIndex).add(item, rows.get(rowIndex).getChildren().size());
                        itemCount++;
                        break;
                    }
                }
            } else {
                ((FlexboxLayout) getView()).addViewNode(item.getViewNode());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //通过 columnGap 更新 itemPadding
    public final void applyItemPadding(GridItem item, int index, int padding, int max) {
        // A single-cell row gets no side padding; the first item gets right padding only, the last
        // left only, and middle items both. With columnGap 20, half is 10, and a 3-cell row pads
        // (0,10), (10,10), (10,0), giving 20 between neighbours.
        if (index == 0 && index == max) {
            item.setPaddingLeft(0);
            item.setPaddingRight(0);
        } else if (index == 0) {
            item.setPaddingLeft(0);
            item.setPaddingRight(padding);
        } else if (index == max) {
            item.setPaddingLeft(padding);
            item.setPaddingRight(0);
        } else {
            item.setPaddingLeft(padding);
            item.setPaddingRight(padding);
        }
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return GridLayoutPropsParser.class;
    }

    public void buildRows() {
        // Waits until all three props are set, since each one triggers a rebuild.
        if (layoutSpec == null || rowGap == null || columnGap == null) {
            return;
        }

        MaxUILogger.d("[");
        // each prop rebuilds the rows: the previous ones go
        for (MaxUIFlexbox row : rows) {
            ((FlexboxLayout) getView()).removeView(row.getView());
        }
        rows.clear();
        for (int rowIndex = 0; rowIndex < rowCells.size(); rowIndex++) {
            MaxUILogger.d("  " + Arrays.toString(rowCells.get(rowIndex).toArray()));
            MaxUIFlexbox view = new MaxUIFlexbox(getMaxUIContext());
            view.getNode().setFlexDirection(YogaFlexDirection.ROW);
            view.setWidthPercent(100);
            view.getNode().setAlignItems(YogaAlign.FLEX_START);
            // Every row except the last gets a bottom margin of rowGap when rowGap is a string,
            // otherwise 0; the parsed pixel value must be integer text.
            if (rowIndex != rowCells.size() - 1) {
                if (rowGap instanceof String) {
                    view.setMarginBottom(Math.round(Integer.parseInt(parseValueWithPixel((String) rowGap))));
                } else {
                    view.setMarginBottom(0);
                }
            }
            // Goes through add, which sends non-grid components directly into the container view.
            add((Component) view);
            rows.add(view);
        }

        MaxUILogger.d("]");
        if (columnGap instanceof String) {
            // Integer division, so an odd gap loses a pixel: 15 gives 7 on each side.
            halfColumnGap = Integer.parseInt(parseValueWithPixel((String) columnGap)) / 2;
            int itemIndex = 0;
            // Children are walked in order; non-grid children are skipped without advancing
            // itemIndex.
            for (int index = 0; index < getChildren().size(); index++) {
                Component<? extends View> child = getChildByIndex(index);
                if (child instanceof GridItem) {
                    // Grid items are counted on their own and mapped to a row through rowCells,
                    // giving the position in the row and the row size.
                    int cellCount = 0;
                    for (int rowIndex = 0; rowIndex < rowCells.size(); rowIndex++) {
                        int rowSize = rowCells.get(rowIndex).size();
                        // With row sizes [2,3] and itemIndex 3, row 0 fails (0+2 is not > 3) and
                        // cellCount becomes 2; row 1 matches (2+3 > 3), giving position 1 of max
                        // 2, so it is a middle item.
                        if (cellCount + rowSize > itemIndex) {
                            applyItemPadding((GridItem) child, itemIndex - cellCount, halfColumnGap, rowSize - 1);
                            break;
                        }
                        cellCount += rowSize;
                    }
                    itemIndex++;
                }
            }
        }
    }

}
