/*
 * Supplies the script sources for engine version V1: four classpath resources read as text and
 * returned together with JsEngineVersionEnum.V1. The list order follows the add calls: global.js,
 * commonApi.js, daoApi.js, then libApi.js. One shared instance is created lazily through
 * double-checked locking.
 */
package com.milelio.shad.engine.seadragon.api.config;

import com.milelio.shad.engine.seadragon.api.QuickJsApiConfig;
import com.milelio.shad.engine.seadragon.enums.JsEngineVersionEnum;
import com.milelio.shad.engine.seadragon.utils.ResourceUtil;

import java.nio.charset.Charset;
import java.util.LinkedList;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * default的api
 */
public class QuickJsApiConfigV1 implements QuickJsApiConfig {

    private static QuickJsApiConfigV1 instance;

    public static QuickJsApiConfigV1 getInstance() {
        if (instance == null) {
            synchronized (QuickJsApiConfigV1.class) {
                if (instance == null) {
                    instance = new QuickJsApiConfigV1();
                }
            }
        }
        return instance;
    }

    @Override
    public Pair<JsEngineVersionEnum, LinkedList<String>> loadApiConfig() {
        // LinkedList keeps insertion order, so reordering the add calls changes the order in which
        // callers receive the sources.
        LinkedList<String> ret = new LinkedList<>();

        // Every resource is decoded with the platform default charset.
        ret.add(ResourceUtil.readStr("api/v1/global.js", Charset.defaultCharset()));

        ret.add(ResourceUtil.readStr("api/v1/commonApi.js", Charset.defaultCharset()));

        ret.add(ResourceUtil.readStr("api/v1/daoApi.js", Charset.defaultCharset()));

        ret.add(ResourceUtil.readStr("api/v1/libApi.js", Charset.defaultCharset()));

        // A fresh list is built and all four resources are reread on every call; no result is
        // cached.
        return new ImmutablePair<>(JsEngineVersionEnum.V1, ret);
    }
}
