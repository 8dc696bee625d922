/*
 * Builds one text map per instance: first the built-in column for the language, then string
 * overrides on top of it.
 */
package com.milelio.component;

import java.util.HashMap;
import java.util.Map;

/**
 * Texts of the pull-to-refresh header and footer for a language: the page's own texts win over
 * the built-in Chinese (zh*) or English (any other language) ones.
 */
public class I18nParams {

    private static final String[][] TEXTS = {
            // key, zh, en
            {"pulling", "下拉可以刷新", "Pull down to refresh"},
            {"refreshing", "正在刷新...", "Refreshing..."},
            {"loading", "正在加载...", "Loading..."},
            {"releasing", "释放立即刷新", "Release to refresh"},
            {"refreshFinished", "刷新完成", "Refresh finished"},
            {"loadFinished", "加载完成", "Load finished"},
            {"lastUpdated", "上次更新 M-d HH:mm", "'Last update' M-d HH:mm"},
    };

    private final Map<String, String> texts = new HashMap<>();

    public I18nParams(String language, Map overrides) {
        // The prefix check is case-sensitive: "zh-TW" picks Chinese, while "ZH" or null picks
        // English.
        int column = language != null && language.startsWith("zh") ? 1 : 2;
        for (String[] row : TEXTS) {
            texts.put(row[0], row[column]);
        }
        if (overrides != null) {
            // Only String values are taken; any other value is skipped. Keys go through
            // String.valueOf, so keys not found in TEXTS are added too.
            for (Object key : overrides.keySet()) {
                Object value = overrides.get(key);
                if (value instanceof String) {
                    texts.put(String.valueOf(key), (String) value);
                }
            }
        }
    }

    public String get(String key) {
        // Returns null for a key that is neither built in nor overridden.
        return texts.get(key);
    }
}
