package thumbnail;

import android.graphics.Bitmap;

/** A thumbnail a cloud file system made for one file. */
public class ThumbnailResult {
    public final Bitmap bitmap;

    public ThumbnailResult(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
