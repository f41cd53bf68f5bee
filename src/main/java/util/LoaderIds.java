package util;

import java.util.concurrent.atomic.AtomicInteger;

/** Loader ids handed out once each, so screens that share a LoaderManager never clash. */
public final class LoaderIds {
    public static final AtomicInteger counter = new AtomicInteger(1000);

    private LoaderIds() {
    }
}
