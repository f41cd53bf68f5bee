package fragment;

import android.os.Bundle;

import app.folder.FileListFragment;
import model.DocumentInfo;
import model.RootInfo;
import model.ScreenEntry;

/**
 * The page of a folder of a documents root (type 1) or of the recent documents (type 3).
 */
public class DirectoryFragment extends FileListFragment {

    /** The page entry that opens doc of root in a new tab; query, when set, searches the root. */
    public static ScreenEntry newInstance(int type, RootInfo root, DocumentInfo doc, String query) {
        String title = doc != null && doc.displayName != null ? doc.displayName
                : root != null ? root.title : null;
        ScreenEntry entry = new ScreenEntry(DirectoryFragment.class.getName(), title, false);
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putParcelable("root", root);
        args.putParcelable("doc", doc);
        args.putString("query", query);
        entry.args.putAll(args);
        return entry;
    }
}
