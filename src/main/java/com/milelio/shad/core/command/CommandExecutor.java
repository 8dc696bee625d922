/*
 * Runs one incoming command. The registry resolves the DTO's action string to a Command, and
 * preCheck gates it. execute receives the DTO's content map. On success the result code is written
 * back into that map and a completion line is logged. Every outcome is reported as one of the int
 * codes below, and no Exception escapes.
 */
package com.milelio.shad.core.command;

import com.milelio.common.log.MaxUILogger;
import com.milelio.core.apm.LogRecorder;
import com.milelio.shad.common.constant.ApmTagEnum;
import com.milelio.shad.common.exp.ShadErrorEnum;
import com.milelio.shad.core.engine.ShadContext;
import com.milelio.shad.model.ShadCommandDTO;

import java.util.HashMap;

import org.apache.commons.collections4.MapUtils;

public class CommandExecutor {
    /**
     * Failure codes are negative and distinct from SUCCESS, so callers can test the return value
     * for one specific outcome.
     */
    public static final int BLANK_COMMAND = -3;
    public static final int CHECK_FAILED = -1;
    public static final int EXECUTE_FAILED = -2;
    public static final int SUCCESS = 666;
    /**
     * Only SUCCESS is written under this key; the failure paths do not write it.
     */
    public static final String COMMAND_RET_CODE = "_COMMAND_RET_CODE_";

    public static int executeCommand(ShadCommandDTO command) {
        if (null == command) {
            MaxUILogger.e(CommandExecutor.class.getName(), ShadErrorEnum.EMPTY_COMMAND.getMsg());
            return BLANK_COMMAND;
        }
        try {
            CommandRegistry registry = CommandRegistry.getInstance();
            // An unknown action makes the registry throw ShadException, which the catch below
            // turns into EXECUTE_FAILED rather than CHECK_FAILED.
            Command commandRunner = registry.getCommand(command.getAction());
            if (commandRunner.preCheck()) {
                commandRunner.execute(command.getContent());
                // execute has already run with the original content, which may be null. A null or
                // empty map is replaced here so the put below has a writable map. For example, a
                // DTO sent with no content comes back holding only the return code.
                if (MapUtils.isEmpty(command.getContent())) {
                    command.setContent(new HashMap<>());
                }
                command.getContent().put(COMMAND_RET_CODE, SUCCESS);
                LogRecorder.realTimeLogWithInfo(ApmTagEnum.MAX_SHAD_INFO.getCode(),
                        String.format("%s;%s;", ShadContext.getShardingStore(), commandRunner.getCommandName() + " done."));
                return SUCCESS;
            } else {
                MaxUILogger.w(CommandExecutor.class.getName(), "Command pre-check failed:" + command.getAction());
                return CHECK_FAILED;
            }
        } catch (Exception e) {
            e.printStackTrace();
            MaxUILogger.e(CommandExecutor.class.getName(), ShadErrorEnum.COMMAND_EXECUTE_FAILED.getMsg() + command.getAction());
            return EXECUTE_FAILED;
        }
    }
}
