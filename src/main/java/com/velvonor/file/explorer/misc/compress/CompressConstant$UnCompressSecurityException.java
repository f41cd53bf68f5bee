/*
 * Checked exception that carries only a caller-supplied message and no cause.
 */
package com.velvonor.file.explorer.misc.compress;

public final class CompressConstant$UnCompressSecurityException extends Exception {
    public CompressConstant$UnCompressSecurityException(String message) {
        super(message);
    }
}
