/*
 * Gson type token capturing HashMap<String, String> for header maps; the constructor argument is
 * ignored.
 */
package com.milelio.module;

import com.google.gson.reflect.TypeToken;
import com.milelio.module.request.RequestModule;

import java.util.HashMap;

public class HeaderMapTypeToken extends TypeToken<HashMap<String, String>> {
    public HeaderMapTypeToken(RequestModule module) {}
}
