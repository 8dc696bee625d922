/*
 * Vertical RecyclerView layout manager that reports auto-measurement as enabled, so a list with
 * wrap-content size is measured from its children; onMeasure only delegates to
 * LinearLayoutManager.
 */
package com.milelio.component.dsl.table;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class FullyLinearLayoutManager extends LinearLayoutManager {
    @Override
    public void onMeasure(@NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state, int widthSpec, int heightSpec) {
        // 重写onMeasure方法，调用父类方法进行测量
        super.onMeasure(recycler, state, widthSpec, heightSpec); }

    @Override
    public boolean isAutoMeasureEnabled() {
        // 启用自动测量
        return true;
    }

    protected FullyLinearLayoutManager() {
        super(null);
    }
}
