/*
 * FileSystemException whose message names the requested MIME type, with the parent appending the
 * user id and the path.
 */
package com.velvonor.file.explorer.reconstruction;

import java.util.Objects;

import unnamed.FileUser;

public final class CreateFileFailedException extends FileSystemException {
    public CreateFileFailedException(FileUser user, String path, String mimeType, Throwable cause) {
        // String.concat throws NullPointerException on a null mimeType, so user, path and mimeType
        // must all be non-null.
        super(Objects.requireNonNull(user), "Create file failed, mimeType = ".concat(mimeType), Objects.requireNonNull(path), cause);
    }
}
