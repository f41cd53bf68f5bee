/*
 * Caches the document roots that the app's providers report, together with the fixed special
 * pages, grouped by authority. updateRoots builds a fresh RootsMap outside the lock and swaps it
 * into rootsMap. It then picks defaultRoot, notifies observers and posts the waiting listeners.
 * The getters call ensureLoaded first, so the first read triggers a load on the calling thread.
 * The lookup helpers scan one authority's list and return the first root a RootInfo predicate
 * accepts.
 */
package app.fileutil;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.util.Log;

import com.velvonor.file.explorer.DisplayState;
import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.provider.NetworkStorageProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import app.concurrent.BackgroundExecutor;
import model.RootInfo;
import network.Connection;

/**
 * The roots cache: every root the app's documents providers report, grouped by authority, plus
 * the special pages (home, connections, transfer, queue, analyze, clean, boost, recents), which
 * are kept under the empty authority. Observers hear {@link #NOTIFICATION_URI} after each load.
 */
public class ContentNotifier {
    private static final String TAG = "RootsCache";

    /**
     * updateRoots notifies this uri after each reload, excluding no observer and asking for no
     * sync.
     */
    public static final Uri NOTIFICATION_URI = Uri.parse("content://com.velvonor.file.explorer.roots");

    /** The app's own providers; those not installed answer no roots. */
    public static final String[] AUTHORITIES = {
            RootInfo.AUTHORITY_STORAGE,
            RootInfo.AUTHORITY_MEDIA,
            RootInfo.AUTHORITY_NONMEDIA,
            RootInfo.AUTHORITY_APPS,
            RootInfo.AUTHORITY_NETWORK,
            RootInfo.AUTHORITY_CLOUD,
            RootInfo.AUTHORITY_TRANSFER,
    };

    /** Roots by authority, in load order. */
    public static class RootsMap {
        /**
         * A null authority is stored under the empty string, which is where the special pages
         * live.
         */
        private final LinkedHashMap<String, List<RootInfo>> map = new LinkedHashMap<>();

        public synchronized List<RootInfo> get(String authority) {
            List<RootInfo> roots = map.get(authority == null ? "" : authority);
            // Returns a copy, so callers can iterate or change it without holding the lock.
            return roots != null ? new ArrayList<>(roots) : new ArrayList<>();
        }

        public synchronized void put(String authority, RootInfo root) {
            String key = authority == null ? "" : authority;
            List<RootInfo> roots = map.get(key);
            // A list is created on the first put for a key. A root put twice appears twice.
            if (roots == null) map.put(key, roots = new ArrayList<>());
            roots.add(root);
        }

        public synchronized ArrayList<RootInfo> values() {
            ArrayList<RootInfo> all = new ArrayList<>();
            // Roots come out in the order their authorities were first put: special pages, then
            // recents, then the AUTHORITIES array in order.
            for (List<RootInfo> roots : map.values()) all.addAll(roots);
            return all;
        }

        /**
         * Takes over the other map's lists instead of copying them. updateRoots never touches
         * fresh after this call.
         */
        synchronized void replaceAll(RootsMap other) {
            map.clear();
            map.putAll(other.map);
        }
    }

    public final Context context;
    public final RootsMap rootsMap = new RootsMap();
    /**
     * Guarded by this. It is set after the first load and never reset.
     */
    private boolean loaded;
    /** Waiting for the roots: each runs once, on the main thread, after the next load. */
    private final List<Runnable> pendingListeners = new ArrayList<>();

    public final RootInfo homeRoot;
    public final RootInfo connectionsRoot;
    public final RootInfo transferRoot;
    /** Serves primary storage to a browser or FTP client: the server tile on Home. */
    public final RootInfo transferToPcRoot;
    public final RootInfo queueRoot;
    public final RootInfo specialPageRoot;
    public final RootInfo storageCleanRoot;
    public final RootInfo boostRoot;
    public final RootInfo recentsRoot;
    /** The root the main screen falls back to: primary storage once known, home before. */
    public RootInfo defaultRoot;

    /**
     * Only the application context is kept, but the titles are read through the given context.
     */
    public ContentNotifier(Context context) {
        this.context = context.getApplicationContext();
        homeRoot = RootInfo.special("home", context.getString(R.string.home_page), R.drawable.ic_root_home);
        connectionsRoot = RootInfo.special("connections", context.getString(R.string.root_connections),
                R.drawable.ic_root_connections);
        transferRoot = RootInfo.special("transfer", context.getString(R.string.root_transfer),
                R.drawable.ic_root_transfer);
        transferToPcRoot = RootInfo.special("transfer_to_pc", context.getString(R.string.root_transfer_to_pc),
                R.drawable.ic_connection_server);
        queueRoot = RootInfo.special("queue", context.getString(R.string.queue_list), R.drawable.ic_root_queue);
        specialPageRoot = RootInfo.special("analyze", context.getString(R.string.root_analyze),
                R.drawable.ic_root_analyze);
        storageCleanRoot = RootInfo.special("clean", context.getString(R.string.action_clean),
                R.drawable.ic_shortcut_junk_clean);
        boostRoot = RootInfo.special("boost", context.getString(R.string.boost), R.drawable.ic_shortcut_boost);
        recentsRoot = RootInfo.special("recent", context.getString(R.string.root_recent), R.drawable.ic_root_recent);
        // Unlike the other special pages, recents gets its own authority and document id, so it is
        // stored outside the empty-authority group.
        recentsRoot.authority = RootInfo.AUTHORITY_RECENTS;
        recentsRoot.documentId = "rootrecent";
        // Stays on home until a load finds primary storage.
        defaultRoot = homeRoot;
    }

    /** Reloads every root and tells the observers of {@link #NOTIFICATION_URI}. */
    public void updateRoots() {
        // Built separately, so readers keep seeing the old map until the swap below.
        RootsMap fresh = new RootsMap();
        for (RootInfo special : new RootInfo[]{homeRoot, connectionsRoot, transferRoot, transferToPcRoot, queueRoot,
                specialPageRoot, storageCleanRoot, boostRoot}) {
            fresh.put(null, special);
        }
        fresh.put(recentsRoot.authority, recentsRoot);
        ContentResolver resolver = context.getContentResolver();
        // Each query runs on the calling thread. A failing or absent provider contributes no roots
        // instead of aborting the reload.
        for (String authority : AUTHORITIES) {
            for (RootInfo root : loadRoots(resolver, authority)) {
                fresh.put(authority, root);
            }
        }
        List<Runnable> listeners;
        // One lock covers the swap, the flag and the hand-over of listeners. A listener added
        // concurrently therefore either joins this batch or sees loaded and is posted directly, so
        // it runs once.
        synchronized (this) {
            rootsMap.replaceAll(fresh);
            loaded = true;
            // getPrimaryRoot calls ensureLoaded, which takes this lock again on the same thread.
            // It sees loaded already true, so it does not reload.
            RootInfo primary = getPrimaryRoot();
            defaultRoot = primary != null ? primary : homeRoot;
            listeners = new ArrayList<>(pendingListeners);
            pendingListeners.clear();
        }
        // Called after the lock is released.
        resolver.notifyChange(NOTIFICATION_URI, null, false);
        for (Runnable listener : listeners) {
            BackgroundExecutor.post(listener);
        }
    }

    /** Runs the listener once the roots are loaded: at once if they already are. */
    public void addListener(Runnable listener) {
        synchronized (this) {
            if (!loaded) {
                pendingListeners.add(listener);
                return;
            }
        }
        BackgroundExecutor.post(listener);
    }

    /**
     * Removes only a listener that is still waiting. One already posted still runs.
     */
    public void removeListener(Runnable listener) {
        synchronized (this) {
            pendingListeners.remove(listener);
        }
    }

    private static List<RootInfo> loadRoots(ContentResolver resolver, String authority) {
        List<RootInfo> roots = new ArrayList<>();
        Cursor cursor = null;
        try {
            // A null cursor ends the loop at once. An exception keeps the roots read before it.
            cursor = resolver.query(DocumentsContract.buildRootsUri(authority), null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                roots.add(RootInfo.fromRootsCursor(authority, cursor));
            }
        } catch (Exception e) {
            Log.w(TAG, "Failed to load some roots from " + authority, e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return roots;
    }

    /**
     * The flag is checked under the lock, but the load runs outside it, so two first callers may
     * each run updateRoots. The later swap replaces the earlier one.
     */
    private void ensureLoaded() {
        boolean load;
        synchronized (this) {
            load = !loaded;
        }
        if (load) updateRoots();
    }

    /** The provider changed its roots: tell its observers and reload the cache. */
    public static void notifyRootsChanged(Context context, String authority) {
        // The provider's own roots uri is notified before the app-wide reload through FileApp.app.
        context.getContentResolver().notifyChange(DocumentsContract.buildRootsUri(authority), null, false);
        FileApp.app.reloadRoots();
    }

    public ArrayList<RootInfo> getRoots() {
        ensureLoaded();
        return rootsMap.values();
    }

    public List<RootInfo> getRoots(String authority) {
        ensureLoaded();
        return rootsMap.get(authority);
    }

    /** The roots the given display state may show: local ones only when it asks for those. */
    public Collection<RootInfo> getRoots(DisplayState state) {
        ArrayList<RootInfo> roots = getRoots();
        // With a null state, or localOnly false, every root comes back, special pages included.
        if (state != null && state.localOnly) {
            ArrayList<RootInfo> local = new ArrayList<>();
            for (RootInfo root : roots) {
                if (root.isLocal()) local.add(root);
            }
            return local;
        }
        return roots;
    }

    public RootInfo getRoot(String rootId, String authority) {
        for (RootInfo root : getRoots(authority)) {
            // Objects.equals lets a null rootId match a root whose rootId is null.
            if (Objects.equals(root.rootId, rootId)) return root;
        }
        return null;
    }

    /** Primary shared storage. */
    public RootInfo getPrimaryRoot() {
        ensureLoaded();
        // The first internal-storage root in load order wins, and null means none was reported.
        for (RootInfo root : rootsMap.get(RootInfo.AUTHORITY_STORAGE)) {
            if (root.isInternalStorage()) return root;
        }
        return null;
    }

    /** The root a page starts at when nothing else is chosen. */
    public RootInfo getSelectedRoot() {
        ensureLoaded();
        return defaultRoot;
    }

    public List<RootInfo> getSecondaryRoots() {
        List<RootInfo> roots = new ArrayList<>();
        for (RootInfo root : getRoots(RootInfo.AUTHORITY_STORAGE)) {
            if (root.isSecondaryStorage() || root.isExternalStorage()) roots.add(root);
        }
        return roots;
    }

    /**
     * Returns the first match in load order, or null. Like the other getters, it may trigger the
     * first load.
     */
    private RootInfo find(String authority, java.util.function.Predicate<RootInfo> test) {
        for (RootInfo root : getRoots(authority)) {
            if (test.test(root)) return root;
        }
        return null;
    }

    /** USB and other removable volumes. */
    public List<RootInfo> getExtraRoots() {
        List<RootInfo> roots = new ArrayList<>();
        for (RootInfo root : getRoots(RootInfo.AUTHORITY_STORAGE)) {
            if (root.isMediaStorage()) roots.add(root);
        }
        return roots;
    }

    /** The whole device file system ("/"), shown in extended mode. */
    public RootInfo getExtendedRoot() {
        return find(RootInfo.AUTHORITY_STORAGE, RootInfo::isRootStorage);
    }

    /** Android/data of the apps. */
    public RootInfo getDeviceRoot() {
        return find(RootInfo.AUTHORITY_STORAGE, RootInfo::isAppDataStorage);
    }

    public RootInfo getServerRoot() {
        // This is a fixed special page, so it is returned without a load.
        return transferToPcRoot;
    }

    public RootInfo getHostRoot() {
        return find(RootInfo.AUTHORITY_NETWORK, RootInfo::isRemoteStorage);
    }

    public RootInfo getNetworkRoot() {
        return find(RootInfo.AUTHORITY_NETWORK, RootInfo::isNetworkStorage);
    }

    public RootInfo getCloudRoot() {
        // Every cloud root passes the test, so this is the first one the cloud provider reported.
        return find(RootInfo.AUTHORITY_CLOUD, root -> true);
    }

    public RootInfo getFavoriteRoot() {
        return find(RootInfo.AUTHORITY_STORAGE, RootInfo::isBookmarkFolder);
    }

    /** Running processes and free memory, from the apps provider. */
    public RootInfo getProcessRoot() {
        return find(RootInfo.AUTHORITY_APPS, RootInfo::isProcesses);
    }

    /** The network root that serves the given saved connection. */
    public RootInfo getRootForConnection(Connection connection) {
        // A null connection gives null. The lookup tries the root id NetworkStorageProvider
        // derives from the connection first, then scans the network roots.
        if (connection == null) return null;
        RootInfo saved = getRoot(NetworkStorageProvider.getRootId(connection), RootInfo.AUTHORITY_NETWORK);
        if (saved != null) return saved;
        for (RootInfo root : getRoots(RootInfo.AUTHORITY_NETWORK)) {
            // A root matches on equal path, or on a title equal to the connection's name. For
            // example, a root with the connection's path matches even if its title differs.
            if (Objects.equals(root.path, connection.getPath()) || Objects.equals(root.title, connection.name)) {
                return root;
            }
        }
        return null;
    }
}
