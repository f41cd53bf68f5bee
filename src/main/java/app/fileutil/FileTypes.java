package app.fileutil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * File kinds by extension (lower case, without the dot).
 */
public class FileTypes {
    public static final Set<String> IMAGE_EXTENSIONS = new HashSet<>(Arrays.asList(
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif", "svg", "ico"));
    public static final Set<String> AUDIO_EXTENSIONS = new HashSet<>(Arrays.asList(
            "mp3", "wav", "ogg", "flac", "aac", "m4a", "wma", "amr", "opus", "mid", "midi"));
    public static final Set<String> VIDEO_EXTENSIONS = new HashSet<>(Arrays.asList(
            "mp4", "mkv", "avi", "mov", "wmv", "flv", "3gp", "webm", "m4v", "ts", "rmvb"));
    /**
     * Text files. PDFs, office documents and e-books are not: the documents finder reads those
     * from the others table, and the text table only for plain text and other documents.
     */
    public static final Set<String> TEXT_EXTENSIONS = new HashSet<>(Arrays.asList(
            "txt", "csv", "rtf", "md", "xml", "json", "html", "htm", "log"));
    public static final Set<String> ARCHIVE_EXTENSIONS = new HashSet<>(Arrays.asList(
            "zip", "rar", "7z", "tar", "gz", "bz2", "xz", "jar"));
    public static final Set<String> APK_EXTENSIONS = new HashSet<>(Arrays.asList("apk", "xapk", "apks"));

    /** Types the platform's MimeTypeMap may not know. */
    private static final Map<String, String> EXTRA_MIME_TYPES = new HashMap<>();
    static {
        EXTRA_MIME_TYPES.put("apk", "application/vnd.android.package-archive");
        EXTRA_MIME_TYPES.put("xapk", "application/vnd.android.package-archive");
        EXTRA_MIME_TYPES.put("apks", "application/vnd.android.package-archive");
        EXTRA_MIME_TYPES.put("7z", "application/x-7z-compressed");
        EXTRA_MIME_TYPES.put("rar", "application/x-rar-compressed");
        EXTRA_MIME_TYPES.put("gz", "application/gzip");
        EXTRA_MIME_TYPES.put("bz2", "application/x-bzip2");
        EXTRA_MIME_TYPES.put("xz", "application/x-xz");
        EXTRA_MIME_TYPES.put("epub", "application/epub+zip");
        EXTRA_MIME_TYPES.put("md", "text/markdown");
        EXTRA_MIME_TYPES.put("log", "text/plain");
        EXTRA_MIME_TYPES.put("json", "application/json");
        EXTRA_MIME_TYPES.put("heic", "image/heic");
        EXTRA_MIME_TYPES.put("heif", "image/heif");
        EXTRA_MIME_TYPES.put("webp", "image/webp");
        EXTRA_MIME_TYPES.put("mkv", "video/x-matroska");
        EXTRA_MIME_TYPES.put("rmvb", "application/vnd.rn-realmedia-vbr");
        EXTRA_MIME_TYPES.put("flac", "audio/flac");
        EXTRA_MIME_TYPES.put("opus", "audio/ogg");
    }

    /** The MIME type of a lower-case extension, or null when unknown. */
    public static String getMimeType(String extension) {
        return EXTRA_MIME_TYPES.get(extension);
    }
}
