package util;

/**
 * The kinds of file the media scanner indexes, as MIME type prefixes.
 */
public final class MediaConstants {
    public static final String[] VALUES = {"audio/", "image/", "video/"};

    private MediaConstants() {
    }
}
