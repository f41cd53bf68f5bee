/*
 * Represents an item found by a cleanup scan, such as a log file, temporary file, empty file or
 * folder, thumbnail, or cache directory. The type constant chooses the type label and the icon
 * style. The icon is tinted with the app's primary color.
 */
package app.explorer.item;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;

import util.FileUtils;
import app.prefs.AppSettings;
import app.files.DrawableUtils;
import app.util3.ViewUtils;
import app.scan.FileEntry;

import java.util.Objects;

public class SpecialFileItem extends BaseFileItem {

    /**
     * log files.
     */
    public static final int TYPE_LOG_FILE = 0;
    /**
     * temporary files.
     */
    public static final int TYPE_TEMP_FILE = 1;
    /**
     * empty folder/file.
     */
    public static final int TYPE_EMPTY_FILE = 2;
    /**
     * thumbnails.
     */
    public static final int TYPE_THUMBNAIL_FILE = 3;
    /**
     * cache directory.
     */
    public static final int TYPE_CACHE_DIR = 4;

    public final int type;
    // file or folder
    public boolean isDir;

    public SpecialFileItem(String path, int type, FileEntry volume) {
        // The size is left at -1 so the base class reads the file length on first request.
        super(path, -1, volume);
        this.type = type;
    }

    public SpecialFileItem(String path, long size, int type, FileEntry volume) {
        // The size is supplied up front, which skips the lazy file-length lookup.
        super(path, size, volume);
        this.type = type;
    }

    @Override
    public Drawable getIcon(Context context) {
        Drawable drawable;
        // Empty items use a plain folder or generic drawable. Every other type resolves its icon
        // by MIME type: the directory type for folders, otherwise a type guessed from the file
        // name.
        if (type == TYPE_EMPTY_FILE) {
            drawable = ContextCompat
                    .getDrawable(context, file != null && file.isDirectory()
                            ? R.drawable.ic_doc_folder
                            : R.drawable.ic_doc_generic);
        } else {
            drawable = DrawableUtils.getIcon(context, file != null && file.isDirectory()
                    ? "vnd.android.document/directory"
                    : FileUtils.getMimeTypeFromName(name().toString()));
        }

        Objects.requireNonNull(drawable);
        return ViewUtils.tintDrawable(drawable, AppSettings.getPrimaryColor());
    }

    @Override
    public boolean isDirectory() {
        return isDir;
    }

    @Override
    public CharSequence getTypeLabel() {
        switch (type) {
            case TYPE_LOG_FILE:
                return FileApp.instance.getString(R.string.log_file);
            case TYPE_TEMP_FILE:
                return FileApp.instance.getString(R.string.temporary_files);
            case TYPE_EMPTY_FILE:
                return FileApp.instance.getString(R.string.empty_files_and_folders);
            case TYPE_THUMBNAIL_FILE:
                return FileApp.instance.getString(R.string.trash_type_thumbnails);
            case TYPE_CACHE_DIR:
                return FileApp.instance.getString(R.string.trash_type_cache_file_dir);
        }
        // A type outside the five constants gets an empty label.
        return "";
    }
}
