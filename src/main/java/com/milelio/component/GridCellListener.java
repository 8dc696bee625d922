/*
 * Callback told the new row and column of a grid cell.
 */
package com.milelio.component;

public interface GridCellListener {

    void onCellChanged(GridCell cell, int newRow, int newColumn);
}
