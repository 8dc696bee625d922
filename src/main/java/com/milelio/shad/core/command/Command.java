/*
 * Contract for registry commands: a lookup name, a gate, an action.
 */
package com.milelio.shad.core.command;

import java.util.Map;

/**
 * 特殊命令，主要用于异常流程和部分特殊流程的处理
 */
public interface Command {
    void execute(Map<String, Object> content);

    String getCommandName();

    boolean preCheck();
}
