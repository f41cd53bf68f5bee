/*
 * Checked base exception for the application's errors. It offers constructors for a message, a
 * message with a cause, or a cause alone.
 */
package com.velvonor.file.explorer.reconstruction;

public class FileAppException extends Exception {
    public FileAppException(String message) {
        super(message);
    }

    public FileAppException(String message, Throwable cause) {
        super(message, cause);
    }

    public FileAppException(Throwable cause) {
        super(cause);
    }
}
