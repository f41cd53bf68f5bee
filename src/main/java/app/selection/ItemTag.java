package app.selection;

/** Work a list row has running for its item (tagged on the row's size view); cancelled when the row is recycled. */
public interface ItemTag {
    void cancel();
}
