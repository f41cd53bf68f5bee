/*
 * Checked exception outside FileAppException whose message names a FileSystemType, in its string
 * form, as not yet implemented.
 */
package com.velvonor.file.explorer.reconstruction;

import unnamed.FileSystemType;

public final class FileSystemNotImplementException extends Exception {
    public FileSystemNotImplementException(FileSystemType fileSystem) {
        super("fileSystem " + fileSystem + " not implemented yet");
    }
}
