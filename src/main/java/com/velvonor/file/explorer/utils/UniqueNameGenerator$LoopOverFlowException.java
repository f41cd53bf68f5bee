/*
 * Checked exception that holds only a caller-supplied message, with no cause.
 */
package com.velvonor.file.explorer.utils;

public final class UniqueNameGenerator$LoopOverFlowException extends Exception {
    public UniqueNameGenerator$LoopOverFlowException(String message) {
        super(message);
    }
}
