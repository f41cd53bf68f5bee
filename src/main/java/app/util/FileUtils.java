/*
 * String helpers for slash-separated paths and file extensions, plus resolveUri, which turns
 * content Uris from MediaStore, the system document providers and this app's own authority into
 * file Uris when a filesystem path can be found. Path helpers trim at most one slash at each end
 * and return "", null or "/" on empty input as each method states.
 */
package app.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;

import app.info.AppInfoUtils;
import com.velvonor.file.explorer.FileApp;
import model.DocumentInfo;
import app.util3.ViewUtils;

import java.io.File;

public class FileUtils {

    public static final File EXTERNAL_STORAGE = Environment.getExternalStorageDirectory();
    public static final String EXTERNAL_STORAGE_PARENT = EXTERNAL_STORAGE.getParent();

    /**
     * Looks after the last dot: "Photo.JPG" gives "jpg", "a.tar.gz" gives "gz", and ".nomedia"
     * gives "" because a dot at index 0 does not count.
     */
    public static String getExtension(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        int dotIndex = name.lastIndexOf(".");
        if (dotIndex <= 0) {
            return "";
        }
        return name.substring(dotIndex + 1).toLowerCase();
    }

    /**
     * A string with no slash gives "", and "/a/b/" gives "" because the trailing slash is the last
     * one.
     */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }

        int pos = path.lastIndexOf("/");
        if (pos < 0) {
            return "";
        }
        return path.substring(pos + 1);
    }

    /**
     * Splits file or dir name with extension.
     *
     * <p>
     * Splits file.txt into [file, txt]
     *
     * @return pair of the name and the extension
     */
    public static Pair<String, String> splitNameAndExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return new Pair<>("", "");
        }
        String extension = getExtension(path);
        // The dot is cut only when an extension exists: ".nomedia" gives (".nomedia", "") and
        // "a.b.c" gives ("a.b", "c").
        return new Pair<>(path.substring(0, path.length() - (extension.length() > 0 ? extension.length() + 1 : extension.length())), extension);
    }

    /**
     * "/a/b/" gives "/a"; "/a" and a bare "a" both give "/"; empty input gives null.
     */
    public static String getParentPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        path = removeTrailingSlash(path); // 移除尾部斜杠
        int pos = path.lastIndexOf("/");
        if (pos != -1) {
            path = path.substring(0, pos);
            if (path.length() != 0) {
                return path;
            }
        }
        return "/";
    }

    /**
     * Reads the _data column of the first row; try-with-resources closes the cursor, and a null
     * cursor or no row gives null.
     */
    public static String getDataPath(Uri uri) {
        try (Cursor c = FileApp.getResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA},
                null, null, null)) {
            if (c != null && c.moveToFirst()) {
                return c.getString(0); // _data
            }
        }
        return null;
    }

    /**
     * "/a/b/" gives ["a", "b"], "a//b" gives ["a", "", "b"], and "/" gives [""] because splitting
     * an empty string yields one empty element.
     */
    public static String[] splitPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return new String[]{};
        }
        // 跳过左斜杠
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        // 跳过右斜杠
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path.split("/");
    }

    /**
     * "/a/b/" gives "a/b"; "//a" gives "/a" since only one slash is trimmed.
     */
    public static String normalizePath(String path) {
        return removeTrailingSlash(removeLeadingSlash(path));
    }

    /**
     * Non-content Uris come back unchanged; any content Uri that cannot be mapped to a path also
     * comes back as the given uri.
     */
    public static Uri resolveUri(Uri uri) {
        String scheme = uri.getScheme();
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return uri;
        }
        String authority = uri.getAuthority();
        if (MediaStore.AUTHORITY.equals(authority)) {
            String data = getDataPath(uri);
            if (data != null) {
                return Uri.fromFile(new File(data));
            }
        } else if ("com.android.providers.media.documents".equals(authority)
                || "com.android.externalstorage.documents".equals(authority)
                || "com.android.providers.downloads.documents".equals(authority)) {
            Uri fileUri = uri;
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // A media document id such as "image:42" becomes the images collection Uri with id
                // 42, which is then looked up through _data below.
                final String[] split = docId.split(":");
                final String type = split[0];
                final String id = split[1];

                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                if (contentUri != null) {
                    fileUri = ContentUris.withAppendedId(contentUri, Long.parseLong(id));
                }
            } else if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // The limit of 2 keeps colons inside the relative path: "primary:a:b" gives id
                // "a:b".
                final String[] split = docId.split(":", 2);
                final String type = split[0];
                final String id = split[1];
                // Only the primary volume maps to a file under external storage; other volumes
                // fall through and return the original uri.
                if ("primary".equalsIgnoreCase(type)) {
                    fileUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), id));
                }
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                String docId = DocumentsContract.getDocumentId(uri);
                if (docId != null) {
                    // "raw:" ids carry an absolute path after the four-character prefix.
                    if (docId.startsWith("raw:")) {
                        final String path = docId.substring(4);
                        fileUri = Uri.fromFile(new File(path));
                    } else if (TextUtils.isDigitsOnly(docId)) {
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                            Uri contentUri = ContentUris.withAppendedId(
                                    Uri.parse("content://downloads/public_downloads"),
                                    Long.parseLong(docId));
                            fileUri = contentUri;
                        }
                    } else {
                        uri.toString();
                        // Document ids that are neither raw paths nor numeric are reported through
                        // ViewUtils, and the original uri is returned.
                        ViewUtils.recordFirebaseException(new RuntimeException("errMsg"));
                    }
                }
            }
            // Media Uris built above still need the _data lookup; file Uris are already resolved.
            if (MediaStore.AUTHORITY.equals(fileUri.getAuthority())) {
                String data = getDataPath(fileUri);
                if (data != null) {
                    return Uri.fromFile(new File(data));
                }
            } else if (ContentResolver.SCHEME_FILE.equals(fileUri.getScheme())) {
                return fileUri;
            }
        } else if (authority != null && authority.startsWith("com.velvonor.file.explorer")) {
            DocumentInfo doc = DocumentInfo.fromUri(uri);
            // Only local documents with a non-empty path map to a file.
            if (doc != null && doc.isLocal() && !TextUtils.isEmpty(doc.path)) {
                return Uri.fromFile(new File(doc.path));
            }
        }
        return uri;
    }

    /**
     * 快速判断路径是否相同
     */
    public static boolean isSamePath(String path1, String path2) {
        // A null argument gives false, even when both are null; "/a/b/" and "a/b" compare equal.
        if (path1 == null || path2 == null) return false;
        return TextUtils.equals(normalizePath(path1), normalizePath(path2));
    }

    public static String removeLeadingSlash(String path) {
        if (path == null) {
            return null;
        }
        return path.startsWith("/") ? path.substring(1) : path;
    }

    public static String withLeadingSlash(String path) {
        if (path == null) {
            return null;
        }
        // Trims one trailing slash first, so "a/b/" gives "/a/b".
        path = removeTrailingSlash(path);
        return !path.startsWith("/") ? AppInfoUtils.concatTwo("/", path) : path;
    }

    public static String removeTrailingSlash(String path) {
        if (path == null) {
            return null;
        }
        // Only one slash is removed: "a//" gives "a/".
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    /** parent and name with one slash between: "a/" and "b" give "a/b". */
    public static String join(String parent, String name) {
        // Trims one slash on each side, so "a//" and "b" still give "a//b".
        return removeTrailingSlash(parent) + "/" + removeLeadingSlash(name);
    }

}
