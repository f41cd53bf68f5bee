/*
 * Gives each overview bucket a string of MIME patterns. Audio and documents list exact types
 * beside or instead of wildcards, and APKs match one exact type.
 */
package app.analyze;

/**
 * MIME patterns of the overview buckets, one per line. "type/*" matches every subtype.
 */
public final class PathConstants {
    public static final String imageTypes = "image/*";
    public static final String videoTypes = "video/*";
    public static final String audioTypes = "audio/*\napplication/ogg";
    public static final String documentTypes = "text/*\napplication/pdf\napplication/msword\n"
            + "application/vnd.openxmlformats-officedocument.wordprocessingml.document\n"
            + "application/vnd.ms-excel\napplication/vnd.openxmlformats-officedocument.spreadsheetml.sheet\n"
            + "application/vnd.ms-powerpoint\napplication/vnd.openxmlformats-officedocument.presentationml.presentation\n"
            + "application/rtf";
    public static final String apkTypes = "application/vnd.android.package-archive";
}
