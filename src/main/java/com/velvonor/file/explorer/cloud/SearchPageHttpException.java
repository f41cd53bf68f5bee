package com.velvonor.file.explorer.cloud;

import java.io.IOException;

import unnamed.TextConcat;

/**
 * Thrown when a cloud search page request fails with an HTTP error status.
 */
public final class SearchPageHttpException extends IOException {
    public final Long page;

    /**
     * page is a boxed Long and may be null. The status code appears only in the message.
     */
    public SearchPageHttpException(int statusCode, Long page) {
        super(TextConcat.prefixed(statusCode, "search page request failed: HTTP "));
        this.page = page;
    }
}
