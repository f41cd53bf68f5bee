/*
 * Runs the main file-browser screen: a ViewPager2 of tab pages held by TabManager, a roots drawer,
 * a toolbar with search, and a floating action menu. Launch intents, new intents and launcher
 * shortcuts all pass through handleIntent, which routes to openRoot or openRootOrDocument; those
 * turn a root or document into a ScreenEntry handed to openScreen, or start a separate activity.
 * DisplayState is shared, mutable view state written by the preference listener, menu actions and
 * onResume, and read by menus and pages. It is saved with the tab pages in onSaveInstanceState and
 * read back in onCreate, where its restored flag keeps the launch intent from being handled twice.
 * After each navigation, openRootOrDocument refreshes the navigation button, the options menu and
 * the action button through setupNavigationButton and updateFabState.
 */
package com.velvonor.file.explorer;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.airbnb.lottie.LottieCompositionFactory;
import com.google.android.material.tabs.TabLayoutMediator;
import com.velvonor.file.explorer.boost.BoostActivity;
import com.velvonor.file.explorer.provider.ExternalStorageProvider;
import com.velvonor.file.explorer.setting.SettingsActivity;
import com.velvonor.file.explorer.ui.DocumentRootView;
import com.velvonor.file.explorer.ui.FloatingActionsMenu;

import com.velvonor.file.explorer.fragment.AnalyzeFragment;
import app.folder.AppsFragment;
import app.folder.ConnectionsFragment;
import app.folder.CreateDirDialog;
import app.folder.CreateFileDialog;
import fragment.DirectoryFragment;
import app.folder.FileListFragment;
import app.folder.HomeFragment;
import app.folder.MoveFragment;
import app.folder.QueueFragment;
import fragment.RootsAdapter;
import app.folder.StorageCleanFragment;
import app.folder.TransferFragment;
import fragment.TransferToPcFragment;

import app.fileutil.BaseAsyncTask;
import app.fileutil.ContentNotifier;
import app.fileutil.ProviderExecutor;
import app.fileutil.PermissionList;
import misc.TreeUris;

import model.ActionBarHelper;
import model.DocumentInfo;
import model.DocumentOps;
import model.RootInfo;
import model.ScreenEntry;

import navigation.DrawerHelper;
import navigation.PageChangeListener;
import navigation.TabConfigurator;
import navigation.TabFragmentCallback;
import navigation.TabManager;
import navigation.TabPagerAdapter;

import app.ui.BaseActivity;
import app.ui.BaseFragment;
import app.ui.ContentBaseFragment;
import app.ui.SettingsFragment;

import app.prefs.AppSettings;
import app.prefs.PrefListener;
import app.prefs.PrefStore;

import contract.ContentHost;
import contract.MenuListener;
import contract.RecyclerViewProvider;

import analytics.Analytics;
import app.billing.BillingManager;
import network.Connection;
import app.concurrent.BackgroundExecutor;
import app.files.FeatureFlags;
import app.util3.ViewUtils;
import app.ui.listeners.OperationClickListener;
import paths.DocumentPaths;
import permission.PermissionUtils;
import shortcut.EventWrapper;
import app.util.AttrUtils;
import app.toolbar.BottomToolsController;
import explorer.viewmodel.DocumentsAcViewModel;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

/**
 * Hosts the tabbed browser and serves as the BaseDocumentsActivity that pages query for the
 * current root, current document and display state; it also receives roots-drawer menu clicks.
 */
public class DocumentsActivity extends BaseDocumentsActivity
        implements MenuItem.OnMenuItemClickListener {

    /**
     * Alias for this, so code in anonymous and inner classes can pass the activity without writing
     * the qualified form.
     */
    public final DocumentsActivity self = DocumentsActivity.this;
    public DocumentRootView rootView;
    public Toolbar toolbar;
    public SearchView searchView;
    public FloatingActionsMenu fabMenu;
    public DrawerHelper drawerHelper;
    public View drawerRootsView, infoContainer;
    public ActionBarDrawerToggle drawerToggle;
    /**
     * Read from a resource flag in onCreate. When true, no DrawerHelper is built, isDrawerOpen
     * reports false and setDrawerOpen returns at once.
     */
    public boolean showAsDialog;
    public boolean searchIconified;
    /**
     * Set just before a collapse made by the code itself, so the collapse listener keeps
     * displayState.currentSearch instead of clearing it; the listener resets it to false.
     */
    public boolean pendingCollapse;
    /**
     * True while the search action view is expanded; onBackPressed then only clears the search
     * field's focus and consumes the press.
     */
    public boolean searchExpanded;
    public boolean searchActive;
    /**
     * Time of the back press that showed the exit toast; a second press within 3000 ms of it lets
     * the activity finish.
     */
    public long lastBackPressTime;
    /**
     * Created fresh or read back from the saved bundle in onCreate, before anything else reads it;
     * the same object is shared with the view model.
     */
    public DisplayState displayState;
    public TabManager tabManager;
    public DocumentsAcViewModel viewModel;
    /**
     * The keys prefListener watches. onCreate registers and onDestroy unregisters with this same
     * list, so both calls cover the same set.
     */
    public final List<String> prefKeys = Arrays.asList(
            "file_view_mode",
            "file_thumbnail",
            "file_sort_mode",
            "file_size",
            "file_hidden",
            "file_media_hidden");
    /**
     * Copies a changed preference into displayState so open pages see the new value. For
     * file_media_hidden it refreshes the directory pages instead, and any other key is ignored.
     * The file_size default of true matches the one read in onResume.
     */
    public final PrefListener prefListener = new PrefListener() {
        @Override
        public void onPreferenceChanged(String key) {
            switch (key) {
                case "file_view_mode":
                    displayState.viewMode = AppSettings.getFileViewMode();
                    break;
                case "file_sort_mode":
                    displayState.sortMode = AppSettings.getFileSortMode();
                    break;
                case "file_size":
                    displayState.showSize = PrefStore.getBoolean("file_size", true);
                    break;
                case "file_thumbnail":
                    displayState.showThumbnail = AppSettings.isThumbnailEnabled();
                    break;
                case "file_hidden":
                    displayState.showHiddenFiles = AppSettings.isFileHidden();
                    break;
                case "file_media_hidden":
                    tabManager.refreshFragment(DirectoryFragment.class);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Set once the device credential check (request 1212) succeeds, and kept across recreation
     * through the saved bundle, so onResume prompts only until the user passes once.
     */
    public boolean authenticated;
    /**
     * The application's ContentNotifier, assigned in onCreate; handleIntent, getCurrentRootInfo
     * and the shortcut code read it, so they must run after onCreate.
     */
    public ContentNotifier roots;
    /**
     * Whether selection mode is on; set through setActionMode, saved as actionmode and restored in
     * onCreate.
     */
    public boolean actionMode;
    /**
     * Wraps this activity; handleIntent and onCreate read its host back as a DocumentsActivity to
     * open special pages and build shortcut intents.
     */
    public final EventWrapper shortcutHelper = new EventWrapper(this);

    public DocumentsActivity() {
        // The handler is created but not kept
        new Handler();
    }

    /**
     * Opens the main screen: at a file's folder with the file opened (path), or at a page (rootId,
     * as a shortcut's special_page); with neither, as it is.
     */
    public static Intent buildIntent(Context context, String path, String rootId) {
        // FLAG_ACTIVITY_CLEAR_TOP finishes activities above an existing instance in the task, so
        // the extras reach this screen through onNewIntent or a fresh onCreate, and both pass them
        // to handleIntent.
        Intent intent = new Intent(context, DocumentsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (path != null) intent.putExtra("extra_path", path);
        if (rootId != null) intent.putExtra("special_page", rootId);
        return intent;
    }

    /**
     * Unwraps at most one level of an appcompat ContextThemeWrapper. A context wrapped more
     * deeply, or wrapped in another kind of wrapper, gives null, so callers must check the result.
     */
    public static DocumentsActivity fromContext(Context context) {
        if (context instanceof DocumentsActivity) {
            return (DocumentsActivity) context;
        } else if (context instanceof androidx.appcompat.view.ContextThemeWrapper) {
            androidx.appcompat.view.ContextThemeWrapper contextThemeWrapper = (androidx.appcompat.view.ContextThemeWrapper) context;
            Context ctx = contextThemeWrapper.getBaseContext();
            return ctx instanceof DocumentsActivity ? (DocumentsActivity) ctx : null;
        } else {
            return null;
        }
    }

    @Override
    public void refreshRoots() {
        if (PermissionList.isMarshmallowOrLater()) {
            DocumentsActivity activity = self;
            for (RootInfo root : FileApp.app.contentNotifier.rootsMap.values()) {
                String authority = root.authority;
                if (!TextUtils.isEmpty(authority)) {
                    ContentNotifier.notifyRootsChanged(activity, authority);
                }
            }
            // Reassigned to the same application notifier that onCreate stores, so the updateRoots
            // call works on the object every other method reads.
            roots = FileApp.app.contentNotifier;
            roots.updateRoots();

            tabManager.refreshFragment(HomeFragment.class);
        }
        FileApp.app.reloadRoots();
    }

    @Override
    public boolean isActionMode() {
        return actionMode;
    }

    @Override
    public DocumentInfo getCurrentDocument() {
        LinkedList<DocumentInfo> stack = tabManager.currentStack();
        if (stack != null) {
            return stack.peek();
        }
        return null;
    }

    @Override
    public RootInfo getCurrentRootInfo() {
        ActionBarHelper topStack = tabManager.currentStack();
        if (topStack != null) {
            return topStack.root;
        }
        RootInfo rootInfo;
        if (displayState.action == 6) {
            rootInfo = roots.defaultRoot;
        } else {
            rootInfo = roots.getSelectedRoot();
            if (rootInfo == null) {
                // The cast requires getRoots to return an ArrayList; with an empty list the method
                // returns null.
                ArrayList<RootInfo> allRoots = (ArrayList<RootInfo>) roots.getRoots();
                rootInfo = allRoots.isEmpty() ? null : allRoots.get(0);
            }
        }
        return rootInfo;
    }

    @Override
    public DisplayState getDisplayState() {
        return displayState;
    }

    @Override
    public void handleResolveInfo(ResolveInfo ri) {
        final Intent intent = getIntent();
        final Intent cloned = new Intent(intent);
        cloned.setFlags(cloned.getFlags() & ~Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        throw null;
    }

    @Override
    public void openRoot(RootInfo root, boolean closeDrawer) {
        if (root == null)
            return;
        if (RootInfo.isSpecial(root) || root.isRecent()) {
            openRootOrDocument(root, null);
        } else {
            RootLookupTask task = new RootLookupTask(root);
            DocumentInfo cwd = getCurrentDocument();
            String authority;
            Executor executor;
            if (cwd != null && (authority = cwd.authority) != null) {
                executor = ProviderExecutor.forAuthority(authority);
            } else {
                executor = BaseAsyncTask.DEFAULT_EXECUTOR;
            }
            task.executeOnExecutor(executor);
        }
        if (closeDrawer) setDrawerOpen(false);
    }

    /**
     * Resolves a root's top document in the background, then hands it to openRootOrDocument on the
     * main thread.
     */
    public class RootLookupTask extends BaseAsyncTask<Void, Void, DocumentInfo> {
        public final RootInfo root;

        public RootLookupTask(RootInfo root) {
            this.root = root;
        }

        @Override
        protected DocumentInfo doInBackground(Void... params) {
            DocumentInfo doc;
            try {
                // Builds the document Uri from the root's authority and documentId; a missing
                // document is logged, reported, and turned into a null result.
                final Uri uri = DocumentOps.buildDocumentUri(root.authority, root.documentId);
                doc = DocumentInfo.fromResolver(getContentResolver(), uri);
            } catch (FileNotFoundException e) {
                Log.w("Documents", "Failed to find root", e);
                ViewUtils.recordFirebaseException(e);
                doc = null;
            }

            return doc;
        }

        @Override
        protected void onPostExecute(DocumentInfo result) {
            // Access is checked again when the result arrives. A null result, meaning the root
            // document was not found, opens nothing.
            if (PermissionList.hasAccess(self) && result != null) {
                openRootOrDocument(root, result);
            }
        }
    }

    @Override
    public void updateActionState() {
        updateFabState();
    }

    @Override
    public void setActionMode(boolean select) {
        this.actionMode = select;
    }

    @Override
    public void onSearchChanged(boolean inSearch) {
        RootInfo root = getCurrentRootInfo();
        // Reload the content of restricted or local roots
        if (root != null && (root.isRestricted() || root.isLocal())) {
            ContentBaseFragment fragment = tabManager.fragment;
            if (fragment != null)
                fragment.onContentLoaded();
        }
    }

    public void openScreen(ScreenEntry e) {
        TabManager tabs = tabManager;
        // A single screen opens at most once. A matching tab is selected instead, and a cloud
        // document in its args is handed to that tab's FileListFragment.
        if (e.single) {
            // A single screen is opened only once; switch to the existing tab
            for (int i = 0; i < tabs.entries.size(); i++) {
                ScreenEntry existing = tabs.entries.get(i);
                if (TextUtils.equals(e.clsName, existing.clsName) && e.single && existing.single) {
                    tabs.viewPager.setCurrentItem(i);
                    // The document is read from a copy of the new entry's args; an entry with no
                    // doc, or a document that is not cloud, only switches tabs.
                    DocumentInfo doc = new Bundle(e.args).getParcelable("doc");
                    if (doc != null && doc.isCloud()) {
                        // The tab's args name the tapped drive too, so a page the pager makes again shows it.
                        existing.args.putAll(e.args);
                        Fragment fragment = tabs.getFragment(i);
                        if (fragment instanceof FileListFragment) {
                            ((FileListFragment) fragment).openDocument(doc);
                            return;
                        }
                    }
                    return;
                }
            }
        }
        // At most 11 tabs. With 11 entries already open, size >= 11 holds, so the new entry is
        // refused and a toast shows the limit; with 10, it is added as the 11th.
        if (tabs.entries.size() >= 11) {
            Activity activity = tabs.activity;
            Toast.makeText(activity, activity.getString(R.string.up_to_num_page, 11), Toast.LENGTH_SHORT)
                    .show();
        } else {
            // The entry is appended, the adapter is told of the insertion at the last index, and
            // the pager then moves there. Example: with 3 tabs the new one is inserted and
            // selected at index 3. Selecting before notifying would point at a page the adapter
            // does not yet know about.
            tabs.entries.add(e);
            int index = tabs.entries.size() - 1;
            tabs.adapter.notifyItemInserted(index);
            tabs.viewPager.setCurrentItem(index);
        }
    }

    /**
     * Skipped once the state is saved, because showing a DialogFragment commits a transaction, and
     * a commit after onSaveInstanceState throws IllegalStateException. The dialog starts with an
     * empty MIME type and the name "file".
     */
    public void createFile() {
        FragmentManager fm = getSupportFragmentManager();
        if (!fm.isStateSaved()) {
            CreateFileDialog dialog = new CreateFileDialog();
            Bundle args = new Bundle();
            args.putString("mime_type", "");
            args.putString("display_name", "file");
            dialog.setArguments(args);
            dialog.show(fm, "create_file");
        }
    }

    /**
     * Handles an intent in a fixed order: known actions first, then a Downloads-provider data Uri,
     * then the path, special-page or quick-settings routes, and the root extra last. A null intent
     * does nothing.
     */
    public final void handleIntent(Intent intent) {
        if (intent == null)
            return;

        try {
            // hasExtra unparcels the extras bundle. If that throws BadParcelableException, the
            // extras cannot be read, so the whole intent is dropped rather than failing later in
            // getStringExtra.
            intent.hasExtra("check_parcelable");
        } catch (BadParcelableException e) {
            return;
        }

        if ("com.velvonor.file.explorer.StorageClean".equals(intent.getAction())) {
            StorageCleanFragment.CleanScreenLauncher.open(this);
        } else if ("com.velvonor.file.explorer.Action.Download".equals(intent.getAction())) {
            unnamed.DownloaderManager.startDownload(this, intent.getStringExtra("extra.url"));
        } else if ("com.velvonor.file.explorer.StorageAnalyze".equals(intent.getAction())) {
            AnalyzeFragment.Launcher.INSTANCE.start(this, null);
        } else if ("com.velvonor.file.explorer.Action.UsbDeviceAttached".equals(intent.getAction())) {
            refreshRoots();
        } else if (intent.getData() != null
                && "com.android.providers.downloads.documents".equals(intent.getData().getAuthority())) {
            // A Downloads-provider Uri opens the first external or internal root under the app's
            // external-storage authority; when none matches, the notifier's default root is used.
            ContentNotifier notifier = roots;
            RootInfo primaryRoot = notifier.defaultRoot;
            for (RootInfo root : notifier.rootsMap.get("com.velvonor.file.explorer.externalstorage.documents")) {
                if (root.isExternal() || root.isInternal()) {
                    primaryRoot = root;
                    break;
                }
            }
            openRoot(primaryRoot, true);
        } else if ((intent.getData() == null
                || !"com.velvonor.file.explorer.networkstorage.documents".equals(intent.getData().getAuthority()))
                && (intent.getData() == null
                || !"com.velvonor.file.explorer.transfer.documents".equals(intent.getData().getAuthority()))) {
            // This route is reached when the data Uri is null or belongs to neither the
            // network-storage nor the transfer authority; a Uri from one of those two falls
            // through to the root-extra route at the end.
            if (FeatureFlags.quickSettingsTile
                    && "android.service.quicksettings.action.QS_TILE_PREFERENCES".equals(intent.getAction())) {
                // A quick-settings tile's preference action opens the root of the current
                // connection. This happens only when the feature flag is on.
                Connection connection = Connection.forContext(self);
                RootInfo root = roots.getRootForConnection(connection);
                openRoot(root, true);
            } else if (intent.hasExtra("extra_path")) {
                // Resolves the path to a document, then to its root through the root id taken from
                // the document id. A missing Uri, document or root all end in the same not-found
                // toast. Empty paths are ignored.
                String filePath = intent.getStringExtra("extra_path");
                if (!TextUtils.isEmpty(filePath)) {
                    try {
                        Uri uri = ExternalStorageProvider.getUriForPath(filePath);
                        if (uri == null) {
                            throw new FileNotFoundException();
                        }
                        DocumentInfo doc = DocumentInfo.fromUri(uri);
                        if (doc == null) {
                            throw new FileNotFoundException();
                        }
                        String documentRootId = DocumentPaths.getDocumentPath(doc.documentId);
                        RootInfo root = roots.getRoot(documentRootId, doc.authority);
                        if (root == null) {
                            throw new FileNotFoundException();
                        }

                        // A folder opens directly. For a file, its parent folder opens first and
                        // then the file itself.
                        if (doc.isDirectory()) {
                            openRootOrDocument(root, doc);
                        } else {
                            // Failing to reach the parent is swallowed on purpose, so the file
                            // still opens even when its folder cannot be shown.
                            try {
                                Uri fileUrl = DocumentOps.getParentUri(doc);
                                if (fileUrl != null) {
                                    DocumentInfo parentDoc = DocumentInfo.fromUri(fileUrl);
                                    openRootOrDocument(root, parentDoc);
                                }
                            } catch (RemoteException | FileNotFoundException e) {
                            }
                            openFile(doc, null);
                        }
                    } catch (FileNotFoundException e) {
                        Toast.makeText(self, getString(R.string.target_path_not_exists_tip), Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (intent.hasExtra("special_page")) {
                // A special_page id equal to the boost root's id starts BoostActivity tagged as
                // coming from a shortcut. Otherwise the id is matched against the special-page and
                // storage-clean roots, and an id that matches neither does nothing. The ids come
                // from the shortcut intents built in onCreate.
                EventWrapper helper = shortcutHelper;
                if (helper != null) {
                    String page = intent.getStringExtra("special_page");
                    if (page != null && page.length() != 0) {
                        DocumentsActivity host = (DocumentsActivity) helper.host;
                        if (!Objects.equals(host.roots.boostRoot.rootId, page)) {
                            ContentNotifier notifier = host.roots;
                            for (RootInfo root : Arrays.asList(notifier.specialPageRoot, notifier.storageCleanRoot)) {
                                if (Objects.equals(root.rootId, page)) {
                                    host.openRoot(root, true);
                                    return;
                                }
                            }
                            return;
                        }
                        Intent boostIntent = new Intent(host, BoostActivity.class).putExtra("from", "shortcut");
                        host.startActivity(boostIntent);
                    }
                }
            }
        } else if (intent.hasExtra("root")) {
            try {
                // The root extra is unparcelled here; a bad parcel is ignored and nothing opens.
                openRoot(intent.getParcelableExtra("root"), true);
            } catch (BadParcelableException e) {
            }
        }
    }

    /**
     * Invalidates the options menu so onPrepareOptionsMenu runs again. The menu is hidden in TV
     * mode or when nothing can be created. Otherwise it is shown and wired to the current tab's
     * fragment, if one is attached.
     */
    public void updateFabState() {
        invalidateOptionsMenu();
        boolean showFab = !isTvMode() && canCreateItems();
        fabMenu.setVisibility(showFab ? View.VISIBLE : View.GONE);
        if (!showFab) {
            fabMenu.setMenuVisible(false, false, false);
        } else {
            fabMenu.setMenuVisible(true, false, false);
            RecyclerViewProvider provider = tabManager.fragment;
            if (provider != null) {
                setupFabs(provider);
            }
        }
    }

    /**
     * Reports false when there is no drawer helper or in dialog mode; otherwise it checks only the
     * roots drawer, not the info drawer.
     */
    public final boolean isDrawerOpen() {
        if (drawerHelper == null) return false;

        if (showAsDialog) {
            return false;
        }
        return drawerHelper.isDrawerOpen(drawerHelper.rootsView);
    }

    public boolean isTvMode() {
        return FileApp.tvMode || FileApp.tvBox;
    }

    /**
     * Returns true when an item was handled. Search returns false so the framework expands its
     * action view. Sort modes are 0 name, 1 date and 2 size; view modes are 1 grid and 0 list.
     * Each is written to both displayState and preferences, so the change applies now and
     * persists.
     */
    public boolean handleMenuAction(MenuItem item) {
        final int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.menu_create_dir) {
            new CreateDirDialog().show(getSupportFragmentManager(), "create_directory");
            return true;
        } else if (id == R.id.menu_create_file) {
            updateFabState();
            createFile();
            return true;
        } else if (id == R.id.menu_search) {
            return false;
        } else if (id == R.id.menu_sort_name) {
            setSortMode(0);
            return true;
        } else if (id == R.id.menu_sort_date) {
            setSortMode(1);
            return true;
        } else if (id == R.id.menu_sort_size) {
            setSortMode(2);
            return true;
        } else if (id == R.id.menu_grid) {
            displayState.viewMode = 1;
            PrefStore.putInt("file_view_mode", 1);
            return true;
        } else if (id == R.id.menu_list) {
            displayState.viewMode = 0;
            PrefStore.putInt("file_view_mode", 0);
            return true;
        } else if (id == R.id.menu_settings) {
            startActivity(new Intent(self, SettingsActivity.class));
            return true;
        } else if (id == R.id.menu_about) {
            startActivity(new Intent(self, AboutActivity.class));
            return true;
        } else if (id == R.id.menu_exit) {
            // Ends the whole process at once; activities are not finished through the normal
            // lifecycle, so onDestroy and onSaveInstanceState do not run.
            android.os.Process.killProcess(android.os.Process.myPid());
            return true;
        } else if (id == R.id.menu_test) {
            // The test screen is started by class name and returns false. Its menu item is hidden
            // in onCreateOptionsMenu.
            startActivity(new Intent().setComponent(new ComponentName(self,
                    "com.velvonor.file.explorer.TestActivity")));
            return false;
        } else {
            return false;
        }
    }

    /**
     * Opens a root and an optional document as a tab page or a separate screen, then syncs the
     * move dialog, the roots drawer highlight, the navigation button and the action button.
     * Nothing happens without storage access.
     */
    public void openRootOrDocument(RootInfo root, DocumentInfo doc) {
        if (!PermissionList.hasAccess(self))
            return;

        final FragmentManager fm = getSupportFragmentManager();

        // Roots with a real document tree; only these have a document resolved when none was
        // passed in. A lookup failure leaves doc null, so the root-type dispatch below handles it.
        final boolean normalRoot = root != null && !root.isTransferToPc()
                && !root.isTransfer() && !root.isAnalyze() && !root.isClean()
                && !root.isBoost() && !root.isDefault();
        if (doc == null && normalRoot) {
            final Uri uri = DocumentOps.buildDocumentUri(root.authority, root.documentId);
            try {
                doc = DocumentInfo.fromResolver(getContentResolver(), uri);
            } catch (FileNotFoundException e) {
                e.getMessage();
            }
        }

        if (doc == null) {
            if (root != null) {
                if (root.isHome()) {
                    // The home root just selects tab 0, which onCreate fills with the home page
                    // whenever no tabs were restored.
                    tabManager.viewPager.setCurrentItem(0);
                } else if (root.isConnections()) {
                    self.openScreen(new ScreenEntry(ConnectionsFragment.class.getName(),
                            self.getString(R.string.root_connections), true));
                } else if (root.isTransfer()) {
                    self.openScreen(new ScreenEntry(TransferFragment.class.getName(),
                            self.getString(R.string.root_transfer), true));
                } else if (root.isQueue()) {
                    self.openScreen(new ScreenEntry(QueueFragment.class.getName(),
                            self.getString(R.string.queue_list), true));
                } else if (root.isTransferToPc()) {
                    ScreenEntry entry = new ScreenEntry(TransferToPcFragment.class.getName(),
                            self.getString(R.string.root_transfer_to_pc), true);
                    Bundle args = new Bundle();
                    args.putParcelable("root", root);
                    // The entry's args are cleared before the copy, so the page gets exactly the
                    // root and nothing else.
                    entry.args.clear();
                    entry.args.putAll(args);
                    self.openScreen(entry);
                } else if (root.isAnalyze()) {
                    AnalyzeFragment.Launcher.INSTANCE.start(self, null);
                } else if (root.isBoost()) {
                    Context context = self;
                    Intent intent = new Intent(context, BoostActivity.class).putExtra("from", "home");
                    context.startActivity(intent);
                } else if (root.isClean()) {
                    StorageCleanFragment.CleanScreenLauncher.open(self);
                } else if (root.isRecent()) {
                    // Recents are read from the app's recents provider. When that lookup fails the
                    // document stays null and a failure toast is shown instead of an empty page.
                    DocumentInfo recents = null;
                    try {
                        ContentResolver resolver = self.getContentResolver();
                        recents = DocumentInfo.fromResolver(resolver,
                                new Uri.Builder().scheme("content").authority("com.velvonor.file.explorer.recents")
                                        .appendPath("rootrecent").build());
                    } catch (FileNotFoundException e) {
                    }
                    if (recents != null) {
                        // Recents open as a directory page created with mode 3, while ordinary
                        // folders below use mode 1.
                        self.openScreen(DirectoryFragment.newInstance(3, root, recents, null));
                    } else {
                        Toast.makeText(self, R.string.bu_failed, Toast.LENGTH_SHORT).show();
                    }
                } else if (root.isDefault()) {
                    // Nothing to open for this root
                } else {
                    // Roots of no handled type, and a null root, get a short toast and open
                    // nothing.
                    Toast.makeText(self, "2131689928", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(self, "2131689928", Toast.LENGTH_SHORT).show();
            }
        } else if (root != null && root.isApps() && doc.isDirectory()) {
            // An apps root opens the apps page, under its analyze row.
            ScreenEntry entry = new ScreenEntry(AppsFragment.class.getName(), root.title, false);
            // The entry is not marked single, so each call adds another apps tab, up to the 11-tab
            // limit.
            entry.args.putParcelable("root", root);
            self.openScreen(entry);
        } else if (doc.isCloud()) {
            Bundle args = new Bundle();
            args.putParcelable("root", root);
            args.putParcelable("doc", doc);
            // Cloud documents share one single tab. A later cloud document reselects it, and
            // openScreen passes the document to its FileListFragment.
            args.putInt("type", 1);
            ScreenEntry entry = new ScreenEntry(FileListFragment.class.getName(),
                    self.getString(R.string.cloud_storage), true);
            entry.args.clear();
            entry.args.putAll(args);
            self.openScreen(entry);
        } else {
            // Every other document opens as a new directory tab with mode 1.
            self.openScreen(DirectoryFragment.newInstance(1, root, doc, null));
        }
        MoveFragment moveFragment = MoveFragment.findMoveFragment(fm);
        if (moveFragment != null) {
            // The move dialog follows the new location. cwd becomes null for screens opened
            // without a document.
            moveFragment.cwd = doc;
            moveFragment.updatePath();
        }
        // Highlight the current root in the roots drawer: the one just opened, as its page is not
        // the current fragment until it resumes.
        SettingsFragment rootsFragment = (SettingsFragment) fm.findFragmentById(R.id.container_roots);
        if (rootsFragment != null && rootsFragment.adapter != null && rootsFragment.listView != null) {
            // With no root passed in, the highlight falls back to the activity's current root.
            RootInfo currentRoot = root != null ? root
                    : ((BaseDocumentsActivity) rootsFragment.requireActivity()).getCurrentRootInfo();
            // Searches each group's children for the matching RootItem. The labelled break stops
            // at the first match, and an exception from the flat-position lookup also stops the
            // search, leaving nothing highlighted.
            outer:
            for (int group = 0; group < rootsFragment.adapter.getGroupCount(); group++) {
                for (int child = 0; child < rootsFragment.adapter.getChildrenCount(group); child++) {
                    Object item = rootsFragment.adapter.getChild(group, child);
                    if (item instanceof RootsAdapter.RootItem
                            && Objects.equals(((RootsAdapter.RootItem) item).root, currentRoot)) {
                        try {
                            long packedPosition = ExpandableListView.getPackedPositionForChild(group, child);
                            int flatPosition = rootsFragment.listView.getFlatListPosition(packedPosition);
                            rootsFragment.listView.setItemChecked(flatPosition, true);
                            break outer;
                        } catch (Exception e) {
                            break outer;
                        }
                    }
                }
            }
        }
        setupNavigationButton();
        updateFabState();
    }

    public final void openFile(DocumentInfo doc, Uri viewUri) {
        ViewUtils helper = ViewUtils.instance;
        if (!TextUtils.isEmpty(doc.mimeType)
                && !TextUtils.equals(doc.mimeType, "application/octet-stream")
                && !TextUtils.equals(doc.mimeType, "*/*")) {
            final Intent intent = helper.createViewIntent(self, doc, null, null);
            helper.startFileRunnerChooser(self, doc, intent, false);
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(self);
            builder.setTitle(R.string.menu_open_with);
            final OperationClickListener listener = new OperationClickListener(this, helper, doc, null);
            builder.setItems(R.array.open_as, listener);
            builder.show();
        }
    }

    /**
     * Adds the view to the root layout; a null view, or a layout not yet found in onCreate, is
     * ignored.
     */
    public void addViewToRoot(View view) {
        if (rootView != null && view != null) {
            rootView.addView(view);
        }
    }

    /**
     * true unlocks the drawer and false locks it closed. It does nothing without a drawer helper
     * or layout, as in dialog mode.
     */
    public void setDrawerLocked(boolean enabled) {
        if (drawerHelper == null) return;
        DrawerLayout drawerLayout = drawerHelper.drawerLayout;
        if (enabled) {
            if (drawerLayout != null) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        } else {
            if (drawerLayout != null) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
    }

    /**
     * Opening needs both the drawer layout and the roots view; closing goes through the helper.
     * Both do nothing in dialog mode.
     */
    public void setDrawerOpen(boolean open) {
        if (drawerHelper == null) return;
        if (showAsDialog) {
            return;
        }
        if (open) {
            View view = drawerRootsView;
            DrawerLayout drawerLayout = drawerHelper.drawerLayout;
            if (drawerLayout != null && view != null) {
                drawerLayout.openDrawer(view, true);
            }
        } else {
            drawerHelper.hideDrawer(drawerRootsView);
        }
    }

    /**
     * Writes the live value and persists it, so open pages and later sessions agree.
     */
    public final void setSortMode(int sortValue) {
        displayState.sortMode = sortValue;
        PrefStore.putInt("file_sort_mode", sortValue);
    }

    /**
     * True when the current fragment enables its action button, or on the connections root.
     * Otherwise the root must not be special, the current folder must allow creation, and the root
     * must be unrestricted or restricted search must be allowed, with no active search and no
     * analyze root or page. Example: a restricted root without canSearchRestricted gives false.
     */
    public final boolean canCreateItems() {
        RecyclerViewProvider fragment = tabManager.fragment;
        if (fragment != null && fragment.isFabEnabled()) {
            return true;
        }
        RootInfo root = getCurrentRootInfo();
        if (root != null && root.isConnections()) return true;
        if (!RootInfo.isSpecial(root)) {
            DocumentInfo cwd = getCurrentDocument();
            if (cwd != null && cwd.canCreate()
                    && root != null
                    && (!root.isRestricted() || PermissionList.canSearchRestricted())
                    && displayState.currentSearch == null
                    && !root.isAnalyze()
                    && !(tabManager.fragment instanceof AnalyzeFragment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The click listener set here replaces any earlier navigation listener, including the one
     * ActionBarDrawerToggle installs when built in onCreate. That is why onPostCreate calls this
     * after onCreate. In dialog mode the click reaches setDrawerOpen, which returns early.
     */
    public void setupNavigationButton() {
        ActionBar actionBar = getSupportActionBar();
        if (showAsDialog) {
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        toolbar.setNavigationContentDescription(R.string.drawer_open);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDrawerOpen(!isDrawerOpen());
            }
        });
    }

    /**
     * Wires the action menu to the page's list when the page enables it and the device is not a
     * TV. A page with no list yet leaves the menu untouched; otherwise the menu is hidden and its
     * listener cleared.
     */
    public void setupFabs(RecyclerViewProvider provider) {
        if (provider.isFabEnabled() && !isTvMode()) {
            RecyclerView recyclerView = provider.getRecyclerView();
            if (recyclerView == null) {
                return;
            }
            // FabScrollListener is an inner class of the menu, bound to this fabMenu instance, and
            // reacts to the list's scrolling.
            recyclerView.setOnScrollListener(fabMenu.new FabScrollListener());
            fabMenu.setMenuItems(provider.getFabItems());
            int mainBG = AppSettings.getPrimaryColor();
            ViewCompat.setNestedScrollingEnabled(provider.getRecyclerView(), true);
            fabMenu.updateLayout();
            fabMenu.setBackgroundTintList(AppSettings.getAccentColor());
            // Blend the primary color with 10% white for the secondary buttons
            int white = Color.parseColor("#ffffff");
            // Each channel is 10% white plus 90% primary, truncated to int. Example: primary (63,
            // 81, 181) gives red 25.5+56.7=82.2 → 82, green 25.5+72.9=98.4 → 98, blue
            // 25.5+162.9=188.4 → 188.
            float red = Color.red(white) * 0.100000024F + Color.red(mainBG) * 0.9F;
            float green = Color.green(white) * 0.100000024F + Color.green(mainBG) * 0.9F;
            float blue = Color.blue(white) * 0.100000024F + Color.blue(mainBG) * 0.9F;
            fabMenu.setSecondaryBackgroundTintList(Color.rgb((int) red, (int) green, (int) blue));
            // Menu item clicks are forwarded to the page's content host, captured once here, so a
            // later page needs setupFabs to run again.
            ContentHost host = provider.getContentHost();
            fabMenu.setMenuListener(new MenuListener() {
                @Override
                public boolean onMenuItem(MenuItem item) {
                    return host.onMenuItemClick(item);
                }
            });
        } else {
            fabMenu.setVisibility(View.GONE);
            fabMenu.setMenuListener(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 42, any result other than cancel records a resume entry in the recents
        // provider for the caller's package (from the intent extra, else the calling package),
        // then returns the result and finishes. getIntent is the intent the activity was created
        // with, since onNewIntent does not replace it.
        if (requestCode == 42 && resultCode != Activity.RESULT_CANCELED) {
            String packageName = getIntent().getStringExtra("android.content.extra.PACKAGE_NAME");
            if (packageName == null) {
                packageName = getCallingPackage();
            }
            final ContentValues values = new ContentValues();
            values.put("external", 1);
            final ContentResolver resolver = getContentResolver();
            resolver.insert(new Uri.Builder().scheme("content").authority("com.velvonor.file.explorer.recents")
                    .appendPath("resume").appendPath(packageName).build(), values);

            setResult(resultCode, data);
            finish();
        } else if (requestCode == 4010) {
            boolean granted = true;
            boolean wrongPath = false;

            if (requestCode == 4010 && resultCode == Activity.RESULT_OK
                    && data != null && data.getData() != null) {
                Uri fileUri = data.getData();

                self.getContentResolver().takePersistableUriPermission(fileUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                String id = TreeUris.getVolumeId(fileUri);
                if (!id.startsWith("primary")) {
                    Uri treeRoot = DocumentOps.buildTreeDocumentUri(
                            "com.velvonor.file.explorer.externalstorage.documents", id);
                    self.getContentResolver().notifyChange(treeRoot, null, false);
                } else {
                    granted = false;
                    wrongPath = true;
                }
            } else {
                granted = false;
            }
            // Example: granted gives "Access granted"; a primary volume gives "Access was not
            // granted. Choose the external storage."; no Uri gives "Access was not granted".
            String message = new StringBuilder("Access")
                    .append(granted ? "" : " was not")
                    .append(" granted")
                    .append(wrongPath ? ". Choose the external storage." : "")
                    .toString();
            PermissionList.showMessage(self, message, -1, granted ? "" : "ERROR", null);

            // Only a successful grant reloads the current page.
            if (granted) {
                ContentBaseFragment fragment = tabManager.fragment;
                if (fragment != null)
                    fragment.onContentLoaded();
            }
        } else if (requestCode == 1212) {
            // A passed credential check unlocks the screen; cancelling or failing finishes the
            // activity, so the content stays behind the lock.
            if (resultCode == Activity.RESULT_OK) {
                authenticated = true;
            } else {
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (isDrawerOpen() && !showAsDialog) {
            if (drawerHelper != null) {
                drawerHelper.hideDrawer(drawerRootsView);
                return;
            }
        }
        if ((drawerHelper != null && !showAsDialog
                && (drawerHelper.isDrawerOpen(drawerHelper.rootsView) || drawerHelper.isAnyDrawerOpen()))) {
            if (drawerHelper != null) {
                if (drawerHelper.drawerLayout != null)
                    drawerHelper.drawerLayout.closeDrawers();
                if (drawerHelper != null) {
                    if (drawerHelper.isAnyDrawerOpen()) {
                        if (drawerHelper.drawerLayout != null)
                            drawerHelper.drawerLayout.closeDrawer(drawerHelper.infoContainer, true);
                    }

                    DrawerLayout drawerLayout = drawerHelper.drawerLayout;
                    if (drawerLayout != null) {
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, infoContainer);
                    }
                }
                return;
            }
        }
        if (searchExpanded) {
            searchView.clearFocus();
            return;
        }
        MoveFragment moveFragment = MoveFragment.findMoveFragment(getSupportFragmentManager());
        if (moveFragment != null) {
            if (moveFragment.recyclerView != null && moveFragment.recyclerView.getVisibility() == View.VISIBLE) {
                moveFragment.setExpanded(false);
                return;
            }
        }
        TabManager tabManager = this.tabManager;
        BaseFragment f1 = tabManager.fragment;
        // An opaque page consumes the press without going back, because the || skips goBack once
        // the first part is true.
        if ((f1 != null && f1.isOpaqueBackground()) || tabManager.goBack()) {
            return;
        }
        // Example: a press at time t shows the toast and stores t. Another at t+2000 finds 2000 <=
        // 3000 and exits, while one at t+4000 shows the toast again and stores the new time.
        if (System.currentTimeMillis() - lastBackPressTime > 3000L) {
            Toast.makeText(self, R.string.press_back_again_exit, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme and status bar are set before super.onCreate so the window and the restored
        // fragments are built with them.
        setTheme(R.style.DocumentsTheme_Document);
        BaseActivity.applyStatusBarWithColor(this, true, Color.TRANSPARENT);
        if (AttrUtils.isTransparentStatusBar(this)) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        super.onCreate(savedInstanceState);
        // Counts every creation, including recreation after a configuration change.
        PrefStore.putInt("enter_home_count",
                PrefStore.getInt("enter_home_count", 0) + 1);
        roots = FileApp.app.contentNotifier;

        // Cancelled is the default result, so a caller waiting on this screen gets a result even
        // if nothing is chosen.
        this.setResult(Activity.RESULT_CANCELED);
        setContentView(R.layout.activity);

        backPressHandler = new BottomToolsController(this);
        rootView = findViewById(R.id.root_view);
        showAsDialog = getResources().getBoolean(R.bool.show_as_dialog);
        fabMenu = findViewById(R.id.fabs);

        if (savedInstanceState != null) {
            // Setting restored stops the launch intent from being handled again further down.
            displayState = savedInstanceState.getParcelable("state");
            // A recreation in process hands back the same object, not one read from a parcel.
            displayState.restored = true;
            authenticated = savedInstanceState.getBoolean("authenticated");
            boolean pick = savedInstanceState.getBoolean("actionmode");
            setActionMode(pick);
        } else {
            displayState = new DisplayState();
            // Action 6 makes getCurrentRootInfo fall back to the default root when no tab stack
            // exists.
            displayState.action = 6;
            displayState.acceptMimes = new String[]{"*/*"};
            displayState.allowMultiple = true;
            displayState.localOnly = false;
            // Root mode is on only outside restricted mode and when the preference, default true,
            // allows it.
            displayState.rootMode = !PermissionList.restrictedMode && PrefStore.getBoolean("root_mode", true);
        }

        viewModel = new ViewModelProvider(getViewModelStore(), getDefaultViewModelProviderFactory())
                .get(DocumentsAcViewModel.class);
        DocumentsAcViewModel model = viewModel;
        // The view model holds the same DisplayState object, so changes made here and there are
        // seen by both.
        model.uiState = displayState;
        model.updateRootsData();
        FileApp.app.getContentResolver().registerContentObserver(ContentNotifier.NOTIFICATION_URI, false,
                model.contentObserver);

        TabManager tabs = new TabManager(self);
        tabManager = tabs;
        tabs.entries.clear();
        int selectIndex;
        if (savedInstanceState != null) {
            // The class loader lets the saved ScreenEntry parcels unparcel. A missing or empty
            // list falls through to the home tab below, so entries is never empty after this
            // point.
            savedInstanceState.setClassLoader(tabs.activity.getClassLoader());
            ArrayList<ScreenEntry> pages = savedInstanceState.getParcelableArrayList("tab_pages");
            if (pages != null && !pages.isEmpty()) {
                tabs.entries.addAll(pages);
            }
            selectIndex = savedInstanceState.getInt("tab_page_index", 0);
        } else {
            selectIndex = 0;
        }
        if (tabs.entries.isEmpty()) {
            tabs.entries.add(new ScreenEntry(HomeFragment.class.getName(),
                    tabs.activity.getString(R.string.home_page), false));
        }
        // The adapter must be on the ViewPager2 before attach, because TabLayoutMediator.attach
        // throws when the pager has no adapter. Passing false to setCurrentItem restores the saved
        // tab without animation.
        FragmentStateAdapter adapter = tabs.adapter = new TabPagerAdapter(tabs, tabs.activity);
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new TabFragmentCallback(tabs), false);
        tabs.viewPager.setAdapter(tabs.adapter);
        TabLayoutMediator mediator = new TabLayoutMediator(tabs.tabLayout, tabs.viewPager,
                new TabConfigurator(tabs));
        tabs.viewPager.registerOnPageChangeCallback(new PageChangeListener(tabs));
        mediator.attach();
        tabs.viewPager.setCurrentItem(selectIndex, false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        this.toolbar = toolbar;
        toolbar.setTitleTextAppearance(self, R.style.TextAppearance_AppCompat_Widget_ActionBar_Title);
        setSupportActionBar(toolbar);

        drawerRootsView = findViewById(R.id.drawer_roots);
        infoContainer = findViewById(R.id.container_info);
        // The drawer and its toggle exist only outside dialog mode; in dialog mode drawerHelper
        // stays null.
        if (!showAsDialog) {
            View drawer = findViewById(R.id.drawer_layout);

            drawerHelper = new DrawerHelper(drawer, infoContainer, drawerRootsView);
            if (drawer instanceof DrawerLayout) {
                final DrawerLayout drawerLayout = (DrawerLayout) drawer;
                drawerLayout.addDrawerListener(drawerToggle = new ActionBarDrawerToggle(self, drawerLayout,
                        this.toolbar, R.string.drawer_open, R.string.drawer_close));
                drawerToggle.syncState();
                DrawerHelper helper = drawerHelper;
                if (helper.drawerLayout != null) {
                    View info = helper.infoContainer;
                    if (info != null) {
                        // The info drawer is closed if open, otherwise locked closed, so the user
                        // cannot swipe it open; onBackPressed locks it again after closing
                        // drawers.
                        if (helper.isDrawerOpen(info)) {
                            DrawerLayout layout = helper.drawerLayout;
                            if (layout != null) {
                                layout.closeDrawer(helper.infoContainer, true);
                            }
                        } else {
                            helper.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                                    helper.infoContainer);
                        }
                    }
                }
            }
        }

        // The status bar is applied again outside TV mode now that the content view exists.
        if (!isTvMode()) {
            BaseActivity.applyStatusBarWithColor(this, true, Color.TRANSPARENT);
            if (AttrUtils.isTransparentStatusBar(this)) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The roots drawer container holds a SettingsFragment; openRootOrDocument finds it by this
        // container id and casts it to that type.
        transaction.replace(R.id.container_roots, new SettingsFragment());
        transaction.commit();

        // The launch intent is handled only on a fresh creation; a restored state already shows
        // its pages.
        if (!displayState.restored) {
            handleIntent(getIntent());
        }

        if (!PermissionUtils.hasStoragePermission(self)) {
            // Without storage permission, the activity asks for access.
            ensureStorageAccess(false);
        }

        AppSettings.registerListeners(prefKeys, prefListener);

        Analytics.logEvent("app_open");
        Analytics.logEvent("home_open");

        // Loads the analyzing animation in the background so it is ready later. A rejected task is
        // ignored, and the animation then loads when first used.
        Runnable preload = new Runnable() {
            @Override
            public void run() {
                LottieCompositionFactory.fromAsset(DocumentsActivity.this.getApplicationContext(), "lottie/file_analyzing.json");
            }
        };
        try {
            BackgroundExecutor.executor.execute(preload);
        } catch (RejectedExecutionException e) {
        }

        // Publish the launcher shortcuts for storage clean and boost
        EventWrapper helper = shortcutHelper;
        // Replaces all dynamic shortcuts each creation: storage clean always, and boost only
        // outside restricted mode. Their intents carry the root ids that the special_page route of
        // handleIntent matches.
        if (FeatureFlags.shortcuts) {
            ArrayList<ShortcutInfoCompat> shortcuts = new ArrayList<>();
            DocumentsActivity host = (DocumentsActivity) helper.host;
            shortcuts.add(new ShortcutInfoCompat.Builder(host, "shortcut_clean")
                    .setShortLabel(host.getString(R.string.action_clean))
                    .setLongLabel(host.getString(R.string.action_clean))
                    .setIcon(IconCompat.createWithResource(host, R.drawable.ic_shortcut_junk_clean))
                    .setIntent(EventWrapper.buildShortcutIntent(helper, host.roots.storageCleanRoot.rootId))
                    .build());
            if (!PermissionList.restrictedMode) {
                shortcuts.add(new ShortcutInfoCompat.Builder(host, "shortcut_boost")
                        .setShortLabel(host.getString(R.string.boost))
                        .setLongLabel(host.getString(R.string.boost))
                        .setIcon(IconCompat.createWithResource(host, R.drawable.ic_shortcut_boost))
                        .setIntent(EventWrapper.buildShortcutIntent(helper, host.roots.boostRoot.rootId))
                        .build());
            }
            ShortcutManagerCompat.removeAllDynamicShortcuts(host);
            ShortcutManagerCompat.addDynamicShortcuts(host, shortcuts);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (handleMenuAction(item)) {
            if (drawerHelper != null) {
                drawerHelper.hideDrawer(null);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        handleIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle != null) {
            if (drawerHelper != null && drawerHelper.isAnyDrawerOpen()) {
                drawerHelper.hideDrawer(infoContainer);
            }
            if (drawerToggle.onOptionsItemSelected(item)) {
                return true;
            }
        }
        if (handleMenuAction(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has built the drawer toggle, so this navigation listener replaces
        // the toggle's.
        setupNavigationButton();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        getSupportFragmentManager();
        final RootInfo root = getCurrentRootInfo();
        final DocumentInfo cwd = getCurrentDocument();

        if (isTvMode()) {
            final boolean createEnabled = canCreateItems();
            MenuItem createDir = menu.findItem(R.id.menu_create_dir);
            createDir.setVisible(createEnabled);
            MenuItem createFile = menu.findItem(R.id.menu_create_file);
            createFile.setVisible(createEnabled);
        }

        MenuItem search = menu.findItem(R.id.menu_search);
        MenuItem sort = menu.findItem(R.id.menu_sort);
        MenuItem sortSize = menu.findItem(R.id.menu_sort_size);
        MenuItem grid = menu.findItem(R.id.menu_grid);
        MenuItem list = menu.findItem(R.id.menu_list);
        MenuItem settings = menu.findItem(R.id.menu_settings);

        final boolean rootsVisible = isDrawerOpen();

        if (rootsVisible) {
            search.setVisible(false);
            sort.setVisible(false);
            grid.setVisible(false);
            list.setVisible(false);
            // pendingCollapse goes up before collapsing, so the collapse listener keeps the
            // current search while the drawer is open.
            pendingCollapse = true;
            search.collapseActionView();
        } else {
            // Sorting needs a current folder and is hidden on the analyze page.
            sort.setVisible((cwd != null) && !(tabManager.fragment instanceof AnalyzeFragment));
            final RootInfo currentRoot = getCurrentRootInfo();
            final boolean normalRoot = currentRoot != null && !currentRoot.isHome() && !currentRoot.isConnections()
                    && !currentRoot.isTransfer() && !currentRoot.isQueue() && !currentRoot.isAnalyze()
                    && !currentRoot.isBoost() && !currentRoot.isClean() && !currentRoot.isDefault();
            // Only the mode not in use is offered: in grid mode (1) the list item shows, and in
            // list mode (0) the grid item shows; both stay hidden on non-folder roots.
            grid.setVisible(normalRoot && displayState.viewMode != 1);
            list.setVisible(normalRoot && displayState.viewMode != 0);
            // An active search keeps the field expanded with its query and no keyboard focus;
            // otherwise the field is collapsed with pendingCollapse set, so the query value is not
            // cleared as a side effect.
            if (displayState.currentSearch != null) {
                search.expandActionView();
                searchView.setIconified(false);
                searchView.clearFocus();
                searchView.setQuery(displayState.currentSearch, false);
            } else {
                searchIconified = true;
                searchView.setIconified(true);
                searchView.clearFocus();
                pendingCollapse = true;
                search.collapseActionView();
            }
            sortSize.setVisible(displayState.showSize);

            // Search shows on the home page, or when the root advertises DocumentsContract search
            // support and the page is not analyze.
            boolean searchVisible = root != null
                    && ((root.flags & DocumentsContract.Root.FLAG_SUPPORTS_SEARCH) != 0);
            ContentBaseFragment fragment = tabManager.fragment;
            searchVisible &= !(fragment instanceof AnalyzeFragment);
            search.setVisible(fragment instanceof HomeFragment || searchVisible);
            settings.setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.activity, menu);
        menu.findItem(R.id.menu_test).setVisible(false);
        final MenuItem search = menu.findItem(R.id.menu_search);
        searchView = (SearchView) search.getActionView();
        if (searchView != null) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            });
        }
        search.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Marks search as open for onBackPressed and refreshes the navigation button.
                searchExpanded = true;
                setupNavigationButton();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Closing an active search outside the home page steps the tab back one level when
                // its stack holds more than one document, unless the page is opaque.
                if (searchActive) {
                    TabManager tabs = tabManager;
                    if (!(tabs.fragment instanceof HomeFragment)) {
                        LinkedList<DocumentInfo> stack = tabs.currentStack();
                        if (stack != null && stack.size() > 1) {
                            BaseFragment f1 = tabManager.fragment;
                            if (f1 == null || !f1.isOpaqueBackground()) {
                                tabManager.goBack();
                            }
                        }
                    }
                }
                searchActive = false;
                searchExpanded = false;

                // A collapse made by the code only clears the flag and keeps currentSearch; a
                // collapse by the user also drops the query.
                if (pendingCollapse) {
                    pendingCollapse = false;
                    setupNavigationButton();
                    return true;
                }
                displayState.currentSearch = null;
                return true;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return false;
            }
        });

        return true;
    }

    @Override
    public void onDestroy() {
        // Clearing viewModel makes onResume skip its roots update if called afterwards. The
        // preference listener is unregistered with the same key list used to register it.
        viewModel = null;
        AppSettings.unregisterListeners(prefKeys, prefListener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Display settings are read again on each resume, so changes made in other screens show
        // up.
        displayState.showSize = PrefStore.getBoolean("file_size", true);
        displayState.showThumbnail = AppSettings.isThumbnailEnabled();
        displayState.showHiddenFiles = AppSettings.isFileHidden();

        // With the security preference on, Marshmallow or later, and no pass yet, a device
        // credential screen is launched for request 1212. Nothing is launched when the device has
        // no secure lock or no intent is returned.
        if (!authenticated && PrefStore.getBoolean("security_enable", false)
                && PermissionList.isMarshmallowOrLater()) {
            final KeyguardManager manager = (KeyguardManager) self.getSystemService(Context.KEYGUARD_SERVICE);
            String title = getString(R.string.app_name);
            String description = getString(R.string.use_device_pattern_to_continue);
            boolean secure = PermissionList.isMarshmallowOrLater() ? manager.isDeviceSecure() : manager.isKeyguardSecure();
            if (secure) {
                Intent confirm = manager.createConfirmDeviceCredentialIntent(title, description);
                if (confirm != null) {
                    self.startActivityForResult(confirm, 1212);
                }
            }
        }
        DocumentsAcViewModel model = viewModel;
        if (model != null) {
            // Roots data is refreshed on each resume while the view model is set.
            model.updateRootsData();
        }
        BillingManager.INSTANCE.refreshSubscriptions(this, null);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putParcelable("state", displayState);
        state.putBoolean("authenticated", authenticated);
        state.putBoolean("actionmode", actionMode);
        TabManager tabs = tabManager;
        state.putParcelableArrayList("tab_pages", tabs.entries);
        state.putInt("tab_page_index", tabs.viewPager.getCurrentItem());
    }

    /**
     * Removes a view added through addViewToRoot; a null view or layout is ignored.
     */
    public void removeViewFromRoot(View view) {
        if (view != null && rootView != null) {
            rootView.removeView(view);
        }
    }
}
