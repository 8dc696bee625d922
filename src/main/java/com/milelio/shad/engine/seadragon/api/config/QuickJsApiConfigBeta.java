/*
 * Supplies the script source for the BEAT engine version: the single classpath resource
 * api/beta/api.js, paired with the version constant so the caller knows which engine the sources
 * belong to. One shared instance is created lazily through double-checked locking.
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
 * 测试的api
 */
public class QuickJsApiConfigBeta implements QuickJsApiConfig {

    private static QuickJsApiConfigBeta instance;

    public static QuickJsApiConfigBeta getInstance() {
        if (instance == null) {
            synchronized (QuickJsApiConfigBeta.class) {
                if (instance == null) {
                    instance = new QuickJsApiConfigBeta();
                }
            }
        }
        return instance;
    }

    @Override
    public Pair<JsEngineVersionEnum, LinkedList<String>> loadApiConfig() {
        LinkedList<String> ret = new LinkedList<>();

        // The resource is decoded with the platform default charset, so any non-ASCII text depends
        // on the JVM's encoding setting.
        ret.add(ResourceUtil.readStr("api/beta/api.js", Charset.defaultCharset()));

        // Each call builds a new list and rereads the resource; nothing is cached between calls.
        return new ImmutablePair<>(JsEngineVersionEnum.BEAT, ret);
    }
}
