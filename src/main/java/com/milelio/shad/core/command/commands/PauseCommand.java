/*
 * Registered command that asks ShadService to pause, obtained as a lazily created singleton. Its
 * preCheck never blocks, so execute runs whenever the executor reaches it. The content map is
 * ignored.
 */
package com.milelio.shad.core.command.commands;

import com.milelio.shad.ShadService;
import com.milelio.shad.core.command.Command;

import java.util.Map;

public class PauseCommand implements Command {
    private static PauseCommand instance;

    public static PauseCommand getInstance() {
        if (instance == null) {
            synchronized (PauseCommand.class) {
                if (instance == null) {
                    instance = new PauseCommand();
                }
            }
        }
        return instance;
    }
    @Override
    public void execute(Map<String, Object> content) {
        ShadService.getInstance().pause();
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
    private final String COMMAND_NAME = "SHAD_MIG_PAUSE";
}
