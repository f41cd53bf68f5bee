/*
 * Parent of most file-system errors here; it also extends FileAppException.
 */
package com.velvonor.file.explorer.reconstruction;

import java.util.Objects;

import unnamed.FileUser;

public class FileSystemException extends FileAppException {
    public FileSystemException(FileUser user, String message, String path, Throwable cause) {
        // With message "Copy failed", id 3 and path "/a", the text becomes "Copy failed, user = 3,
        // path = /a". A null user or path throws NullPointerException.
        super(message + ", user = " + Objects.requireNonNull(user).getId() + ", path = " + Objects.requireNonNull(path), cause);
    }

    public FileSystemException(String message) {
        super(message);
    }

    public FileSystemException(String message, Throwable cause) {
        super(message, cause);
    }

    public FileSystemException(Throwable cause) {
        super(cause);
    }
}
