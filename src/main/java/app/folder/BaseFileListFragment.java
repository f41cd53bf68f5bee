/*
 * Shows one page of documents: onCreate takes the root, optional search query and starting
 * document from the arguments and puts the document on stack, and onContentLoaded loads whatever
 * is on top of stack. A load refreshes the paste panel, tab title, breadcrumb and folder watcher,
 * then queues the provider query on that authority's serial executor and posts the sorted result
 * back, where a generation counter discards results of superseded loads. updateList applies a
 * result, switching between grid and list layouts when the view-mode setting changed. Selected
 * rows and each row's popup menu both lead to handleMenuAction; the casts to FileListFragment mean
 * the page must be that subclass at runtime.
 */
package app.folder;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.velvonor.file.explorer.DisplayState;
import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import app.callbacks.ActionDispatcher;
import app.fileutil.BaseAsyncTask;
import app.fileutil.ProviderExecutor;
import app.prefs.PrefStore;
import app.util3.ViewUtils;
import com.velvonor.file.explorer.ui.addressbar.PathIndicatorView;
import filewatch.PathWatcher;
import thumbnail.ThumbnailLoader;
import thumbtask.ProviderThumbnailTask;
import navigation.TabManager;
import app.prefs.AppSettings;
import app.selection.SelectionTracker;
import app.ui.RecyclerContentFragment;
import app.ui.RecyclerContentFragment.TouchInterceptor.ItemClickListener;
import model.ActionBarHelper;
import model.DocumentInfo;
import model.RootInfo;

/**
 * Lists the children of a document through its documents provider: folders first, then files,
 * each with its name, size and date. Tapping a folder walks into it (the page's stack grows, and
 * Back steps out again); tapping a file opens it. Arguments: "root", "doc", "type" and "query"
 * (a search within the root instead of a folder's children).
 */
public class BaseFileListFragment extends RecyclerContentFragment {
    /**
     * Values of the "type" argument; TYPE_NORMAL is used when the argument is absent.
     */
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_RECENT = 3;
    public static final int NO_FLAGS = 0;

    /**
     * Null when the host is not a DocumentsActivity; opening files, the selection tracker,
     * hidden-file lookup and tab titles all check for that.
     */
    public DocumentsActivity activity;
    public RootInfo root;
    public int type = TYPE_NORMAL;
    /**
     * When non-null, loads run a provider search within the root instead of listing a folder, and
     * no folder watcher is set up.
     */
    public String query;
    /** The documents walked into, newest first; the activity reads it as the page's stack. */
    public final ActionBarHelper stack = new ActionBarHelper();
    /** What a tap on a row does; the adapter's listener is set back to it after a prefetch. */
    public final ItemListener itemListener = this::openDocument;
    /** The rows; hides RecyclerContentFragment's field of the same name with the concrete type. */
    public final DocumentListAdapter adapter = new DocumentListAdapter();
    /**
     * Cleared in onDestroyView, which is why updateList checks it for null.
     */
    public SwipeRefreshLayout swipeRefresh;
    /** The breadcrumb of the folder shown; a click on a segment opens that parent. */
    public PathIndicatorView addressbar;
    /** Reloads the list when files are added, removed or written in the folder shown. */
    public PathWatcher folderWatcher;
    /** The document the list was asked to bring into view, if any. */
    public DocumentInfo anchorDocument;
    /** The rows picked for an action; null outside the main screen. */
    public SelectionTracker selectionHelper;
    /** Reloads the list when a list display setting changes. */
    public PrefChangeListener prefChangeListener;
    /**
     * Registered in onViewCreated and unregistered with the same list in onDestroyView.
     */
    private static final List<String> PREF_KEYS =
            java.util.Arrays.asList("file_size", "file_thumbnail", "file_view_mode", "file_sort_mode");
    /** Counts loads, so a slower earlier load cannot replace the list of a later one. */
    private int loadGeneration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        root = args.getParcelable("root");
        type = args.getInt("type", TYPE_NORMAL);
        query = args.getString("query");
        stack.root = root;
        DocumentInfo doc = args.getParcelable("doc");
        // Without a "doc" argument the stack stays empty and onContentLoaded returns without
        // loading anything.
        if (doc != null) {
            stack.push(doc);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadingMessage = getString(R.string.loading);
        View view = inflater.inflate(R.layout.fragment_directory, container, false);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        // Both listeners take this fragment cast to FileListFragment, so an instance of any other
        // subclass throws ClassCastException here.
        swipeRefresh.setOnRefreshListener(new RefreshListener((FileListFragment) this));
        addressbar = view.findViewById(R.id.addressbar);
        addressbar.setIndicatorListener(new RefreshListener((FileListFragment) this));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        FragmentActivity host = requireActivity();
        activity = host instanceof DocumentsActivity ? (DocumentsActivity) host : null;
        // Built only once per fragment instance; a recreated view keeps the tracker, which stays
        // bound to the same final adapter.
        if (activity != null && selectionHelper == null) {
            selectionHelper = new SelectionTracker(activity, adapter);
            selectionHelper.callbackWrapper = selectionHelper.new ActionCallbackWrapper();
            selectionHelper.callbackWrapper.callback = new SelectionActions();
        }
        // A new listener per view, removed again in onDestroyView so no listener outlives the view
        // it reloads.
        prefChangeListener = new PrefChangeListener((FileListFragment) this);
        AppSettings.registerListeners(PREF_KEYS, prefChangeListener);
        // adapter.grid holds the last mode updateList applied, so a recreated view starts in that
        // layout; grid mode shows 4 cells per row.
        layoutManager = adapter.grid ? new GridLayoutManager(host, 4) : new LinearLayoutManager(host);
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setRecyclerListener(new ThumbnailRecycler((FileListFragment) this));
        setListAdapter(adapter);
        onContentLoaded();
    }

    @Override
    public void onDestroyView() {
        AppSettings.unregisterListeners(PREF_KEYS, prefChangeListener);
        // Stops the watcher so file events no longer post reloads for a view that is gone.
        watchFolder(null);
        swipeRefresh = null;
        super.onDestroyView();
    }

    @Override
    public ActionBarHelper createContentHelper() {
        // The inherited content helper is the same stack object, so the activity and this page
        // work on one history.
        return stack;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /** Opens a folder in this page, or hands a file to the activity to open. */
    public void openDocument(DocumentInfo doc) {
        if (doc == null) return;
        if (doc.isDirectory()) {
            // The pop loop below ends only because contains found doc, so equals must match the
            // same entry for both calls.
            if (stack.contains(doc)) {
                // A folder already walked through (a breadcrumb parent): step back up to it.
                while (!doc.equals(stack.peek())) stack.pop();
            } else {
                stack.push(doc);
            }
            // Reloads for the new top of stack; opening a file leaves the stack unchanged.
            onContentLoaded();
        } else if (activity != null) {
            activity.openFile(doc, null);
        }
    }

    /** (Re)loads the list of the document on top of the stack. */
    @Override
    public void onContentLoaded() {
        DocumentInfo doc = stack.peek();
        // Nothing is loaded until a document is on the stack and the view exists.
        if (doc == null || getView() == null) return;
        // Panel, tab title and breadcrumb follow the folder before the query runs, so they change
        // even when the load later fails.
        updateMovePanel();
        updateTabTitle(doc);
        addressbar.setDocInfo(doc);
        // Only local documents have a path to watch; any other document removes the previous
        // watcher.
        watchFolder(doc.isLocal() ? doc.path : null);
        showLoadingState(true);
        // Each load takes a new number and its posted result is applied only if no later load
        // started meanwhile; e.g. load 3 finishing after load 4 began sees 3 != 4 and is dropped.
        int generation = ++loadGeneration;
        ContentResolver resolver = requireContext().getContentResolver();
        // Settings are read here, so the query uses the values in force when the load started, not
        // when it runs.
        boolean showHidden = showHiddenFiles();
        int sortMode = AppSettings.getFileSortMode();
        // A search needs both a query and a root, since it uses the root's id; otherwise the
        // folder's children are listed, with its filter type added when it has one.
        Uri uri = query != null && root != null
                ? DocumentsContract.buildSearchDocumentsUri(doc.authority, root.rootId, query)
                : withType(DocumentsContract.buildChildDocumentsUri(doc.authority, doc.documentId), doc);
        // Loads for the same provider queue one behind another on this executor.
        Executor executor = ProviderExecutor.forAuthority(doc.authority);
        try {
            executor.execute(() -> {
                List<DocumentInfo> children = queryChildren(resolver, uri, doc.authority, showHidden, sortMode);
                // The result goes back through the inherited handler instead of touching views
                // from the executor thread.
                handler.post(() -> {
                    if (generation != loadGeneration || getView() == null) return;
                    updateList(children);
                });
            });
        } catch (RejectedExecutionException e) {
            // When the executor refuses the task, the failure text is shown at once.
            updateList(null);
        }
    }

    /** The children of a document narrowed by a filter (its uri's "type") are asked for with that type. */
    private static Uri withType(Uri uri, DocumentInfo doc) {
        // A null type from FilterHost.typeOf leaves the uri as it was.
        String type = browser.FilterHost.typeOf(doc);
        return type != null ? uri.buildUpon().appendQueryParameter("type", type).build() : uri;
    }

    /** Watches the folder at path (none when null) and reloads the list when its entries change. */
    public void watchFolder(String path) {
        if (folderWatcher != null) {
            // Asking again for the path already watched returns here, so repeated reloads of one
            // folder keep a single watcher.
            if (folderWatcher.path.equals(path)) return;
            folderWatcher.unregister();
            folderWatcher = null;
        }
        // A null path or an active search leaves no watcher at all.
        if (path == null || query != null) return;
        // Creations, deletions, moves in or out and finished writes trigger a reload; other events
        // in the folder do not.
        int mask = android.os.FileObserver.CREATE | android.os.FileObserver.DELETE | android.os.FileObserver.MOVED_FROM
                | android.os.FileObserver.MOVED_TO | android.os.FileObserver.CLOSE_WRITE;
        folderWatcher = new PathWatcher(path, mask) {
            @Override
            public void onFileEvent(int event, String name) {
                handler.post(() -> {
                    // The check ignores events from a watcher that has since been replaced or
                    // unregistered, and events that arrive after the view is gone.
                    if (folderWatcher == this && getView() != null) onContentLoaded();
                });
            }
        };
        folderWatcher.register();
    }

    private boolean showHiddenFiles() {
        // False outside a DocumentsActivity or when it has no display state.
        if (activity == null) return false;
        DisplayState state = activity.getDisplayState();
        return state != null && state.showHiddenFiles;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back in front points the paste panel at this page's folder again.
        updateMovePanel();
    }

    /** The page's tab shows the name of the folder the page is in. */
    public void updateTabTitle(DocumentInfo doc) {
        // Looks for the tab entry whose fragment is this page; with no match every tab is left
        // unchanged.
        if (activity == null || activity.tabManager == null || doc.displayName == null) return;
        TabManager tabs = activity.tabManager;
        for (int i = 0; i < tabs.entries.size(); i++) {
            if (tabs.getFragment(i) == this) {
                // Both the stored entry title and the visible tab text are set, so they stay in
                // step.
                tabs.entries.get(i).title = doc.displayName;
                TabLayout.Tab tab = tabs.tabLayout.getTabAt(i);
                if (tab != null) tab.setText(doc.displayName);
                return;
            }
        }
    }

    /** An open paste panel follows the folder this page shows while the page is in front. */
    public void updateMovePanel() {
        // Only a resumed page moves the panel, so pages in other tabs do not overwrite its folder.
        if (activity == null || !isResumed()) return;
        MoveFragment move = MoveFragment.findMoveFragment(activity.getSupportFragmentManager());
        if (move != null) {
            move.cwd = stack.peek();
            move.updatePath();
        }
    }

    /**
     * Null when the provider could not list the folder. Folders come first; sortMode 0 orders by
     * name, 1 by date (newest first), 2 by size (largest first).
     */
    public static List<DocumentInfo> queryChildren(ContentResolver resolver, Uri uri, String authority,
                                                   boolean showHidden, int sortMode) {
        List<DocumentInfo> children = new ArrayList<>();
        // The cursor is closed by try-with-resources on every path; a null cursor or any exception
        // while reading yields null rather than a partial list.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor == null) return null;
            while (cursor.moveToNext()) {
                // Rows of the recents list name the provider they come from.
                String rowAuthority = DocumentInfo.getString(cursor, DocumentInfo.COLUMN_AUTHORITY);
                DocumentInfo child = DocumentInfo.fromCursor(cursor, rowAuthority != null ? rowAuthority : authority);
                // A name starting with a dot is skipped unless showHidden is set; rows with no
                // name are always kept.
                if (!showHidden && child.displayName != null && child.displayName.startsWith(".")) {
                    continue;
                }
                children.add(child);
            }
        } catch (Exception e) {
            return null;
        }
        // Example with sortMode 2: folder B, file a (10 bytes) and file c (30 bytes) sort as B, c,
        // a; equal dates or sizes, and any other mode, fall back to names compared ignoring case,
        // with a null name counted as empty.
        Collections.sort(children, (a, b) -> {
            if (a.isDirectory() != b.isDirectory()) return a.isDirectory() ? -1 : 1;
            if (sortMode == 1 && a.lastModified != b.lastModified) return Long.compare(b.lastModified, a.lastModified);
            if (sortMode == 2 && a.size != b.size) return Long.compare(b.size, a.size);
            String an = a.displayName != null ? a.displayName : "";
            String bn = b.displayName != null ? b.displayName : "";
            return an.compareToIgnoreCase(bn);
        });
        return children;
    }

    /** Shows the folder again with the current settings; resort when the order changed. */
    public void updateList(boolean resort) {
        // A full reload, which reads the sort mode, view mode and hidden-file setting afresh.
        onContentLoaded();
    }

    /**
     * Applies a finished load: null means the provider could not list the folder, an empty list
     * means the folder is empty.
     */
    public void updateList(List<DocumentInfo> children) {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        // View mode 1 shows a grid of icons, any other mode the list of rows.
        boolean grid = AppSettings.getFileViewMode() == 1;
        // Only on a change of mode is the layout manager swapped and the adapter set again, so
        // existing rows are rebuilt with the other item layout.
        if (recyclerView != null && adapter.grid != grid) {
            adapter.grid = grid;
            recyclerView.setLayoutManager(grid ? new GridLayoutManager(requireContext(), 4)
                    : new LinearLayoutManager(requireContext()));
            recyclerView.setAdapter(adapter);
        }
        adapter.setItems(children != null ? children : Collections.emptyList());
        setContentShown(true, false);
        if (children == null) {
            setEmptyText(getString(R.string.folder_load_failed));
        } else {
            // An empty string clears any earlier message once the folder has rows.
            setEmptyText(children.isEmpty() ? getString(R.string.empty_folder) : "");
        }
    }

    /** The documents of the selected rows, in list order. */
    public ArrayList<DocumentInfo> getSelectedDocuments() {
        ArrayList<DocumentInfo> docs = new ArrayList<>();
        if (selectionHelper == null) return docs;
        // Selection is kept by position, so the documents returned are those at the selected
        // positions of the list shown now.
        for (int i = 0; i < adapter.items.size(); i++) {
            if (selectionHelper.isSelected(i)) docs.add(adapter.items.get(i));
        }
        return docs;
    }

    /**
     * Runs a document action on docs: copy or cut opens the paste panel (MoveFragment), details
     * shows the details dialog, select all selects every row. False for other items.
     */
    public boolean handleMenuAction(MenuItem item, ArrayList<DocumentInfo> docs) {
        int id = item.getItemId();
        if (id == R.id.menu_copy || id == R.id.menu_cut) {
            // The item counts as handled even when nothing is done, so the menu does not look for
            // another handler.
            if (docs.isEmpty() || activity == null) return true;
            FragmentManager fm = activity.getSupportFragmentManager();
            // Committing a transaction after state is saved throws IllegalStateException, so the
            // action is dropped instead.
            if (fm.isStateSaved()) return true;
            MoveFragment old = MoveFragment.findMoveFragment(fm);
            MoveFragment panel = new MoveFragment();
            Bundle args = new Bundle();
            args.putParcelableArrayList("doc_list", docs);
            // Cut is the same panel with delete_after set.
            args.putBoolean("delete_after", id == R.id.menu_cut);
            panel.setArguments(args);
            // One panel at a time: an open one is removed before the new one is added under the
            // tag "MoveFragment".
            if (old != null) {
                fm.beginTransaction().remove(old).commit();
            }
            fm.beginTransaction().add(R.id.root_view, panel, "MoveFragment").commit();
            selectionHelper.clearSelection();
            return true;
        } else if (id == R.id.menu_rename) {
            // Several documents open the batch rename layout seeded from the first; a single one
            // gets a plain name field; an empty list does nothing yet still returns true.
            if (docs.size() > 1 && activity != null) {
                View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_batch_rename, null);
                RenamePanel panel = new RenamePanel(view, docs.get(0));
                new AlertDialog.Builder(requireContext())
                        .setTitle(R.string.menu_rename)
                        .setView(view)
                        .setPositiveButton(android.R.string.ok, new BookmarkDialogListener(activity, docs, panel, 0))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                selectionHelper.clearSelection();
            } else if (docs.size() == 1 && activity != null) {
                DocumentInfo doc = docs.get(0);
                EditText name = new EditText(requireContext());
                name.setSingleLine(true);
                name.setText(doc.displayName);
                new AlertDialog.Builder(requireContext())
                        .setTitle(R.string.menu_rename)
                        .setView(name)
                        .setPositiveButton(android.R.string.ok, new RenameConfirmListener(name, doc, activity))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                selectionHelper.clearSelection();
            }
            return true;
        } else if (id == R.id.menu_info) {
            if (!docs.isEmpty()) {
                // Details always cover the first document only, even when several are selected.
                DocumentDetailDialog.show(getParentFragmentManager(), docs.get(0), true);
            }
            return true;
        } else if (id == R.id.menu_share) {
            ViewUtils.instance.shareFiles(requireActivity(), docs);
            selectionHelper.clearSelection();
            return true;
        } else if (id == R.id.menu_select_all) {
            // Marks every row by position; unlike the other actions it leaves the selection in
            // place.
            for (int i = 0; i < adapter.items.size(); i++) {
                selectionHelper.setSelected(i, true, true);
            }
            return true;
        }
        return false;
    }

    /** The action bars shown while rows are selected. */
    public class SelectionActions implements SelectionTracker.SelectionCallback {
        @Override
        public void onItemStateChanged(ActionMode mode, int item, long id, boolean checked) {
            // The title shows how many rows are selected, and the changed row is rebound so its
            // activated state follows.
            mode.setTitle(String.valueOf(selectionHelper.selectedCount));
            adapter.notifyItemChanged(item);
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            requireActivity().getMenuInflater().inflate(R.menu.document_actions, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return handleMenuAction(item, getSelectedDocuments());
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Rebinds every row so none stays drawn as selected after the mode ends.
            adapter.notifyDataSetChanged();
        }
    }

    public interface ItemListener {
        void onItemClick(DocumentInfo doc);
    }

    /** One row per document: icon, name, and size (files) and date. */
    public class DocumentListAdapter extends RecyclerView.Adapter<DocumentListAdapter.Holder> {
        /**
         * Replaced as a whole by setItems; its positions are the ones the selection tracker, click
         * listener and popup use.
         */
        public final List<DocumentInfo> items = new ArrayList<>();
        /**
         * Starts as itemListener; when null, taps on rows do nothing.
         */
        public ItemListener listener = itemListener;
        /** Rows are laid out as grid cells (icon above the name). */
        public boolean grid;

        public DocumentListAdapter() {
            // Selected rows follow their documents when a reload moves them.
            setHasStableIds(true);
        }

        @Override
        public long getItemId(int position) {
            DocumentInfo doc = items.get(position);
            // The id hashes the string of authority, a slash and document id, so the same document
            // gets the same id after every reload.
            return (doc.authority + "/" + doc.documentId).hashCode();
        }

        public void setItems(List<DocumentInfo> documents) {
            items.clear();
            // The entries are copied, so later changes to the passed list do not change the rows.
            items.addAll(documents);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The view type is not consulted; grid at creation time picks the layout, which is why
            // updateList sets the adapter again when grid changes.
            return new Holder(LayoutInflater.from(parent.getContext())
                    .inflate(grid ? R.layout.item_document_grid : R.layout.item_document, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            DocumentInfo doc = items.get(position);
            holder.title.setText(doc.displayName);
            holder.icon.setImageResource(doc.isDirectory() ? R.drawable.ic_root_folder : R.drawable.ic_doc_generic);
            // The tag is cleared on every bind, before any thumbnail task is started for this
            // view.
            holder.icon.setTag(null);
            // A thumbnail is requested only when the provider flags support for it and thumbnails
            // are enabled; otherwise the plain icon set above stays.
            if ((doc.flags & DocumentsContract.Document.FLAG_SUPPORTS_THUMBNAIL) != 0 && AppSettings.isThumbnailEnabled()) {
                int px = holder.icon.getLayoutParams().width;
                // The requested size is square, both sides equal to the icon's layout width.
                new ProviderThumbnailTask(doc.derivedUri, holder.icon, new android.graphics.Point(px, px), doc.lastModified,
                        doc.path, doc.mimeType, new ActionDispatcher(holder.icon, ThumbnailLoader.sDefaultCallback, 8), true)
                        .executeOnExecutor(BaseAsyncTask.executor);
            }
            // Size is shown for files with a known size of 0 or more, when the "file_size" setting
            // is on, which defaults to true.
            holder.size.setText(!doc.isDirectory() && doc.size >= 0 && PrefStore.getBoolean("file_size", true)
                    ? Formatter.formatShortFileSize(holder.itemView.getContext(), doc.size) : "");
            // A date of 0 or less shows nothing.
            holder.date.setText(doc.lastModified > 0
                    ? DateUtils.formatDateTime(holder.itemView.getContext(), doc.lastModified,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL)
                    : "");
            // The activated state marks selected rows; without a tracker no row is activated.
            holder.itemView.setActivated(selectionHelper != null && selectionHelper.isSelected(position));
            if (holder.menu != null) {
                holder.menu.setOnClickListener(v -> {
                    // The position is read at click time rather than bind time, so a row that
                    // moved acts on its current document, and a row being removed (NO_POSITION) is
                    // ignored.
                    int pos = holder.getBindingAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    PopupMenu popup = new PopupMenu(v.getContext(), v);
                    popup.inflate(R.menu.document_actions);
                    // The popup acts on a single row, so select all is removed from its menu.
                    popup.getMenu().removeItem(R.id.menu_select_all);
                    // Another cast to FileListFragment; the popup's actions go through the
                    // listener for this row's position.
                    popup.setOnMenuItemClickListener(new MenuItemClickListener((FileListFragment) BaseFileListFragment.this, pos));
                    popup.show();
                });
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class Holder extends SelectionTracker.SelectionViewHolder {
            final ImageView icon;
            final TextView title;
            final TextView size;
            final TextView date;
            final View menu;

            Holder(View itemView) {
                super(itemView);
                // Holders take the selection tracker when they are built; it is null outside a
                // DocumentsActivity.
                tracker = selectionHelper;
                clickListener = new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // A tap sends the document at that position to listener; NO_POSITION or a
                        // null listener does nothing.
                        if (position != RecyclerView.NO_POSITION && listener != null) {
                            listener.onItemClick(items.get(position));
                        }
                    }

                    // Long presses and the selection callback do nothing here.
                    @Override
                    public void onItemLongClick(View view, int position) {
                    }

                    @Override
                    public void onItemSelected(View view, int position) {
                    }
                };
                icon = itemView.findViewById(R.id.icon_thumb);
                title = itemView.findViewById(R.id.title);
                size = itemView.findViewById(R.id.size);
                date = itemView.findViewById(R.id.date);
                // Null when the item layout has no popup button; onBindViewHolder checks for that
                // before adding the menu.
                menu = itemView.findViewById(R.id.button_popup);
            }
        }
    }
}
