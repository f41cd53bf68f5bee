package docs;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;

import util.FileUtils;

/** What a shared uri names: a document of a provider or a file. */
public class DocumentUtils {

    public static String getName(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath()).getName();
        }
        String name = queryString(context, uri, OpenableColumns.DISPLAY_NAME);
        return name != null ? name : uri.getLastPathSegment();
    }

    public static String getMimeType(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return FileUtils.getFileMimeType(new File(uri.getPath()));
        }
        String type = context.getContentResolver().getType(uri);
        return type != null ? type : FileUtils.getMimeTypeFromName(getName(context, uri));
    }

    public static long getSize(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath()).length();
        }
        String size = queryString(context, uri, OpenableColumns.SIZE);
        return size != null ? Long.parseLong(size) : 0;
    }

    private static String queryString(Context context, Uri uri, String column) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // A uri the resolver cannot answer for has no such column.
        }
        return null;
    }

    /** Whether the uri names a document through a folder-picker grant (a tree uri). */
    public static boolean isTreeUri(Uri uri) {
        return uri.getPathSegments().size() >= 2 && "tree".equals(uri.getPathSegments().get(0));
    }
}
