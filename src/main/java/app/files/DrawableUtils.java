/*
 * Maps MIME types to file-type icon drawables, tints both modes of a ProgressBar, and turns any
 * drawable into a bitmap. The static block fills iconByMime once, at class load, through put.
 * getIcon reads that map first, then falls back on the directory type and the top-level type
 * prefix, and finally on the generic icon.
 */
package app.files;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.velvonor.file.explorer.R;

import java.util.HashMap;
import java.util.Map;

/** File type icons by MIME type, progress tint and drawable to bitmap. */
public class DrawableUtils {

    /** MIME type to file type icon. */
    public static final Map<String, Integer> iconByMime = new HashMap<>();

    static {
        // Each put call binds one icon to several exact MIME strings. If a string appeared in two
        // calls, the later call's icon would win, because put overwrites.
        put(R.drawable.bu_ic_doc_apk, "application/vnd.android.package-archive");
        put(R.drawable.bu_ic_doc_archive, "application/zip", "application/x-zip-compressed", "application/rar",
                "application/x-rar-compressed", "application/x-7z-compressed", "application/x-tar", "application/gzip",
                "application/x-gzip", "application/x-bzip2", "application/x-xz", "application/java-archive");
        put(R.drawable.bu_ic_doc_certificate, "application/x-x509-ca-cert", "application/x-x509-user-cert",
                "application/x-pkcs12", "application/pkix-cert");
        put(R.drawable.bu_ic_doc_codes, "application/javascript", "application/json", "application/xml",
                "text/xml", "text/html", "text/css", "text/x-java", "text/x-c++src", "text/x-csrc", "text/x-python",
                "application/x-sh", "text/x-shellscript");
        put(R.drawable.bu_ic_doc_contact, "text/x-vcard", "text/vcard");
        put(R.drawable.bu_ic_doc_event, "text/calendar", "text/x-vcalendar");
        put(R.drawable.bu_ic_doc_font, "application/x-font", "application/font-woff", "font/ttf", "font/otf",
                "application/x-font-ttf");
        put(R.drawable.bu_ic_doc_pdf, "application/pdf");
        put(R.drawable.bu_ic_doc_presentation, "application/vnd.ms-powerpoint",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "application/vnd.oasis.opendocument.presentation");
        put(R.drawable.bu_ic_doc_spreadsheet, "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "application/vnd.oasis.opendocument.spreadsheet", "text/csv");
        // Word-processor formats share the plain text icon. text/plain is listed here, although
        // the text/ prefix fallback in getIcon would give it the same icon anyway.
        put(R.drawable.bu_ic_doc_text, "text/plain", "application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/vnd.oasis.opendocument.text", "application/rtf");
    }

    /**
     * Stores the icon under each given type. With no types given, nothing is stored.
     */
    private static void put(int icon, String... mimeTypes) {
        for (String mimeType : mimeTypes) iconByMime.put(mimeType, icon);
    }

    /** The icon of a MIME type: its own, else its top-level type's, else the folder or generic one. */
    public static Drawable getIcon(Context context, String mimeType) {
        // A null type skips both the lookup and the prefix checks, so it ends at the generic icon.
        Integer icon = mimeType == null ? null : iconByMime.get(mimeType);
        if (icon == null && mimeType != null) {
            // The exact map wins over prefixes. For example, text/html is in the map with the code
            // icon, so it never reaches the text/ branch, while text/markdown is not in the map
            // and gets the text icon here.
            if ("vnd.android.document/directory".equals(mimeType)) icon = R.drawable.ic_doc_folder;
            else if (mimeType.startsWith("image/")) icon = R.drawable.bu_ic_doc_image;
            else if (mimeType.startsWith("audio/")) icon = R.drawable.bu_ic_doc_audio;
            else if (mimeType.startsWith("video/")) icon = R.drawable.bu_ic_doc_video;
            else if (mimeType.startsWith("text/")) icon = R.drawable.bu_ic_doc_text;
        }
        // Types that match nothing, for example application/octet-stream, land on the generic
        // icon.
        return ContextCompat.getDrawable(context, icon != null ? icon : R.drawable.ic_doc_generic);
    }

    /**
     * Sets one solid colour on the indeterminate and the determinate drawable, so the bar looks
     * the same in either mode.
     */
    public static void tint(ProgressBar progressBar, int color) {
        ColorStateList tint = ColorStateList.valueOf(color);
        progressBar.setIndeterminateTintList(tint);
        progressBar.setProgressTintList(tint);
    }

    public static Bitmap toBitmap(Drawable drawable) {
        // The drawable's own bitmap object is returned, not a copy, so the caller shares it with
        // the drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1. Clamping to 1 keeps createBitmap from
        // getting a zero or negative size, so such a drawable gives a 1×1 bitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds stay set on the drawable after this method returns.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
