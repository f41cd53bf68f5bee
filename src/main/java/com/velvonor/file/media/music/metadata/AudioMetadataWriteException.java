/*
 * IOException subtype, so existing I/O handlers catch it. It keeps both a message and a cause.
 */
package com.velvonor.file.media.music.metadata;

import java.io.IOException;

public final class AudioMetadataWriteException extends IOException {
    public AudioMetadataWriteException(String message, Throwable cause) {
        super(message, cause);
    }
}
