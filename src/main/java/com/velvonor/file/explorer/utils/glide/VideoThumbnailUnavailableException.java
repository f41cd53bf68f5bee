/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.velvonor.file.explorer.utils.glide;

public final class VideoThumbnailUnavailableException extends RuntimeException {
    public VideoThumbnailUnavailableException(String message) {
        super(message);
    }
}
