/*
 * Stores non-directory files whose extension is in the APK extension set, in the table named apk.
 */
package app.media.db;

import app.fileutil.FileTypes;
import file.info.FileInfo;

public class ApkTable extends BaseMediaTable {

    @Override
    public String tableName() {
        return "apk";
    }

    @Override
    public boolean matches(FileInfo fi) {
        return !fi.isDirectory && FileTypes.APK_EXTENSIONS.contains(fi.extension);
    }
}
