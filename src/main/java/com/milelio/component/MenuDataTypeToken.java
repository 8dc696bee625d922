/*
 * Gson type token that captures List<List<MenuData>>, so nested menu data can be parsed into typed
 * inner lists.
 */
package com.milelio.component;

import com.google.gson.reflect.TypeToken;
import com.milelio.component.menu.MaxUIMenu;
import com.milelio.component.menu.MenuData;

import java.util.List;

public class MenuDataTypeToken extends TypeToken<List<List<MenuData>>> {
    public MenuDataTypeToken(MaxUIMenu t) {
    }
}
