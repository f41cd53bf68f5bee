/*
 * FileSystemException subtype that carries a caller-supplied message and nothing else.
 */
package com.velvonor.file.explorer.reconstruction;

public final class SandBoxNoPermissionException extends FileSystemException {
    public SandBoxNoPermissionException(String message) {
        super(message);
    }
}
