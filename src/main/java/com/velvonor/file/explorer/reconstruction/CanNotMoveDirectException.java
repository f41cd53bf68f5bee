/*
 * FileSystemException subtype that forwards a message and its cause unchanged to the parent.
 */
package com.velvonor.file.explorer.reconstruction;

public final class CanNotMoveDirectException extends FileSystemException {
    public CanNotMoveDirectException(String message, Throwable cause) {
        super(message, cause);
    }
}
