/*
 * FileAppException subtype built from a message alone, with no cause.
 */
package com.velvonor.file.explorer.reconstruction;

public final class AccessDeniedException extends FileAppException {
    public AccessDeniedException(String message) {
        super(message);
    }
}
