/*
 * Lombok bean; args is kept as the given map, and both fields start null.
 */
package com.milelio.shad.engine.mdrs.core.request;

import java.util.Map;

import lombok.Data;

/**
 * One action of a transactional batch: the write function's name and its arguments.
 */
@Data
public class ActionReq {
    private String function;
    private Map<String, Object> args;
}
