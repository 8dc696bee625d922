/*
 * Registered command that asks ShadService to restart, obtained as a lazily created singleton. Its
 * preCheck never blocks, so execute runs whenever the executor reaches it. The content map is
 * ignored.
 */
package com.milelio.shad.core.command.commands;

import com.milelio.shad.ShadService;
import com.milelio.shad.core.command.Command;

import java.util.Map;

public class RestartCommand implements Command {

    private static RestartCommand instance;

    public static RestartCommand getInstance() {
        if (instance == null) {
            synchronized (RestartCommand.class) {
                if (instance == null) {
                    instance = new RestartCommand();
                }
            }
        }
        return instance;
    }

    @Override
    public void execute(Map<String, Object> content) {
        ShadService.getInstance().restart();
    }

    @Override
    public String getCommandName() {
        return COMMAND_NAME;
    }

    @Override
    public boolean preCheck() {
        return true;
    }

    /**
     * This value is the registry key, so a DTO's action must match it exactly. It is set when the
     * singleton is constructed.
     */
    private final String COMMAND_NAME = "SHAD_MIG_RESTART";
}
