/*
 * Checked exception that carries a status code. The two-argument form sets the code directly,
 * while the form wrapping an IOException always sets it to 28.
 */
package com.velvonor.file.explorer.server;

import java.io.IOException;

public final class NanoHTTPD$ResponseException extends Exception {
    public final int statusCode;

    public NanoHTTPD$ResponseException(String message, IOException e) {
        super(message, e);
        this.statusCode = 28;
    }

    public NanoHTTPD$ResponseException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }
}
