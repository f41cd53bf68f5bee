package app.folder;

/**
 * Concrete BaseFileListFragment; it adds only a zero constant.
 */
public class FileListFragment extends BaseFileListFragment {

    public static final int ZERO_FLAG = 0;
}
