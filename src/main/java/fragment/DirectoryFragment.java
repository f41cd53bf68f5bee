package fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.R;

import app.folder.FileListFragment;
import browser.FilterBar;
import contract.ContentHost;
import model.DocumentInfo;
import model.RootInfo;
import model.ScreenEntry;

/**
 * The page of a folder of a documents root (type 1) or of the recent documents (type 3).
 */
public class DirectoryFragment extends FileListFragment {
    /** The filter row of a library page (documents, recent files), under the path bar; null elsewhere. */
    public FilterBar filterBar;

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

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        filterBar = FilterBar.attach(this, (ViewGroup) view);
    }

    /** The create button of a folder: new folder and new file. */
    @Override
    public int getMenuResId() {
        return R.menu.menu_fab_directory;
    }

    /**
     * The create button only where the folder shown takes new items, and not while searching
     * (the activity's canCreateItems takes a page's offer as it is).
     */
    @Override
    public boolean isFabEnabled() {
        DocumentInfo cwd = stack.peek();
        return cwd != null && cwd.canCreate() && query == null && getActivity() instanceof DocumentsActivity
                && ((DocumentsActivity) getActivity()).displayState.currentSearch == null;
    }

    /** The create items go to the activity, which opens the create dialogs. */
    @Override
    public ContentHost getContentHost() {
        return item -> ((DocumentsActivity) requireActivity()).onMenuItemClick(item);
    }
}
