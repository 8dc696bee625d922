/*
 * Mutable bundle of a background and foreground drawable, an item list and two flags; drawables
 * start null and both flags start false.
 */
package com.milelio.component;

import android.graphics.drawable.Drawable;

import java.util.LinkedList;

public class DrawableHolder {
    public Drawable background = null;
    public Drawable foreground = null;

    public final LinkedList<Item> items = new LinkedList<>();
    public boolean checked = false;
    public boolean visible = false;
    public static class Item {
    }
}
