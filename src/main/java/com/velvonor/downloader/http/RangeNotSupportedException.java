/*
 * IOException that keeps the RangeRequest it was thrown for next to the message, so callers can
 * inspect it.
 */
package com.velvonor.downloader.http;

import java.io.IOException;

import unnamed.RangeRequest;

public final class RangeNotSupportedException extends IOException {

    public final RangeRequest range;

    public RangeNotSupportedException(String str, RangeRequest rangeRequest) {
        super(str);
        this.range = rangeRequest;
    }
}
