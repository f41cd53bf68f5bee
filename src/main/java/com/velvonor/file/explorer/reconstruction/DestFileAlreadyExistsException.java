/*
 * FileSystemException whose message names the destination path, the user's id and the name of the
 * user's location. Both path and user must be non-null.
 */
package com.velvonor.file.explorer.reconstruction;

import java.util.Objects;

import unnamed.FileUser;

public final class DestFileAlreadyExistsException extends FileSystemException {
    public DestFileAlreadyExistsException(FileUser user, String path) {
        super("Dest file " + Objects.requireNonNull(path) + " already exists for user " + Objects.requireNonNull(user).getId() + " in " + user.getLocation().name);
    }
}
