package wl;

import android.net.Uri;

/** URLs the downloader can fetch. */
public final class UrlUtils {

    private UrlUtils() {
    }

    /** An http or https URL with a host. */
    public static boolean isSupportedUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && uri.getHost() != null && !uri.getHost().isEmpty();
    }
}
