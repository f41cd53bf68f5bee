/*
 * Immutable tab-list row: title, file path, content uri and whether the tab has changes, which the
 * tab adapter shows as a leading star.
 */
package unnamed;

import android.net.Uri;

/** One row of the tab list. */
public final class TabInfo {
    public final String title;
    public final String path;
    public final Uri uri;
    public final boolean modified;

    public TabInfo(String title, String path, Uri uri, boolean modified) {
        this.title = title;
        this.path = path;
        this.uri = uri;
        this.modified = modified;
    }
}
