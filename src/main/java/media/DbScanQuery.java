/*
 * Lists rows from FileStore whose path is the parent folder of some flagged file, depending on two
 * settings. query picks one of three selections from AppSettings.isFileHidden() and the
 * "file_media_hidden" preference. When both settings are off, it returns an empty list without
 * querying. Each selection's subquery reads the table named for scanType. Every match that still
 * exists on disk becomes a FileInfo with no extension, no MIME type and size 0.
 */
package media;

import androidx.appcompat.widget.b0_2;

import app.media.db.DatabaseManager;
import app.prefs.AppSettings;
import app.prefs.PrefStore;
import app.store.FileStore;
import file.info.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DbScanQuery extends HiddenFileColumns {
    public final int scanType;

    public DbScanQuery(int type) {
        scanType = type;
    }

    @Override
    public List<FileInfo> query() {
        final List<FileInfo> list = new ArrayList<>();
        try {
            b0_2 filter = new b0_2("", new String[0], 11);
            final String tableName = DatabaseManager.typeName(scanType);
            final boolean showHidden = AppSettings.isFileHidden();
            final boolean showNoMedia = PrefStore.getBoolean("file_media_hidden", false);
            // replace('/a','a',name) yields "/" + name, and removing that from path leaves the
            // parent folder: path "/s/d/x.txt" with name "x.txt" gives "/s/d".
            if (showHidden && showNoMedia) {
                // hidden + no media
                filter.f("path in (select distinct replace(path,replace('/a','a',name),'') from " + tableName + " where inNoMediaPath = ? or inHidePath = ? or isHide = ? )", new String[]{"1", "1", "1"}, "and");
            } else if (showHidden) {
                // Hidden only: not in a no-media path, but in a hidden path or hidden itself.
                filter.f("path in (select distinct replace(path,replace('/a','a',name),'') from " + tableName + " where inNoMediaPath = ? and (inHidePath = ? or isHide = ? ))", new String[]{"0", "1", "1"}, "and");
            } else if (showNoMedia) {
                // no media
                filter.f("path in (select distinct replace(path,replace('/a','a',name),'') from " + tableName + " where inNoMediaPath = ? and inHidePath = ? and isHide = ? )", new String[]{"1", "0", "0"}, "and");

            } else {
                // normal
                return list;
            }

            FileStore.INSTANCE.queryCursor(true, 0, COLUMNS, (String) filter.p, (String[]) filter.q, cursor -> {
                try {
                    String path = cursor.getString(cursor.getColumnIndex("path"));
                    long lastModified = cursor.getLong(cursor.getColumnIndex("lastModified"));
                    File file = new File(path);
                    // Paths no longer on disk are dropped; an exception inside one row is printed
                    // and only that row is lost.
                    if (!file.exists()) return;
                    int nameIdx = cursor.getColumnIndex("name");
                    int isHideIdx = cursor.getColumnIndex("isHide");
                    int isNoMediaIdx = cursor.getColumnIndex("inHidePath");
                    int inNoMediaIdx = cursor.getColumnIndex("inNoMediaPath");
                    list.add(new FileInfo(
                            false,
                            path,
                            cursor.getString(nameIdx),
                            null,
                            null,
                            lastModified,
                            0,
                            cursor.getInt(isHideIdx) == 1,
                            cursor.getInt(isNoMediaIdx) == 1,
                            cursor.getInt(inNoMediaIdx) == 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            // An exception outside the row handler is printed, and the rows collected so far are
            // still returned.
            e.printStackTrace();
        }
        return list;
    }
}
