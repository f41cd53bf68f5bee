// Stand-in for the root-shell library's (RootTools/RootShell, served only by JitPack) command: the
// lines a shell runs, with its progress. A shell notifies the command (its monitor) when it ends.
package shell;

public class ShellCommand {
    public final int id;
    public final boolean handlerEnabled;
    public final String[] commands;
    public volatile boolean executing;
    public volatile boolean finished;
    public volatile int processed;
    public volatile int total;
    public volatile int exitCode = -1;
    public final StringBuilder output = new StringBuilder();

    public ShellCommand(int id, boolean handlerEnabled, String[] commands) {
        this.id = id;
        this.handlerEnabled = handlerEnabled;
        this.commands = commands;
        this.total = commands.length;
    }

    public String getCommand() {
        return String.join("\n", commands);
    }

    synchronized void finish(int exitCode) {
        this.exitCode = exitCode;
        executing = false;
        finished = true;
        notifyAll();
    }
}
