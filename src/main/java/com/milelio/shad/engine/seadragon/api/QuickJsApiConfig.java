/*
 * Loads a configuration as a pair of engine version and ordered string list.
 */
package com.milelio.shad.engine.seadragon.api;

import com.milelio.shad.engine.seadragon.enums.JsEngineVersionEnum;

import java.util.LinkedList;

import org.apache.commons.lang3.tuple.Pair;

public interface QuickJsApiConfig {

    Pair<JsEngineVersionEnum,LinkedList<String>> loadApiConfig();
}
