/*
 * FileSystemException subtype built from a caller-supplied message, with no cause.
 */
package com.velvonor.file.explorer.reconstruction;

public final class FileSystemUnSupportException extends FileSystemException {
    public FileSystemUnSupportException(String message) {
        super(message);
    }
}
