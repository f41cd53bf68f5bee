/*
 * Checked exception holding an HTTP-style status code and a message; getMessage returns the stored
 * field, since nothing is passed to Exception.
 */
package com.velvonor.downloader;

public final class DownloadSourceNotReachableException extends Exception {

    @Override
    public final String getMessage() {
        return message;
    }

    public final int statusCode;

    public final String message;

    public DownloadSourceNotReachableException(int code, String message) {
        this.statusCode = code;
        this.message = message;
    }
}
