package unnamed;

import android.net.Uri;

/** The bytes of a document, by its uri, for Glide. */
public final class StreamModel {
    public final Uri uri;

    public StreamModel(Uri uri) {
        this.uri = uri;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StreamModel && ((StreamModel) o).uri.equals(uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    @Override
    public String toString() {
        return uri.toString();
    }
}
