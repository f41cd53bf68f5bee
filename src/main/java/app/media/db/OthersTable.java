/*
 * Collects every non-directory file whose extension is in none of the image, audio, video, text,
 * archive or APK sets, storing it in the table named others.
 */
package app.media.db;

import app.fileutil.FileTypes;
import file.info.FileInfo;

public class OthersTable extends BaseMediaTable {

    @Override
    public String tableName() {
        return "others";
    }

    @Override
    public boolean matches(FileInfo fi) {
        return !fi.isDirectory &&
                !FileTypes.IMAGE_EXTENSIONS.contains(fi.extension) &&
                !FileTypes.AUDIO_EXTENSIONS.contains(fi.extension) &&
                !FileTypes.VIDEO_EXTENSIONS.contains(fi.extension) &&
                !FileTypes.TEXT_EXTENSIONS.contains(fi.extension) &&
                !FileTypes.ARCHIVE_EXTENSIONS.contains(fi.extension) &&
                !FileTypes.APK_EXTENSIONS.contains(fi.extension);
    }
}
