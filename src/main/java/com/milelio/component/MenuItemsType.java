/*
 * Gson type token that captures List<String>, so Gson can build a typed list of strings.
 */
package com.milelio.component;

import com.google.gson.reflect.TypeToken;
import com.milelio.component.menu.MaxUIMenu;

import java.util.List;

public class MenuItemsType extends TypeToken<List<String>> {
    public MenuItemsType(MaxUIMenu component){
        super();
    }
}
