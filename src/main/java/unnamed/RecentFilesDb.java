package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The editor's recent files: recent_files(path, open_time, encoding, line, column, flag), in this
 * column order. flag is 1 while the file is open in a tab, 0 once its tab is closed. Guard every
 * use with lock.
 */
public final class RecentFilesDb extends SQLiteOpenHelper {
    public final Object lock = new Object();
    private static RecentFilesDb instance;

    private RecentFilesDb(Context context) {
        super(context, "text_editor.db", null, 1);
    }

    /** One per application. */
    public static synchronized RecentFilesDb getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new RecentFilesDb(app);
            instance.context = app;
        }
        return instance;
    }

    private Context context;

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE recent_files (path TEXT PRIMARY KEY, open_time INTEGER, encoding TEXT, "
                + "line INTEGER, \"column\" INTEGER, flag INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
