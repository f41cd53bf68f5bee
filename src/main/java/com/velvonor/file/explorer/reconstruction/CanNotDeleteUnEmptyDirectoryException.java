/*
 * FileSystemException subtype that wraps a message and a cause and adds no fields or formatting of
 * its own.
 */
package com.velvonor.file.explorer.reconstruction;

public final class CanNotDeleteUnEmptyDirectoryException extends FileSystemException {
    public CanNotDeleteUnEmptyDirectoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
