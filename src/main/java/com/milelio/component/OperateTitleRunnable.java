/*
 * Defers setting the table's operation-column title until the Runnable runs; the title object goes
 * to operateText.setValue unchanged, whatever its type.
 */
package com.milelio.component;

import com.milelio.component.dsl.table.Table;

/**
 * Shows a new title over the table's operation column.
 */
public class OperateTitleRunnable implements Runnable {
    public final Table table;
    public final Object title;

    public OperateTitleRunnable(Table table, Object title) {
        this.table = table;
        this.title = title;
    }

    @Override
    public void run() {
        table.operateText.setValue(title);
    }
}
