/*
 * Stores non-directory files whose extension is in the archive extension set, in the table named
 * archive.
 */
package app.media.db;

import app.fileutil.FileTypes;
import file.info.FileInfo;

public class ArchiveTable extends BaseMediaTable {

    @Override
    public String tableName() {
        return "archive";
    }

    @Override
    public boolean matches(FileInfo fi) {
        return !fi.isDirectory && FileTypes.ARCHIVE_EXTENSIONS.contains(fi.extension);
    }
}
