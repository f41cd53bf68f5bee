package unnamed;

import android.content.ContentValues;

/**
 * Writes a tab's state to recent_files: kind 18 its encoding as the editor closes (it stays open
 * for the next start), kind 0 its encoding as its tab closes (flag 0: not reopened).
 */
public final class DbRunnable implements Runnable {
    public final RecentFilesDb db;
    public final String encoding;
    public final String path;
    public final int kind;

    public DbRunnable(RecentFilesDb db, String encoding, String path, int kind) {
        this.db = db;
        this.encoding = encoding;
        this.path = path;
        this.kind = kind;
    }

    @Override
    public void run() {
        ContentValues values = new ContentValues();
        values.put("encoding", encoding);
        if (kind == 0) {
            values.put("flag", 0);
        }
        synchronized (db.lock) {
            db.getWritableDatabase().update("recent_files", values, "path = ?", new String[]{path});
        }
    }
}
