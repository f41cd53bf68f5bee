/*
 * Unchecked exception that keeps the directory whose scan failed next to the underlying cause, so
 * a handler can tell which directory broke.
 */
package com.velvonor.file.explorer.loader;

import unnamed.ScannedDirectory;

final class SearchLoader$DirectoryScanException extends RuntimeException {
	public final ScannedDirectory directory;
	public final Throwable cause;

	public SearchLoader$DirectoryScanException(ScannedDirectory directory, Throwable cause) {
        super(cause);
        this.directory = directory;
        this.cause = cause;
    }
}
