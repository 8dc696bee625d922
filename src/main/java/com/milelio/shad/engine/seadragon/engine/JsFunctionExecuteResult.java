/*
 * Lombok bean filled once per function run; an exception stored here throws nothing by itself, and
 * debugInfo keeps insertion order because it is a LinkedHashMap.
 */
package com.milelio.shad.engine.seadragon.engine;

import com.milelio.shad.engine.seadragon.model.LogContent;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * What a function run gives back: its result or exception, the response headers it set, and in
 * debug mode the step info.
 */
@Data
public class JsFunctionExecuteResult {
    private Object result;
    private List<LogContent> msgList;
    private Exception exception;
    private Map<String, String> responseHeaders;
    private LinkedHashMap<String, Object> debugInfo;
}
