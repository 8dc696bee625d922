package com.milelio.component;

/**
 * What menu items report to: the menu (a MaxUIMenu) that holds them.
 */
public interface MenuCallback {
}
