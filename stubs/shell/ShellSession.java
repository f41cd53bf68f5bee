// Stand-in for the root-shell library's (RootTools/RootShell, served only by JitPack) shell: a real
// shell process that runs the added commands in order, one at a time, on a thread of its own. The
// root shell is the device's `su`; where that program lives is the host's, so the system property
// "rootshell.su" may name another (a device has it on its PATH as "su"). A shell that cannot be
// started throws IOException.
package shell;

import exceptions.ShellException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class ShellSession {
    public static ShellSession defaultShell;

    public final String program;
    public final List<ShellCommand> commands = new ArrayList<>();
    public volatile int executePosition;
    public volatile boolean isExecuting;
    public volatile boolean isReading;

    public ShellSession(String program, int shellType, int context, int timeout)
            throws IOException, TimeoutException, ShellException {
        this.program = program;
        // Fails here, as the library does, when the program cannot be run at all.
        new ProcessBuilder(program, "-c", "exit 0").start();
    }

    /** A root shell: `su`, or the program the "rootshell.su" property names. */
    public static ShellSession startRootShell(int timeout, int context, int retries)
            throws IOException, TimeoutException, ShellException {
        return new ShellSession(System.getProperty("rootshell.su", "su"), 1, context, timeout);
    }

    /** Queues the command; it runs after those added before it. */
    public synchronized ShellCommand add(ShellCommand command) {
        commands.add(command);
        if (!isExecuting) {
            isExecuting = true;
            Thread runner = new Thread(this::runQueued, "shell");
            runner.setDaemon(true);
            runner.start();
        }
        return command;
    }

    private void runQueued() {
        while (true) {
            ShellCommand command;
            synchronized (this) {
                if (executePosition >= commands.size()) {
                    isExecuting = false;
                    return;
                }
                command = commands.get(executePosition);
            }
            command.executing = true;
            int exit = -1;
            try {
                Process process = new ProcessBuilder(program).redirectErrorStream(true).start();
                process.getOutputStream().write((command.getCommand() + "\nexit\n").getBytes(StandardCharsets.UTF_8));
                process.getOutputStream().close();
                isReading = true;
                try (BufferedReader out = new BufferedReader(
                        new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = out.readLine()) != null) {
                        command.output.append(line).append('\n');
                        command.processed++;
                    }
                }
                exit = process.waitFor();
            } catch (IOException | InterruptedException e) {
                command.output.append(e.getMessage());
            } finally {
                isReading = false;
            }
            command.finish(exit);
            synchronized (this) {
                executePosition++;
            }
        }
    }
}
