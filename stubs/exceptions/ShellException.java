// Stand-in for the root-shell library's (RootTools/RootShell, served only by JitPack) shell failure.
package exceptions;

public class ShellException extends Exception {
    public ShellException(String message) {
        super(message);
    }
}
