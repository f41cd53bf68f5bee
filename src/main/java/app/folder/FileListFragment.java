package app.folder;

import app.scan.FileEntry;
import thumbnail.ThumbnailLoader;

/**
 * Concrete BaseFileListFragment. In the storage analyzer it browses the analysed tree.
 */
public class FileListFragment extends BaseFileListFragment {

    public static final int ZERO_FLAG = 0;

    /** Drops the thumbnail load of a row the list recycles (ThumbnailRecycler). */
    public final ThumbnailLoader thumbnailLoader = new ThumbnailLoader();

    /** Set by the storage analyzer: the analysed tree the list starts at, and the folder shown. */
    public FileEntry rootNode;
    public FileEntry currentNode;

    /** Reloads the folder shown (after the analysis changed it). */
    public void refresh() {
        onContentLoaded();
    }

    /** Steps up one folder within this list; false when it is at its first folder. */
    public boolean handleBack() {
        if (stack.size() > 1) {
            stack.pop();
            onContentLoaded();
            return true;
        }
        return false;
    }
}
