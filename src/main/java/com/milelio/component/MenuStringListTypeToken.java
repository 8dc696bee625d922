/*
 * Gson type token that captures List<String>, so JSON can be read as a list of menu strings.
 */
package com.milelio.component;

import com.google.gson.reflect.TypeToken;
import com.milelio.component.menu.MaxUIMenu;

import java.util.List;

public class MenuStringListTypeToken extends TypeToken<List<String>> {
    public MenuStringListTypeToken(MaxUIMenu t) {
    }
}
