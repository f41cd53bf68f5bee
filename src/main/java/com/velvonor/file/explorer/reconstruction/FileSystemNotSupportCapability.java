/*
 * FileSystemException whose message names a file system type and the fully qualified class name of
 * the capability it lacks. Both arguments must be non-null.
 */
package com.velvonor.file.explorer.reconstruction;

import java.util.Objects;

import unnamed.FileSystemType;

public final class FileSystemNotSupportCapability extends FileSystemException {
    public FileSystemNotSupportCapability(FileSystemType fileSystem, Class capability) {
        super("fileSystem " + Objects.requireNonNull(fileSystem) + " not support " + capability.getName());
    }
}
