package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.transfer.model.TransferHistoryDao;

import java.util.Collections;
import java.util.List;

/**
 * The app's database of its own records (the transfer history). Each open() is paired with a
 * close(); the database stays open while any user holds it.
 */
public final class Database {
    public static final Database INSTANCE = new Database();
    /** The dao of each entity type. */
    public static final List<Dao> daos = Collections.singletonList(new TransferHistoryDao());
    /** Open between open() and the last close(). */
    public static SQLiteDatabase database;

    private SQLiteOpenHelper helper;
    private Context context;
    private int users;

    public synchronized void open() {
        if (helper == null || context != FileApp.instance) {
            context = FileApp.instance;
            helper = new SQLiteOpenHelper(FileApp.instance, "records.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    for (Dao dao : daos) {
                        db.execSQL(dao.getCreateSql());
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        if (users++ == 0) {
            database = helper.getWritableDatabase();
        }
    }

    public synchronized void close() {
        if (users > 0 && --users == 0) {
            helper.close();
            database = null;
        }
    }
}
