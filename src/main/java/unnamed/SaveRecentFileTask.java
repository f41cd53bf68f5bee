package unnamed;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/** Records a file opened in a tab as the newest recent file, open (flag 1), at line and column. */
public final class SaveRecentFileTask implements Runnable {
    public final String path;
    public final int line;
    public final int column;
    public final int kind;
    public final RecentFilesDb db;

    public SaveRecentFileTask(String path, int line, int column, int kind, RecentFilesDb db) {
        this.path = path;
        this.line = line;
        this.column = column;
        this.kind = kind;
        this.db = db;
    }

    @Override
    public void run() {
        ContentValues values = new ContentValues();
        values.put("open_time", System.currentTimeMillis());
        values.put("line", line);
        values.put("\"column\"", column);
        values.put("flag", 1);
        synchronized (db.lock) {
            SQLiteDatabase database = db.getWritableDatabase();
            // A file opened before keeps its encoding.
            if (database.update("recent_files", values, "path = ?", new String[]{path}) == 0) {
                values.put("path", path);
                database.insert("recent_files", null, values);
            }
        }
    }
}
