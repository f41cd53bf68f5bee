/*
 * IllegalArgumentException subtype, so it is unchecked and is caught by handlers for invalid
 * arguments.
 */
package com.velvonor.file.media.music.metadata;

public final class UnsupportedAudioMetadataFormatException extends IllegalArgumentException {
    public UnsupportedAudioMetadataFormatException(String message) {
        super(message);
    }
}
