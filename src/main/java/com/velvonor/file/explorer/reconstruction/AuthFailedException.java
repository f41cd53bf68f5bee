/*
 * FileSystemException subtype that passes both a message and its cause up to the parent.
 */
package com.velvonor.file.explorer.reconstruction;

public final class AuthFailedException extends FileSystemException {
    public AuthFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
