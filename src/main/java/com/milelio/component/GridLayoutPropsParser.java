/*
 * Applies grid layout props after the base parser. A dash-separated span string becomes rows of
 * column spans, and the two gutter values are stored. Each of these keys rebuilds the rows.
 */
package com.milelio.component;

import android.text.TextUtils;

import com.milelio.common.utils.PatternUtils;
import com.milelio.component.dsl.gridLayout.GridLayout;
import com.milelio.core.Component;
import com.milelio.core.ui.MaxBasePropsParser;

import java.util.ArrayList;

public class GridLayoutPropsParser extends MaxBasePropsParser {

  @Override
  public void handlerProp(Component component, String key, Object value) {
    super.handlerProp(component, key, value);

    GridLayout gridLayout = (GridLayout) component;
    if ("type".equals(key)) {
      gridLayout.layoutSpec = value;
      if (value != null) {
        String expression = PatternUtils.parseString(value);
        // For example, "6-6-4-8" gives rows [6, 6] and [4, 8]: the running total hits 16 at the 4,
        // so [6, 6] closes and the count restarts at 4. Empty or non-digit cells are skipped.
        String[] cells = expression.split("-");

        int itemSize = cells.length;

        gridLayout.rowCells = new ArrayList<>();

        int x = 0;
        ArrayList<Integer> row = new ArrayList<>();
        for (int i = 0; i < itemSize; i++) {
          String cell = cells[i];
          if (!TextUtils.isEmpty(cell) && TextUtils.isDigitsOnly(cell)) {
            int span = Integer.parseInt(cell);
            x += span;
            // a row holds at most 12 columns; overflow starts a new row
            if (x > 12) {
              // If the first span is above 12, as in "13", the still-empty row is closed, so an
              // empty row comes before [13].
              gridLayout.rowCells.add(row);
              row = new ArrayList<>();
              row.add(span);
              x = span;
            } else {
              row.add(span);
            }
          }
        }
        // The last row is added even if empty, so an empty or all-invalid string yields one empty
        // row.
        gridLayout.rowCells.add(row);
      }

      gridLayout.buildRows();
    } else if ("verticalGutter".equals(key)) {
      gridLayout.rowGap = value;
      gridLayout.buildRows();
    } else if ("horizontalGutter".equals(key)) {
      gridLayout.columnGap = value;
      gridLayout.buildRows();
    }
  }

  @Override
  public void handlerStyle(Component component, String key, Object value) {
    super.handlerStyle(component, key, value);
  }
}
