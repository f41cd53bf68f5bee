/*
 * Checked exception outside the FileAppException hierarchy, naming a file system that was not
 * found. The name must be non-null.
 */
package com.velvonor.file.explorer.reconstruction;

import java.util.Objects;

public final class FileSystemNotFoundException extends Exception {
    public FileSystemNotFoundException(String fileSystem) {
        super("fileSystem " + Objects.requireNonNull(fileSystem) + " not found");
    }
}
