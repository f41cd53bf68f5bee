package fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonor.file.explorer.R;

import model.RootInfo;

/**
 * The rows of the roots drawer. DocumentsAcViewModel puts them into the groups and
 * app.ui.actions.ExpandableGroupAdapter shows them as the children of each group.
 */
public final class RootsAdapter {
    private RootsAdapter() {
    }

    /** A row that opens [root] when tapped. */
    public static class RootItem {
        public final RootInfo root;

        public RootItem(RootInfo root) {
            this.root = root;
        }

        public View getView(View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_root, parent, false);
            }
            ImageView icon = view.findViewById(R.id.icon);
            TextView title = view.findViewById(R.id.title);
            TextView summary = view.findViewById(R.id.summary);
            icon.setImageResource(root.icon != 0 ? root.icon : R.drawable.ic_root_folder);
            title.setText(root.title);
            String text = root.summary;
            summary.setText(text);
            summary.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
            return view;
        }
    }

    /** A bookmarked folder; it opens like any other root. */
    public static class BookmarkItem extends RootItem {
        public BookmarkItem(RootInfo root) {
            super(root);
        }
    }
}
