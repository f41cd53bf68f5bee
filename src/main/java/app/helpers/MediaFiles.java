package app.helpers;

import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

/** Media store tables by file path. */
public class MediaFiles {

    /** The media store table whose _data column holds this path: images, video, audio, or the files table. */
    public static Uri contentUriForPath(String path) {
        int dot = path.lastIndexOf('.');
        String mime = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase());
        if (mime != null) {
            if (mime.startsWith("image/")) return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            if (mime.startsWith("video/")) return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            if (mime.startsWith("audio/")) return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
        return MediaStore.Files.getContentUri("external");
    }
}
