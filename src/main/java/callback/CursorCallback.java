package callback;

import android.database.Cursor;

import java.io.File;
import java.util.List;

import app.store.RowReader;
import file.info.FileInfo;

/**
 * Adds a FileInfo for each row of a file index query whose file still exists. Kind 8 reads file
 * rows (BaseFileFinder.FILE_PROJECTION), kind 11 directory rows (BaseDirectoryFinder.DIR_PROJECTION).
 */
public class CursorCallback implements RowReader {
    public static final int FILE_ROWS = 8;
    public static final int DIRECTORY_ROWS = 11;

    public final int kind;
    public final List results;

    public CursorCallback(int kind, List results) {
        this.kind = kind;
        this.results = results;
    }

    @Override
    public void readRow(Cursor cursor) {
        String path = cursor.getString(cursor.getColumnIndex("path"));
        long lastModified = cursor.getLong(cursor.getColumnIndex("lastModified"));
        File file = new File(path);
        // Rows of files gone since the last walk are dropped.
        if (!file.exists()) return;
        boolean isHide = cursor.getInt(cursor.getColumnIndex("isHide")) == 1;
        boolean inHidePath = cursor.getInt(cursor.getColumnIndex("inHidePath")) == 1;
        boolean inNoMediaPath = cursor.getInt(cursor.getColumnIndex("inNoMediaPath")) == 1;
        if (kind == DIRECTORY_ROWS) {
            results.add(new FileInfo(true, path, cursor.getString(cursor.getColumnIndex("name")), "", "",
                    lastModified, 0, isHide, inHidePath, inNoMediaPath));
        } else if (file.lastModified() == lastModified) {
            results.add(new FileInfo(false, path, cursor.getString(cursor.getColumnIndex("name")),
                    cursor.getString(cursor.getColumnIndex("extension")),
                    cursor.getString(cursor.getColumnIndex("mimeType")), lastModified,
                    cursor.getLong(cursor.getColumnIndex("size")), isHide, inHidePath, inNoMediaPath));
        } else {
            // Changed since it was indexed: read it again from the disk.
            results.add(new FileInfo(file.getPath()));
        }
    }
}
