/*
 * Runs a batch of shell commands in one shell process, started either locally with Runtime.exec or
 * through Shizuku, and packs the exit code and standard output into a CommandResult. Both methods
 * write each command followed by a newline, then send exit, wait for the process to end, and only
 * after that read its output streams. All failures are caught and printed, so callers always get a
 * result, with exit code -1 when the process never completed.
 */
package app.portal;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import shizuku.Shizuku;
import shizuku.ShizukuRemoteProcess;

public final class ShellRunner {

    // Runs the commands in a local su or sh process; output is collected only when readOutput is set.
    public static CommandResult execCommands(String[] commands, boolean asRoot, boolean readOutput) {
        int exitCode = -1;
        // An empty array returns -1 with no output and starts no process.
        if (commands.length == 0) {
            return new CommandResult(-1, null, null);
        }
        Process process = null;
        DataOutputStream outputStream = null;
        BufferedReader stdoutReader = null;
        BufferedReader stderrReader = null;
        StringBuilder stdout = null;
        StringBuilder stderr = null;
        try {
            process = Runtime.getRuntime().exec(asRoot ? "su" : "sh");
            outputStream = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                // Null entries are skipped. Every other command is flushed as its own line, so the
                // commands run in array order within the same shell and share its state.
                if (command != null) {
                    outputStream.write(command.getBytes());
                    outputStream.writeBytes("\n");
                    outputStream.flush();
                }
            }
            // Sending exit ends the shell after the last command, which is what lets waitFor
            // return.
            outputStream.writeBytes("exit\n");
            outputStream.flush();
            // If exec or a write throws before this line, exitCode stays -1.
            exitCode = process.waitFor();
            if (readOutput) {
                stdout = new StringBuilder();
                stderr = new StringBuilder();
                stdoutReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                stderrReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                String line;
                // Lines are appended without separators, so output a and b on two lines becomes
                // ab. Standard output is read completely before standard error.
                while ((line = stdoutReader.readLine()) != null) {
                    stdout.append(line);
                }
                while ((line = stderrReader.readLine()) != null) {
                    stderr.append(line);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (stdoutReader != null) {
                    stdoutReader.close();
                }
                if (stderrReader != null) {
                    stderrReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The process is destroyed in the finally block even after a normal exit, so none is
            // left running when waiting or reading failed.
            if (process != null) {
                process.destroy();
            }
        }
        return new CommandResult(exitCode, stdout == null ? null : stdout.toString(), stderr == null ? null : stderr.toString());
    }

    // Same as execCommands, but the shell is started through Shizuku.
    public static CommandResult execShizuku(String[] commands, boolean asRoot, boolean readOutput) {
        int exitCode = -1;
        if (commands.length == 0) {
            return new CommandResult(-1, null, null);
        }
        ShizukuRemoteProcess process = null;
        DataOutputStream outputStream = null;
        BufferedReader stdoutReader = null;
        BufferedReader stderrReader = null;
        StringBuilder stdout = null;
        StringBuilder stderr = null;
        try {
            // Shizuku starts the shell with no environment or working directory given. The callers
            // in this code pass asRoot false, so sh is run.
            process = Shizuku.newProcess(new String[]{asRoot ? "su" : "sh"}, null, null);
            outputStream = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                if (command != null) {
                    // getBytes encodes the command text in the platform default charset.
                    outputStream.write(command.getBytes());
                    outputStream.writeBytes("\n");
                    outputStream.flush();
                }
            }
            outputStream.writeBytes("exit\n");
            outputStream.flush();
            exitCode = process.waitFor();
            if (readOutput) {
                stdout = new StringBuilder();
                stderr = new StringBuilder();
                stdoutReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                stderrReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                String line;
                while ((line = stdoutReader.readLine()) != null) {
                    stdout.append(line);
                }
                while ((line = stderrReader.readLine()) != null) {
                    stderr.append(line);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (stdoutReader != null) {
                    stdoutReader.close();
                }
                if (stderrReader != null) {
                    stderrReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }
        return new CommandResult(exitCode, stdout == null ? null : stdout.toString(), stderr == null ? null : stderr.toString());
    }

    /**
     * exitCode is -1 when the command array was empty or the process did not finish. successMsg is
     * the joined standard output, or null when output was not requested or an error came before
     * reading.
     */
    public static class CommandResult {
        public int exitCode;
        public String successMsg;

        // The error output is accepted but not stored.
        public CommandResult(int exitCode, String stdout, String stderr) {
            this.exitCode = exitCode;
            this.successMsg = stdout;
        }
    }
}
