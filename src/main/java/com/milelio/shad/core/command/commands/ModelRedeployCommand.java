/*
 * Registered command that asks ShadService to redeploy, obtained as a lazily created singleton.
 * Its preCheck never blocks, so execute runs whenever the executor reaches it. The content map is
 * ignored.
 */
package com.milelio.shad.core.command.commands;

import com.milelio.shad.ShadService;
import com.milelio.shad.core.command.Command;

import java.util.Map;

public class ModelRedeployCommand implements Command {

    private static ModelRedeployCommand instance;

    public static ModelRedeployCommand getInstance() {
        if (instance == null) {
            synchronized (ModelRedeployCommand.class) {
                if (instance == null) {
                    instance = new ModelRedeployCommand();
                }
            }
        }
        return instance;
    }
    @Override
    public void execute(Map<String, Object> content) {
        ShadService.getInstance().redeploy();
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
     * singleton is constructed, before any getCommandName call.
     */
    private final String COMMAND_NAME = "SHAD_MIG_MODEL_REDEPLOY";
}
