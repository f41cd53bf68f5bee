package stream;

import android.content.ContentResolver;
import android.net.Uri;

import com.velvonor.file.explorer.FileApp;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Opens a stream that writes a file: directly for file:// uris, through the owning documents
 * provider otherwise. length is the number of bytes that will be written.
 */
public final class StreamOpener {
    private StreamOpener() {
    }

    public static OutputStream open(Uri uri, long length) throws FileNotFoundException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new FileOutputStream(uri.getPath());
        }
        OutputStream stream = FileApp.getResolver().openOutputStream(uri, "wt");
        if (stream == null) {
            throw new FileNotFoundException("Can't write " + uri);
        }
        return stream;
    }
}
