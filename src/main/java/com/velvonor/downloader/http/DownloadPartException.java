/*
 * Checked exception that wraps another exception as its cause and records the failed download
 * part.
 */
package com.velvonor.downloader.http;

import unnamed.DownloadPart;

public final class DownloadPartException extends Exception {
    public DownloadPartException(Exception throwable, DownloadPart downloadPart) {
        super(throwable);
        this.part = downloadPart;
    }

    public final DownloadPart part;
}
