/*
 * Read-only view of a list by index; count, lookup and search go straight to the list passed in,
 * since the constructor stores that reference.
 */
package com.sunmi.android.elephant.picker.adapter;

import java.util.List;

/**
 * Items of one wheel, taken from a list; the wheel shows each item's text.
 */
public class ArrayWheelAdapter<T> {

    private final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.size();
    }

    public T getItem(int index) {
        // An index of -1 or of size returns null instead of throwing.
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public int indexOf(T item) {
        return items.indexOf(item);
    }
}
