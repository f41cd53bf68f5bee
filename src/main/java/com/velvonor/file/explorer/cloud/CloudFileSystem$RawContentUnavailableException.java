/*
 * IOException carrying only a message, with no extra fields or cause.
 */
package com.velvonor.file.explorer.cloud;

import java.io.IOException;

public class CloudFileSystem$RawContentUnavailableException extends IOException {
    public CloudFileSystem$RawContentUnavailableException(String str) {
        super(str);
    }
}
