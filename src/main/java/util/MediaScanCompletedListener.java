package util;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.velvonor.file.explorer.FileApp;

/**
 * Tells observers of the scanned file's media uri that it changed, so open lists refresh.
 */
public class MediaScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
    @Override
    public void onScanCompleted(String path, Uri uri) {
        if (uri != null) {
            FileApp.getResolver().notifyChange(uri, null);
        }
    }
}
