/*
 * FileSystemException subtype built from a message alone, with no cause attached.
 */
package com.velvonor.file.explorer.reconstruction;

public final class OperateFailedException extends FileSystemException {
    public OperateFailedException(String message) {
        super(message);
    }
}
