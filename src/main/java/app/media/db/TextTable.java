/*
 * Stores non-directory files whose extension is in the text extension set, in the table named
 * text.
 */
package app.media.db;

import app.fileutil.FileTypes;
import file.info.FileInfo;

public class TextTable extends BaseMediaTable {

    @Override
    public String tableName() {
        return "text";
    }

    @Override
    public boolean matches(FileInfo fi) {
        return !fi.isDirectory && FileTypes.TEXT_EXTENSIONS.contains(fi.extension);
    }
}
