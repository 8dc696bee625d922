/*
 * Runs shell commands, optionally through su, and reports the exit code with the captured stdout
 * and stderr in a CommandResult. Every execCmd overload funnels into the four-argument array form.
 * That form either hands off to an installed ShellExec, or starts a shell, writes the commands and
 * an exit line to its stdin, drains both pipes on background threads and waits up to the timeout.
 * Devices below API 26 use the polling waitFor in place of Process.waitFor with a timeout. isRoot
 * is built on execCmd and caches a positive answer in a shared volatile field.
 */
package com.milelio.common.utils;

import android.os.Build;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

public final class ShellUtils {

    /**
     * Appended after every command and after the final exit line, so the shell reads each as its
     * own input line.
     */
    public static final String LINE_SEP = System.getProperty("line.separator");
    /**
     * Cached root answer: it starts at -1000 and is only ever set to 0, so only a positive check
     * is remembered; volatile lets other threads see the cached 0.
     */
    private static volatile int result = -1000;
    /**
     * When non-null, execCmd hands every non-empty command array to this delegate and skips the
     * built-in shell entirely.
     */
    public static ShellExec shellExec = null;
    /**
     * Throwing here also blocks instantiation through reflection, not just through ordinary calls.
     */
    private ShellUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 返回是否是root权限
     *
     * @return {@code true}: 是<br>{@code false}: 否
     */
    public static boolean isRoot() {
        // A negative answer is not cached, so each false result runs the check again. Two threads
        // arriving before the cache is set may both run it.
        if (result == 0) {
            return true;
        }
        // Runs "id" through su with a 2 * 1000 = 2000 ms timeout; a missing or refused su leaves
        // the exit code non-zero.
        CommandResult commandResult = execCmd("id", true, true,2 * 1000);
        if (commandResult.result == 0) {
            result = 0;
            return true;
        }
        // Fallback for a non-zero exit: output such as "uid=0(root) ..." still counts as root.
        if (!TextUtils.isEmpty(commandResult.successMsg) && commandResult.successMsg.contains("uid=0")) {
            result = 0;
            return true;
        }
        // False at this point unless another thread cached 0 in the meantime.
        return result == 0;
    }

    /**
     * 执行命令
     *
     * @param command    命令
     * @param isRooted   是否需要root权限执行
     * @return CommandResult，当result等于-1时表示操作发生了异常或超时
     */
    public static CommandResult execCmd(final String command, final boolean isRooted) {
        return execCmd(new String[]{command}, isRooted, true);
    }

    /**
     * 执行命令
     *
     * @param commands    命令数组
     * @param isRooted    是否需要root权限执行
     * @return CommandResult，当result等于-1时表示操作发生了异常或超时
     */
    public static CommandResult execCmd(final List<String> commands, final boolean isRooted) {
        // A null list becomes a null array, which the final overload answers with result -1 and
        // empty messages.
        return execCmd(commands == null ? null : commands.toArray(new String[]{}), isRooted, true);
    }

    /**
     * 执行命令
     *
     * @param commands    命令数组
     * @param isRooted    是否需要root权限执行
     * @return CommandResult，当result等于-1时表示操作发生了异常或超时
     */
    public static CommandResult execCmd(final String[] commands, final boolean isRooted) {
        return execCmd(commands, isRooted, true);
    }

    /**
     * 执行命令
     *
     * @param command         命令
     * @param isRooted        是否需要root权限执行
     * @param isNeedResultMsg 是否需要结果消息
     * @return CommandResult，当result等于-1时表示操作发生了异常或超时
     */
    public static CommandResult execCmd(final String command, final boolean isRooted, final boolean isNeedResultMsg) {
        return execCmd(new String[]{command}, isRooted, isNeedResultMsg);
    }

    /**
     * Passes the caller's timeout straight through in milliseconds; isRoot uses this overload.
     */
    public static CommandResult execCmd(final String command, final boolean isRooted, final boolean isNeedResultMsg, final int timeout) {
        return execCmd(new String[]{command}, isRooted, isNeedResultMsg,timeout);
    }

    /**
     * 执行命令
     *
     * @param commands        命令数组
     * @param isRooted        是否需要root权限执行
     * @param isNeedResultMsg 是否需要结果消息
     * @return CommandResult，当result等于-1时表示操作发生了异常或超时
     */
    public static CommandResult execCmd(final List<String> commands, final boolean isRooted, final boolean isNeedResultMsg) {
        return execCmd(commands == null ? null : commands.toArray(new String[]{}), isRooted, isNeedResultMsg);
    }

    /**
     * 执行命令
     *
     * @param commands        命令数组
     * @param isRooted        是否需要root权限执行
     * @param isNeedResultMsg 是否需要结果消息
     * @return CommandResult，当result等于-1时表示操作发生了异常或超时
     */
    public static CommandResult execCmd(final String[] commands, final boolean isRooted, final boolean isNeedResultMsg) {
        // The default timeout is 120 * 1000 = 120000 ms, i.e. two minutes.
        return execCmd(commands, isRooted, isNeedResultMsg, 120 * 1000);
    }


    /**
     * 执行命令
     *
     * @param commands        命令数组
     * @param isRooted        是否需要root权限执行
     * @param isNeedResultMsg 是否需要结果消息
     * @param timeout         超时，单位毫秒
     * @return CommandResult，当result等于-1时表示操作发生了异常或超时
     */
    public static CommandResult execCmd(final String[] commands, final boolean isRooted, final boolean isNeedResultMsg, int timeout) {
        // Stays -1 when the input is empty, the wait times out or an exception fires before the
        // exit code is read.
        int result = -1;
        // This check runs before delegation, so a ShellExec never receives a null or empty array.
        // This path returns "" messages, while the shell path returns null for an empty stream.
        if (commands == null || commands.length == 0) {
            return new CommandResult(result, "", "");
        }
        if (shellExec != null) {
            return shellExec.execCmd(commands, isRooted, isNeedResultMsg, timeout);
        }
        Process process = null;
        DataOutputStream os = null;
        InputStream inputStream = null;
        InputStream errorStream = null;
        String successMsg = null;
        String errorMsg = null;
        try {
            // Commands are not arguments here: they are written to the shell's stdin below.
            process = Runtime.getRuntime().exec(isRooted ? "su" : "sh");
            os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                // Null entries are skipped, so an array of only nulls still runs a shell that just
                // exits.
                if (command == null) continue;
                // getBytes uses the platform default charset.
                os.write(command.getBytes());
                os.writeBytes(LINE_SEP);
                os.flush();
            }
            // Without the exit line the shell would keep waiting for input, and the wait could
            // only end by timeout.
            os.writeBytes("exit" + LINE_SEP);
            os.flush();
            // Both pipes are read while the shell runs, so a full pipe never stops it.
            inputStream = process.getInputStream();
            errorStream = process.getErrorStream();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            ByteArrayOutputStream error = new ByteArrayOutputStream();
            Thread outputReader = drain(inputStream, output);
            Thread errorReader = drain(errorStream, error);
            // The timed Process.waitFor is only available from API 26, so older devices use the
            // polling helper below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (process.waitFor(timeout, TimeUnit.MILLISECONDS)) {
                    result = process.exitValue();
                }
            } else {
                if (waitFor(process, timeout, TimeUnit.MILLISECONDS)) {
                    result = process.exitValue();
                }
            }

            // Once the shell has exited, its pipes end and the readers finish; after a timeout,
            // what they have read so far is taken. A field stays null when its stream gave nothing.
            if (isNeedResultMsg) {
                // Readers are joined only after an exit. Each join waits at most timeout ms, which
                // can add up to twice the timeout to the call.
                if (result != -1) {
                    outputReader.join(timeout);
                    errorReader.join(timeout);
                }
                if (output.size() > 0) {
                    successMsg = output.toString().trim();
                }
                if (error.size() > 0) {
                    errorMsg = error.toString().trim();
                }
            }
        } catch (Exception e) {
            // The exception is printed rather than thrown. An InterruptedException from a join
            // keeps the exit code already read.
            e.printStackTrace();
        } finally {
            // The finally block closes stdin and both pipes and then destroys the process, whether
            // it exited, timed out or threw.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (errorStream != null) {
                try {
                    errorStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // destroyForcibly is used only where the API level provides it; older devices fall
            // back to destroy.
            if (process != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    process.destroyForcibly();
                } else {
                    process.destroy();
                }
            }
        }
        return new CommandResult(result, successMsg, errorMsg);
    }



    /**
     * Pass null to return to the built-in shell path.
     */
    public static void setDeferShell(ShellExec exec) {
        shellExec = exec;
    }

    /**
     * Process的补充等待函数，用于低版本。
     * 在API level 26中提供了等待Process退出的函数 {@link java.lang.Process#waitFor(long, TimeUnit)}
     * @return 超时false (timeout)，正常退出 true(exited)
     * */
    @SneakyThrows
    public static boolean waitFor(Process p, long timeout, TimeUnit unit){
        // Polls rather than blocks. For timeout 2000 ms it checks about every 100 ms, roughly 20
        // times. A timeout of 0 gives one check with no sleep.
        final long startTime = System.nanoTime();
        long rem = unit.toNanos(timeout);

        do {
            try {
                // exitValue throws IllegalThreadStateException while the process still runs, which
                // is what signals "keep waiting".
                p.exitValue();
                return true;
            } catch(IllegalThreadStateException ex) {
                if (rem > 0)
                {
                    // Sleeps the remaining time plus 1 ms, capped at 100 ms. With 30 ms left it
                    // sleeps 31 ms. InterruptedException propagates undeclared through
                    // @SneakyThrows.
                    Thread.sleep(Math.min(TimeUnit.NANOSECONDS.toMillis(rem) + 1, 100));
                }
            }
            // The remaining time is recomputed from the start time, so sleep overshoot doesn't
            // stretch the total wait.
            rem = unit.toNanos(timeout) - (System.nanoTime() - startTime);
        } while (rem > 0);
        return false;
    }

    /**
     * Copies a stream into the given buffer on a thread of its own until the stream ends.
     */
    private static Thread drain(InputStream in, ByteArrayOutputStream to) {
        // Reads 8 KB at a time until end of stream; an IOException ends the thread silently,
        // keeping what was already copied.
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[8 * 1024];
            int read;
            try {
                while ((read = in.read(buffer)) != -1) {
                    to.write(buffer, 0, read);
                }
            } catch (IOException ignored) {
            }
        });
        reader.start();
        return reader;
    }

    /**
     * Same contract as the built-in path: timeout in milliseconds, and -1 for failure or timeout
     * is what callers like isRoot expect.
     */
    public interface ShellExec{
        ShellUtils.CommandResult execCmd(final String[] commands, final boolean isRooted, final boolean isNeedResultMsg, int timeout);

    }

    /**
     * 命令的结果
     */
    public static class CommandResult {
        /**
         * 结果码
         **/
        public int result;
        /**
         * 成功信息
         **/
        public String successMsg;
        /**
         * 错误信息
         **/
        public String errorMsg;

        /**
         * successMsg and errorMsg may be null (stream gave nothing or isNeedResultMsg was false)
         * or "" (empty input).
         */
        public CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }

        @Override
        public String toString() {
            // Null messages print as the word "null".
            return "result: " + result + "\nsuccessMsg: " + successMsg + "\nerrorMsg: " + errorMsg;
        }
    }
}
