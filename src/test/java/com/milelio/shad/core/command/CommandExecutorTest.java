/*
 * Checks executeCommand's answers when nothing can run: null gives BLANK_COMMAND and an action it
 * does not know gives EXECUTE_FAILED. The plain Application in @Config stops Robolectric from
 * creating the app's own Application class.
 */
package com.milelio.shad.core.command;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.milelio.shad.model.ShadCommandDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The return codes of remote commands that cannot run (the app test covers the ones that do). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommandExecutorTest {

    @Test
    public void blankAndUnknownCommandsAnswerTheirCodes() {
        assertEquals(CommandExecutor.BLANK_COMMAND, CommandExecutor.executeCommand(null));
        ShadCommandDTO unknown = new ShadCommandDTO();
        unknown.setAction("SHAD_MIG_NONE");
        assertEquals(CommandExecutor.EXECUTE_FAILED, CommandExecutor.executeCommand(unknown));
    }
}
