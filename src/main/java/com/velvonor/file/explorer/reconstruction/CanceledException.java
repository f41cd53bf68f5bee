/*
 * FileAppException subtype, not a FileSystemException, built from a message alone.
 */
package com.velvonor.file.explorer.reconstruction;

public final class CanceledException extends FileAppException {
    public CanceledException(String message) {
        super(message);
    }
}
