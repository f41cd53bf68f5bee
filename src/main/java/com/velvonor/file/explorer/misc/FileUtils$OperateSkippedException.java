/*
 * Checked exception with no message and no cause, used only as a signal.
 */
package com.velvonor.file.explorer.misc;

public class FileUtils$OperateSkippedException extends Exception {
    public FileUtils$OperateSkippedException() {
        super();
    }
}
