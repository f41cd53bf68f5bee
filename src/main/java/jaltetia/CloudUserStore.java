package jaltetia;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvonor.file.explorer.FileApp;

import java.util.ArrayList;
import java.util.List;

import app.fileutil.ContentNotifier;
import model.RootInfo;

/**
 * The signed-in accounts of every cloud file system, with their tokens, in the columns that
 * JalteTiaUser reads and writes. Each account is one root of the cloud documents provider.
 */
public final class CloudUserStore extends SQLiteOpenHelper {
    private static final String TABLE = "cloud_users";
    private static CloudUserStore instance;
    private final FileApp app;

    private CloudUserStore(FileApp app) {
        super(app, "cloud_users.db", null, 1);
        this.app = app;
    }

    /** The store of the running application (a new one when the application is new). */
    private static synchronized CloudUserStore get() {
        if (instance == null || instance.app != FileApp.instance) {
            if (instance != null) instance.close();
            instance = new CloudUserStore(FileApp.instance);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + "file_system TEXT NOT NULL,"
                + "user_name TEXT,"
                + "user_id TEXT NOT NULL,"
                + "access_token TEXT,"
                + "access_token_expires_in INTEGER,"
                + "refresh_token TEXT,"
                + "create_time INTEGER,"
                + "modified_time INTEGER,"
                + "UNIQUE (file_system, user_id) ON CONFLICT REPLACE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Saves a new or signed-in-again account (or its new tokens); a new account is a new root. */
    public static void save(JalteTiaUser user) {
        ContentValues values = new ContentValues();
        user.fillContentValues(values);
        boolean known = load(user.fileSystem, user.userId) != null;
        get().getWritableDatabase().insert(TABLE, null, values);
        if (!known) ContentNotifier.notifyRootsChanged(FileApp.instance, RootInfo.AUTHORITY_CLOUD);
    }

    public static List<JalteTiaUser> list(String fileSystem) {
        List<JalteTiaUser> users = new ArrayList<>();
        try (Cursor c = get().getReadableDatabase().query(TABLE, null, "file_system = ?",
                new String[]{fileSystem}, null, null, "create_time")) {
            while (c.moveToNext()) users.add(JalteTiaUser.fromCursor(c));
        }
        return users;
    }

    /** The account, or null when it is not signed in. */
    public static JalteTiaUser load(String fileSystem, String userId) {
        try (Cursor c = get().getReadableDatabase().query(TABLE, null, "file_system = ? AND user_id = ?",
                new String[]{fileSystem, userId}, null, null, null)) {
            return c.moveToFirst() ? JalteTiaUser.fromCursor(c) : null;
        }
    }
}
