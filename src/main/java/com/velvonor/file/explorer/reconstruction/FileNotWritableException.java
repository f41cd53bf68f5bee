/*
 * FileSystemException naming a path that cannot be written, along with the user's id and location
 * name. A null path is rejected by requireNonNull, and a null user fails when getId is called.
 */
package com.velvonor.file.explorer.reconstruction;

import java.util.Objects;

import unnamed.FileUser;

public final class FileNotWritableException extends FileSystemException {
    public FileNotWritableException(FileUser user, String path) {
        super("File " + Objects.requireNonNull(path) + " can not write for user " + user.getId() + " in " + user.getLocation().name);
    }
}
