/*
 * FileSystemException that names the non-null path whose password was rejected and keeps the
 * IOException that reported it.
 */
package com.velvonor.file.explorer.reconstruction;

import java.io.IOException;
import java.util.Objects;

public final class WrongPasswordException extends FileSystemException {
    public WrongPasswordException(String path, IOException cause) {
        super("Wrong Password for ".concat(Objects.requireNonNull(path)), cause);
    }
}
