package unnamed;

/** Told when a tab has closed, with the file path and encoding it had. */
public interface SaveCallback {
    void onClosed(String path, String encoding);
}
