/*
 * Stores non-directory files whose extension is in the video extension set, in the table named
 * video.
 */
package app.media.db;

import app.fileutil.FileTypes;
import file.info.FileInfo;

public class VideoTable extends BaseMediaTable {

    @Override
    public String tableName() {
        return "video";
    }

    @Override
    public boolean matches(FileInfo fi) {
        return !fi.isDirectory && FileTypes.VIDEO_EXTENSIONS.contains(fi.extension);
    }
}
