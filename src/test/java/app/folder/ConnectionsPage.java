package app.folder;

import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.provider.ExplorerProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.prefs.PrefStore;
import fragment.DirectoryFragment;
import model.DocumentInfo;
import network.Connection;

/** The main screen on the Connections page, and the folder pages a tap on a connection opens. */
public final class ConnectionsPage {
    public final ActivityController<DocumentsActivity> controller;
    public final DocumentsActivity activity;
    public final ConnectionsFragment fragment;

    public ConnectionsPage() throws InterruptedException {
        // The host's shared storage, and a later run: the privacy step is behind.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        PrefStore.putBoolean("agree_privacy_policy", true);
        FileApp.instance.init();
        controller = Robolectric.buildActivity(DocumentsActivity.class).setup().visible();
        ShadowLooper.idleMainLooper();
        activity = controller.get();
        activity.openRoot(activity.roots.connectionsRoot, true);
        waitFor(() -> activity.tabManager.fragment instanceof ConnectionsFragment
                && ((ConnectionsFragment) activity.tabManager.fragment).connectionsAdapter != null);
        fragment = (ConnectionsFragment) activity.tabManager.fragment;
    }

    public void close() {
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
    }

    /** Waits for work on background threads and the results they post to the main thread. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Saves a client connection as the dialog does, with any port (the dialog fixes SMB's to 445). */
    public static int save(String scheme, String name, int port, String path, String user, String password) {
        Connection connection = new Connection();
        connection.scheme = scheme;
        connection.type = "client";
        connection.name = name;
        connection.host = "127.0.0.1";
        connection.port = port;
        connection.path = path;
        connection.username = user;
        connection.password = password;
        Uri uri = FileApp.instance.getContentResolver().insert(ExplorerProvider.buildConnectionsUri(),
                connection.toContentValues());
        // As the dialog's save does: the network provider's roots changed.
        app.fileutil.ContentNotifier.notifyRootsChanged(FileApp.instance, model.RootInfo.AUTHORITY_NETWORK);
        return Integer.parseInt(uri.getLastPathSegment());
    }

    /** The names the Connections page lists, headers and rows, top to bottom. */
    public List<String> rows() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < fragment.connectionsAdapter.getItemCount(); i++) {
            tree.TreeNode<String, Connection> item = fragment.connectionsAdapter.getItem(i);
            names.add(item.isParent() ? item.asParent2().data : item.asChild2().data.name);
        }
        return names;
    }

    /** The row of the named connection, laid out. */
    public View row(String name) throws InterruptedException {
        waitFor(() -> rows().contains(name));
        int position = rows().indexOf(name);
        RecyclerView list = fragment.getRecyclerView();
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertTrue(name.equals(((TextView) row.findViewById(android.R.id.title)).getText().toString()));
        return row;
    }

    /** Taps the named connection: its root opens on a folder page, whose list is loaded. */
    public DirectoryFragment open(String name) throws InterruptedException {
        row(name).performClick();
        waitFor(() -> activity.tabManager.fragment instanceof DirectoryFragment
                && activity.tabManager.fragment.getView() != null);
        DirectoryFragment page = (DirectoryFragment) activity.tabManager.fragment;
        waitLoaded(page);
        return page;
    }

    /** Waits until a new page shows its first list (or the text that it could not be loaded). */
    public static void waitLoaded(BaseFileListFragment page) throws InterruptedException {
        waitFor(() -> page.getView() != null && page.emptyMessage != null);
    }

    public static List<String> names(BaseFileListFragment page) {
        List<String> names = new ArrayList<>();
        for (DocumentInfo doc : page.adapter.items) names.add(doc.displayName);
        return names;
    }

    public static DocumentInfo item(BaseFileListFragment page, String name) {
        for (DocumentInfo doc : page.adapter.items) {
            if (name.equals(doc.displayName)) return doc;
        }
        return null;
    }

    /** Opens the named folder of the page and waits for its list. */
    public static void openFolder(BaseFileListFragment page, String name) throws InterruptedException {
        waitFor(() -> item(page, name) != null);
        page.openDocument(item(page, name));
        waitFor(() -> name.equals(page.stack.peek().displayName) && !names(page).contains(name));
    }

    /** A pull on the list, which loads it again. */
    public static void refresh(BaseFileListFragment page, String expected) throws InterruptedException {
        int[] polls = {0};
        waitFor(() -> {
            if (names(page).contains(expected)) return true;
            // A reload drops the one still running: give each about a second to finish.
            if (polls[0]++ % 100 == 0) page.onContentLoaded();
            return false;
        });
    }
}
