/*
 * FileSystemException subtype that carries only a message and adds no fields or formatting.
 */
package com.velvonor.file.explorer.reconstruction;

public final class OperateCrossFileSystemOrUserException extends FileSystemException {
    public OperateCrossFileSystemOrUserException(String message) {
        super(message);
    }
}
