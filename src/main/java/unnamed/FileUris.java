package unnamed;

import android.net.Uri;

import androidx.core.content.FileProvider;

import com.velvonor.file.explorer.FileApp;

import java.io.File;

/** Content uris of the app's FileProvider (ContentFileProvider) for files it hands to other apps. */
public final class FileUris {
    private FileUris() {
    }

    public static Uri toContentUri(File file) {
        return FileProvider.getUriForFile(FileApp.instance, "com.velvonor.file.explorer.FileProvider", file);
    }
}
