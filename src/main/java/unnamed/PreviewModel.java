package unnamed;

/**
 * A file's preview, for Glide: a frame of a video, the icon of an APK, or the picture itself.
 */
public final class PreviewModel {
    public final String path;
    public final String mimeType;

    public PreviewModel(String path, String mimeType) {
        this.path = path;
        this.mimeType = mimeType;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PreviewModel && ((PreviewModel) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "preview:" + path;
    }
}
