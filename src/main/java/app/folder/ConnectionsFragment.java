/*
 * Shows the saved connections and the servers found on the local network. onCreate starts DNS-SD
 * discovery for FTP and SMB. onActivityCreated builds the adapter and a cursor loader (id 42) over
 * the provider's connections, leaving out rows of type server, and each load result replaces the
 * adapter's cursor. Resolved services reach onServiceResolved and are added once under the
 * adapter's nearby header. onDestroy drops pending handler work and stops every discovery
 * listener.
 */
package app.folder;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.discovery.NsdServiceDiscoverer;
import app.fileutil.ContentNotifier;
import app.fileutil.ProtocolLauncher;
import app.selection.DividerDecoration;
import app.ui.RecyclerContentFragment;
import app.ui.actions.ConnectionListAdapter;
import contract.ContentHost;
import model.ActionBarHelper;
import network.Connection;
import tree.ChildData;
import tree.TreeNode;

import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.provider.ExplorerProvider;

public class ConnectionsFragment extends RecyclerContentFragment implements ConnectionListAdapter.ConnectionListener, ContentHost {

    public static final int DEFAULT_TAB = 0;

    /**
     * Built in onActivityCreated and reused by onContentLoaded. initLoader reuses an existing
     * loader with the same id, so neither call starts a second query.
     */
    public LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
    /**
     * Created in onCreate. onDestroy uses its discoveryListeners map and nsdManager directly to
     * stop discovery.
     */
    public NsdServiceDiscoverer discovery;
    /**
     * Set in onActivityCreated. The loader callbacks swap its cursor field, and onServiceResolved
     * grows its nearbyItems list.
     */
    public ConnectionListAdapter connectionsAdapter;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public ActionBarHelper createContentHelper() {
        ActionBarHelper contentHelper = new ActionBarHelper();
        contentHelper.root = FileApp.app.contentNotifier.connectionsRoot;
        return contentHelper;
    }

    @Override
    public void onContentLoaded() {
        // Same id 42 and callbacks as the first request in onActivityCreated, so both paths share one loader slot.
        LoaderManager.getInstance(this).initLoader(42, null, loaderCallbacks);
        // Announces a roots change for both the network storage and the cloud storage document
        // authorities after the loader is attached.
        ContentNotifier.notifyRootsChanged(requireActivity(), "com.velvonor.file.explorer.networkstorage.documents");
        ContentNotifier.notifyRootsChanged(requireActivity(), "com.velvonor.file.explorer.cloudstorage.documents");
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);

        Context context = requireActivity();
        // The adapter starts with no cursor, so rows appear only once onLoadFinished supplies one.
        ConnectionListAdapter adapter = new ConnectionListAdapter(context, null);

        connectionsAdapter = adapter;
        adapter.listener = this;

        loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                return new CursorLoader(
                        context, ExplorerProvider.buildConnectionsUri(), null,
                        "type!=? ",
                        new String[]{"server"}, null);
            }

            @Override
            public void onLoadFinished(
                    Loader<Cursor> loader, Cursor data) {
                // When isAdded() is false the new data is ignored and the adapter keeps its previous
                // cursor.
                if (!isAdded()) return;
                // The cursor is assigned before reloadConnections, so the rebuilt rows read the
                // new data.
                connectionsAdapter.cursor = data;
                connectionsAdapter.reloadConnections();
                // notify the adapter's observers of the new data
                connectionsAdapter.notifyDataSetChanged();
                if (isResumed()) {
                    showLoadingState(true);
                } else {
                    setContentShown(true, false);
                }
            }

            @Override
            public void onLoaderReset(
                    Loader<Cursor> loader) {
                // The loader is about to close its cursor, so the adapter lets go of it and
                // rebuilds from none.
                connectionsAdapter.cursor = null;
                connectionsAdapter.reloadConnections();
                connectionsAdapter.notifyDataSetChanged();
            }
        };

        setListAdapter(adapter);
        showLoadingState(false);

        // Kick off loader at least once
        LoaderManager.getInstance(this).initLoader(42, null, loaderCallbacks);
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // Whether this page adds to the options menu follows an app-wide setting.
        setHasOptionsMenu(FileApp.showsOptionsMenu());

        // Resolved services come back on this page's handler (NsdCallback). The listeners are
        // kept, so onDestroy can stop them.
        discovery = new NsdServiceDiscoverer(new NsdCallback(this));

        // DNS-SD service types; each call is stopped again through discoveryListeners in onDestroy.
        discovery.startDiscovery("_ftp._tcp");
        discovery.startDiscovery("_smb._tcp");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                   ViewGroup container, Bundle savedState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(
                R.layout.fragment_connections, container, false);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Each network item hands its protocol name to ProtocolLauncher and consumes the click.
        // Any other id returns false, so the event is passed on.
        int id = item.getItemId();
        if (id == R.id.network_ftp) {
            ProtocolLauncher.launch(hostActivity, "ftp");
            return true;
        } else if (id == R.id.network_smb) {
            ProtocolLauncher.launch(hostActivity, "smb");
            return true;
        } else if (id == R.id.network_webdav) {
            ProtocolLauncher.launch(hostActivity, "webdav");
            return true;
        }
        return false;
    }

    public final void onConnectionOptionsMenuRequested(View anchor, Connection connection) {
        // A fresh popup is built on every request and anchored to the given view.
        // ConnectionMenuListener receives the chosen item together with the connection.
        PopupMenu popupMenu = new PopupMenu(getActivity(), anchor);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.popup_connections, popupMenu.getMenu());

        // set a listener
        popupMenu.setOnMenuItemClickListener(new ConnectionMenuListener(this, connection));

        popupMenu.show();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes all pending callbacks and messages, so nothing posted here runs
        // after the fragment is destroyed.
        mainHandler.removeCallbacksAndMessages(null);
        for (NsdManager.DiscoveryListener listener : discovery.discoveryListeners.values()) {
            // stopServiceDiscovery throws IllegalArgumentException for a listener the manager does
            // not hold. That case is skipped, so the remaining listeners are still stopped.
            try {
                discovery.nsdManager.stopServiceDiscovery(listener);
            } catch (IllegalArgumentException e) {
                // listener was not registered
            }
        }
        // Emptying the map keeps a later pass from stopping the same listeners again.
        discovery.discoveryListeners.clear();
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        final Resources res = requireActivity().getResources();
        // The divider inset goes to one side only. With list_divider_inset_left true, leftInset is
        // the inset size and rightInset is 0; otherwise it is the reverse.
        final boolean insetLeft = res.getBoolean(R.bool.list_divider_inset_left);
        final int insetSize = res.getDimensionPixelSize(R.dimen.list_divider_inset);

        DividerDecoration itemDecoration = new DividerDecoration(requireActivity(), LinearLayoutManager.VERTICAL);
        if (insetLeft) {
            itemDecoration.leftInset = insetSize;
            itemDecoration.rightInset = 0;
        } else {
            itemDecoration.leftInset = 0;
            itemDecoration.rightInset = insetSize;
        }

        if (!FileApp.hideListDividers) {
            // ensureContentView runs before recyclerView is touched. With dividers hidden, the
            // decoration is built but never added.
            ensureContentView();
            recyclerView.addItemDecoration(itemDecoration);
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        ensureContentView();
        return recyclerView;
    }

    @Override
    public int getMenuResId() {
        return R.menu.menu_fab_connections;
    }

    @Override
    public ContentHost getContentHost() {
        return this;
    }

    /** Takes the services that discovery resolves to this page (DispatchRunnable kind 5 on its handler). */
    public static class NsdCallback implements NsdServiceDiscoverer.ServiceCallback {
        public final ConnectionsFragment fragment;

        public NsdCallback(ConnectionsFragment fragment) {
            this.fragment = fragment;
        }
    }

    /** A server found nearby shows once under the nearby header; a tap on it fills in the dialog. */
    public void onServiceResolved(NsdServiceInfo serviceInfo) {
        // Discovery starts in onCreate, before onActivityCreated creates the adapter, so an early
        // result is dropped. A service with no host is dropped too.
        if (connectionsAdapter == null || serviceInfo.getHost() == null) return;
        Connection found = Connection.fromServiceInfo(serviceInfo);
        // Parent nodes are skipped. A child whose connection summary equals the found one means
        // the server is already listed, so a second resolution of the same server adds nothing.
        for (TreeNode<String, Connection> item : connectionsAdapter.nearbyItems) {
            if (!item.isParent() && found.getSummary().equals(item.asChild2().data.getSummary())) return;
        }
        // The new child hangs under scanningItem, and then the whole list is redrawn.
        connectionsAdapter.nearbyItems.add(new ChildData<>(found, connectionsAdapter.scanningItem));
        connectionsAdapter.notifyDataSetChanged();
    }
}
