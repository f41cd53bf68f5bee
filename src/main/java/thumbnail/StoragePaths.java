/*
 * Holds two fixed lists of absolute paths under public external storage, resolved once when the
 * class loads.
 */
package thumbnail;

import android.os.Environment;

import java.util.Arrays;
import java.util.List;

public class StoragePaths {
    /**
     * Five entries, with both "download" and "downloads" present; the lowercase names go to
     * getExternalStoragePublicDirectory as given.
     */
    public static List<String> publicDirs = Arrays.asList(Environment.getExternalStoragePublicDirectory("android").getAbsolutePath(), Environment.getExternalStoragePublicDirectory("dcim").getAbsolutePath(), Environment.getExternalStoragePublicDirectory("pictures").getAbsolutePath(), Environment.getExternalStoragePublicDirectory("download").getAbsolutePath(), Environment.getExternalStoragePublicDirectory("downloads").getAbsolutePath());
    /**
     * Only the camera and pictures directories, a subset of publicDirs.
     */
    public static List<String> mediaDirs = Arrays.asList(Environment.getExternalStoragePublicDirectory("dcim").getAbsolutePath(), Environment.getExternalStoragePublicDirectory("pictures").getAbsolutePath());
}
