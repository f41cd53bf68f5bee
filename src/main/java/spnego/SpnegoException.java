package spnego;

import java.io.IOException;

/**
 * Checked exception for SPNEGO processing errors.
 */
public class SpnegoException extends Exception {
    public SpnegoException(String msg) {
        super(msg);
    }

    /**
     * The only constructor taking a cause accepts just an IOException.
     */
    public SpnegoException(String msg, IOException cause) {
        super(msg, cause);
    }
}
