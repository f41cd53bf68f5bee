/*
 * Stores non-directory files whose extension is in the image extension set, in the table named
 * image.
 */
package app.media.db;

import app.fileutil.FileTypes;
import file.info.FileInfo;

public class ImageTable extends BaseMediaTable {

    @Override
    public String tableName() {
        return "image";
    }

    @Override
    public boolean matches(FileInfo fi) {
        return !fi.isDirectory && FileTypes.IMAGE_EXTENSIONS.contains(fi.extension);
    }
}
