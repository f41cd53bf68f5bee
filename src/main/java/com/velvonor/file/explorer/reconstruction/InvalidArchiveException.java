/*
 * FileSystemException whose message puts "Invalid Archive " before the non-null path and keeps the
 * cause.
 */
package com.velvonor.file.explorer.reconstruction;

import java.util.Objects;

public final class InvalidArchiveException extends FileSystemException {
    public InvalidArchiveException(String path, Exception cause) {
        super("Invalid Archive ".concat(Objects.requireNonNull(path)), cause);
    }
}
