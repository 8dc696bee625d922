/*
 * Maps command names to their singleton Command objects for CommandExecutor. The table is static
 * and filled once during class initialization. Each entry is keyed by the command's own
 * getCommandName, so an action string must equal that name exactly. The instance returned by
 * getInstance carries no state of its own, and lookups go straight to the static map.
 */
package com.milelio.shad.core.command;

import com.milelio.shad.common.exp.ShadErrorEnum;
import com.milelio.shad.common.exp.ShadException;
import com.milelio.shad.core.command.commands.ModelRedeployCommand;
import com.milelio.shad.core.command.commands.PauseCommand;
import com.milelio.shad.core.command.commands.RestartCommand;

import java.util.HashMap;
import java.util.Map;

public class CommandRegistry {
    private static CommandRegistry instance;
    private static Map<String, Command> commands = new HashMap<>();
    static {
        // If two commands reported the same name, the later put would replace the earlier one
        // without any error.
        commands.put(PauseCommand.getInstance().getCommandName(), PauseCommand.getInstance());
        commands.put(RestartCommand.getInstance().getCommandName(), RestartCommand.getInstance());
        commands.put(ModelRedeployCommand.getInstance().getCommandName(), ModelRedeployCommand.getInstance());
    }

    public static CommandRegistry getInstance() {
        if (instance == null) {
            synchronized (CommandRegistry.class) {
                if (instance == null) {
                    instance = new CommandRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * Lookup is exact and case-sensitive. An unregistered or null name finds no entry and raises
     * NO_SUCH_COMMAND with the name appended, so "SHAD_MIG_pause" fails.
     */
    public static Command getCommand(String commandName){
        Command command = commands.get(commandName);
        if(command == null){
            throw new ShadException(ShadErrorEnum.NO_SUCH_COMMAND, ShadErrorEnum.NO_SUCH_COMMAND.getMsg() + commandName);
        }
        return command;
    }
}
