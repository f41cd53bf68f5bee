/*
 * Reads the root from the arguments in onCreate; each load then checks for a persisted grant on
 * Android/data, queries the root's child documents on a background thread and posts the result
 * back to replace apps. The adapter derives every row from position and needsGrant: a header row
 * at position 0, a grant row at position 1 only while needsGrant is set, and then one row per
 * entry in apps. needsGrant and apps are shared between the load and the adapter, and the adapter
 * is notified after each change to either.
 */
package app.folder;

import android.content.ContentResolver;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.R;

import java.util.ArrayList;
import java.util.List;

import app.concurrent.BackgroundExecutor;
import app.selection.SelectionFragment;
import app.storage.ExternalTreeAccess;
import app.ui.actions.ViewActionClickListener;
import model.DocumentInfo;
import model.RootInfo;

/**
 * The apps of an apps root ("root" argument), listed through the apps documents provider, under a
 * row that opens the apps analysis and, while the app may not read Android/data, a row that asks
 * for access to it.
 */
public class AppsFragment extends SelectionFragment {
    /**
     * View types for AppsAdapter; getItemViewType picks them from the position and needsGrant
     * alone, never from the entries in apps.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_GRANT = 1;
    private static final int TYPE_APP = 2;

    /**
     * Null when the arguments carry no "root"; onContentLoaded then returns without loading.
     */
    public RootInfo root;
    public final List<DocumentInfo> apps = new ArrayList<>();
    public final AppsAdapter appsAdapter = new AppsAdapter();
    /**
     * True while no persisted permission covers Android/data; it adds the grant row at position 1
     * and shifts every app row down by one.
     */
    public boolean needsGrant;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = requireArguments().getParcelable("root");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Assigned before super.onViewCreated is called, the same order BaseFileListFragment uses;
        // keep that order when changing either.
        layoutManager = new LinearLayoutManager(requireContext());
        super.onViewCreated(view, savedInstanceState);
        setListAdapter(appsAdapter);
        // Starts the first load here, since getView() is only non-null from this point and
        // onContentLoaded returns without it.
        onContentLoaded();
    }

    @Override
    public void onContentLoaded() {
        // Returns early when onCreate found no root or once the view is gone.
        if (root == null || getView() == null) return;
        String dataPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data";
        // Recomputed on each load, so the grant row goes away on the first load after access is
        // granted; the adapter is notified at once because the row count changes before the apps
        // arrive.
        needsGrant = !ExternalTreeAccess.Companion.hasPersistedPermission(requireContext(), dataPath);
        appsAdapter.notifyDataSetChanged();
        // The resolver, authority and document id are read here on the calling thread, so the
        // background task does not reach back into the fragment for them.
        ContentResolver resolver = requireContext().getContentResolver();
        String authority = root.authority;
        String documentId = root.documentId;
        BackgroundExecutor.execute(() -> {
            // Hidden entries are kept (showHidden true) and sort mode 0 puts folders first, then
            // orders by name ignoring case; null means the provider could not list the children.
            List<DocumentInfo> list = BaseFileListFragment.queryChildren(resolver,
                    DocumentsContract.buildChildDocumentsUri(authority, documentId), authority, true, 0);
            BackgroundExecutor.post(() -> {
                // Drops the result when the view was destroyed while the query ran.
                if (getView() == null) return;
                apps.clear();
                // A failed query leaves apps empty, so only the header and possibly the grant row
                // are shown.
                if (list != null) apps.addAll(list);
                appsAdapter.notifyDataSetChanged();
                setContentShown(true, false);
            });
        });
    }

    /** Asks the system folder picker for access to Android/data. */
    public class GrantAccessHolder extends ItemHolder {
        public GrantAccessHolder(View itemView) {
            super(itemView);
            // Action code 5 is passed with this holder; the header row passes code 4 with the
            // fragment instead.
            itemView.setOnClickListener(new ViewActionClickListener(this, 5));
        }
    }

    public class RowHolder extends ItemHolder {
        final ImageView icon;
        final TextView title;
        final TextView summary;

        RowHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            summary = itemView.findViewById(R.id.summary);
        }
    }

    public class AppsAdapter extends RecyclerView.Adapter<ItemHolder> {
        @Override
        public int getItemViewType(int position) {
            // Example: with needsGrant true, positions 0, 1 and 2 are header, grant and the first
            // app; with it false, position 1 is already the first app.
            if (position == 0) return TYPE_HEADER;
            if (position == 1 && needsGrant) return TYPE_GRANT;
            return TYPE_APP;
        }

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every row type inflates the same row layout, with its popup button hidden because
            // none of these rows has a menu.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_queue, parent, false);
            view.findViewById(R.id.button_popup).setVisibility(View.GONE);
            if (viewType == TYPE_GRANT) {
                return new GrantAccessHolder(view);
            }
            RowHolder holder = new RowHolder(view);
            if (viewType == TYPE_HEADER) {
                // The header listener is attached once when the holder is built, since that holder
                // only ever shows the header.
                view.setOnClickListener(new ViewActionClickListener(AppsFragment.this, 4));
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            int type = getItemViewType(position);
            View view = holder.itemView;
            TextView title = view.findViewById(R.id.title);
            TextView summary = view.findViewById(R.id.summary);
            ImageView icon = view.findViewById(R.id.icon);
            if (type == TYPE_HEADER) {
                title.setText(R.string.analyze_apps);
                summary.setText(null);
                icon.setImageResource(R.drawable.ic_root_analyze);
            } else if (type == TYPE_GRANT) {
                title.setText(R.string.grant_access);
                summary.setText(R.string.grant_data_access_summary);
                icon.setImageResource(R.drawable.ic_root_folder);
            } else {
                // The offset removes the extra rows: with needsGrant true, position 3 reads
                // apps.get(1); with it false, apps.get(2).
                DocumentInfo app = apps.get(position - (needsGrant ? 2 : 1));
                title.setText(app.displayName);
                summary.setText(app.summary);
                icon.setImageResource(R.drawable.ic_doc_generic);
                // Set again on every bind so a recycled view opens the app bound now, not the one
                // it showed before.
                view.setOnClickListener(v -> {
                    if (getActivity() instanceof DocumentsActivity) {
                        ((DocumentsActivity) getActivity()).openRootOrDocument(root, app);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // The header is always counted, so the count is at least 1 even with no apps;
            // needsGrant true and 5 apps gives 7.
            return 1 + (needsGrant ? 1 : 0) + apps.size();
        }
    }
}
