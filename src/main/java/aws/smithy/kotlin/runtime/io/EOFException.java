package aws.smithy.kotlin.runtime.io;

/**
 * Signals that an end of file or end of stream has been reached unexpectedly during input.
 */
public class EOFException extends java.io.EOFException {
    public EOFException(String message, java.io.EOFException t) {
        super(message);

        // java.io.EOFException has no constructor taking a cause, so the cause is attached
        // afterwards.
        initCause(t);
    }
}
