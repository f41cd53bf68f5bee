/*
 * Stores non-directory files whose extension is in the audio extension set, in the table named
 * audio.
 */
package app.media.db;

import app.fileutil.FileTypes;
import file.info.FileInfo;

public class AudioTable extends BaseMediaTable {

    @Override
    public String tableName() {
        return "audio";
    }

    @Override
    public boolean matches(FileInfo fi) {
        return !fi.isDirectory && FileTypes.AUDIO_EXTENSIONS.contains(fi.extension);
    }
}
