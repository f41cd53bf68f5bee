/*
 * FileSystemException reporting a missing path, either alone or with the user's id and location
 * name. It is a different class from java.io.FileNotFoundException, even though both share the
 * simple name.
 */
package com.velvonor.file.explorer.reconstruction;

import java.util.Objects;

import unnamed.FileUser;

public final class FileNotFoundException extends FileSystemException {
    public FileNotFoundException(FileUser user, String path) {
        super("File " + Objects.requireNonNull(path) + " not found for user " + Objects.requireNonNull(user).getId() + " in " + user.getLocation().name);
    }

    public FileNotFoundException(String path) {
        super("File " + Objects.requireNonNull(path) + " not found");
    }
}
