package unnamed;

import android.content.res.AssetFileDescriptor;
import android.graphics.Point;

/** A file system that can hand out a document's thumbnail. */
public interface ThumbnailFeature {
    AssetFileDescriptor openThumbnail(DocumentPath path, Point sizeHint);
}
