/*
 * Refreshes a file list when one of its display preferences changes; updateList gets true only for
 * a sort-mode change and false for size, thumbnail or view-mode changes.
 */
package app.folder;

import java.util.Objects;

import app.prefs.PrefListener;

public final class PrefChangeListener implements PrefListener {
    public final FileListFragment owner;

    public PrefChangeListener(FileListFragment fileListFragment) {
        this.owner = fileListFragment;
    }

    @Override // app.prefs.PrefListener
    public final void onPreferenceChanged(String key) {
        FileListFragment fileListFragment = this.owner;
        Objects.requireNonNull(fileListFragment);
        Objects.requireNonNull(key);
        switch (key) {
            case "file_size":
            case "file_thumbnail":
            case "file_view_mode":
                fileListFragment.updateList(false);
                return;
            case "file_sort_mode":
                fileListFragment.updateList(true);
                return;
            // Any other key is ignored, leaving the list as it is.
            default:
                return;
        }
    }
}
