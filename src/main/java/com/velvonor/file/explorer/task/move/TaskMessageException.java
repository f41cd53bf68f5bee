/*
 * Checked exception whose message is required; a null message throws NullPointerException during
 * construction.
 */
package com.velvonor.file.explorer.task.move;

import java.util.Objects;

public final class TaskMessageException extends Exception {
    public TaskMessageException(String message) {
        super(Objects.requireNonNull(message));
    }
}
