/*
 * Runs the app's WebDAV connections through its UI and content resolver against the Apache server
 * from LocalWebDav. setUp rebuilds a "shared" folder before every test, holding the subfolder Old
 * and list.txt, then gives it to www-data. Each test saves a connection with ConnectionsPage.save,
 * giving scheme, name, port, path prefix and credentials, and opens the Connections page. It then
 * checks results in the app and directly in the server's folder on disk, and tearDown closes the
 * page. The cases cover both auth prefixes, a wrong password, create, write, append, read and
 * delete, and copying a file in each direction through the move panel.
 */
package webdav;

import static app.folder.ConnectionsPage.item;
import static app.folder.ConnectionsPage.names;
import static app.folder.ConnectionsPage.openFolder;
import static app.folder.ConnectionsPage.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.provider.ExternalStorageProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import app.folder.ConnectionsPage;
import app.folder.MoveFragment;
import fragment.DirectoryFragment;
import model.DocumentInfo;

/** Saved WebDAV connections, opened from the Connections page, against Apache's mod_dav on loopback. */
@RunWith(RobolectricTestRunner.class)
public class WebDavConnectionTest extends AppHostTest {
    /**
     * One server serves the whole JVM, so its folder is reset in setUp instead of restarted.
     */
    private LocalWebDav dav;
    private ConnectionsPage connections;

    @Before
    public void setUp() throws Exception {
        dav = LocalWebDav.get();
        File shared = new File(dav.files, "shared");
        // Apache's workers own the files: the test's are made through the server.
        delete(shared);
        // Deleting and rebuilding the folder drops what earlier tests made, such as notes.txt,
        // Photos or trip.txt, so listings start the same every time.
        shared.mkdirs();
        new File(shared, "Old").mkdirs();
        // "milk, eggs" is 10 bytes, the size asserted later.
        Files.write(new File(shared, "list.txt").toPath(), "milk, eggs".getBytes(StandardCharsets.UTF_8));
        // Without this the workers could not write or delete inside the folder; waitFor holds the
        // test until the chown has finished.
        new ProcessBuilder("chown", "-R", "www-data:www-data", shared.getAbsolutePath()).start().waitFor();
    }

    @After
    public void tearDown() {
        // Null when a test failed before the page was made.
        if (connections != null) connections.close();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    private static String read(InputStream in) throws Exception {
        // Closes the stream the caller opened, even when reading throws.
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Opens the saved connection named name on its "shared" folder. */
    private DirectoryFragment openShared(String name) throws Exception {
        // The connection opens at its path prefix, and openFolder then enters "shared" below it.
        DirectoryFragment page = connections.open(name);
        openFolder(page, "shared");
        return page;
    }

    @Test
    public void basicAuthListsCreatesWritesReadsAndDeletes() throws Exception {
        // The /basic prefix picks the folder guarded by Basic auth.
        ConnectionsPage.save("webdav", "Basic", dav.port, "/basic", LocalWebDav.USER, LocalWebDav.PASSWORD);
        connections = new ConnectionsPage();
        DirectoryFragment page = openShared("Basic");

        // PROPFIND at depth 1: the folder's members with size, date and kind; not the folder itself.
        assertEquals(Arrays.asList("Old", "list.txt"), names(page));
        DocumentInfo list = item(page, "list.txt");
        assertEquals(10, list.size);
        assertEquals("text/plain", list.mimeType);
        // Compared in whole seconds, since HTTP dates carry no milliseconds.
        assertEquals(new File(dav.files, "shared/list.txt").lastModified() / 1000, list.lastModified / 1000);
        assertTrue(item(page, "Old").isDirectory());

        // A new folder (MKCOL) and a new, empty file (PUT) from the create button.
        connections.activity.handleMenuAction(new RoboMenuItem(R.id.menu_create_dir));
        // Lets the create dialog be shown before it is looked up.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText("Photos");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The request runs in the background, so the test waits on the server's disk.
        waitFor(() -> new File(dav.files, "shared/Photos").isDirectory());
        ConnectionsPage.refresh(page, "Photos");

        // Writing streams a PUT through the pipe; reading is a GET; delete is a DELETE.
        android.content.ContentResolver resolver = FileApp.instance.getContentResolver();
        // Creates an empty notes.txt in the folder the page is showing.
        android.net.Uri notes = DocumentsContract.createDocument(resolver, page.stack.peek().derivedUri, "text/plain", "notes.txt");
        File onServer = new File(dav.files, "shared/notes.txt");
        waitFor(onServer::isFile);
        try (OutputStream out = resolver.openOutputStream(notes)) {
            out.write("bread".getBytes(StandardCharsets.UTF_8));
        }
        // Mode "w" replaces the content: "bread" is 5 bytes.
        waitFor(() -> onServer.length() == 5);
        // Appending keeps what the file holds.
        try (OutputStream out = resolver.openOutputStream(notes, "wa")) {
            out.write(", jam".getBytes(StandardCharsets.UTF_8));
        }
        waitFor(() -> onServer.length() == 10);
        // A write the server refuses keeps the file as it was, and a toast says so.
        new ProcessBuilder("chown", "-R", "root:root", onServer.getParent()).start().waitFor();
        try (OutputStream out = resolver.openOutputStream(notes)) {
            out.write("tea".getBytes(StandardCharsets.UTF_8));
        }
        // The refusal shows up only as a toast, since closing the stream above did not throw.
        waitFor(() -> FileApp.instance.getString(R.string.upload_failed).equals(ShadowToast.getTextOfLatestToast()));
        // Ownership goes back so that the delete below can succeed.
        new ProcessBuilder("chown", "-R", "www-data:www-data", onServer.getParent()).start().waitFor();
        assertEquals("milk, eggs", read(resolver.openInputStream(list.derivedUri)));
        // Still "bread, jam": the refused "tea" left the file as it was.
        assertEquals("bread, jam", read(resolver.openInputStream(notes)));
        assertTrue(DocumentsContract.deleteDocument(resolver, notes));
        // The file is already gone once deleteDocument returns, so no wait is needed.
        assertFalse(onServer.exists());
    }

    @Test
    public void aDeviceFileCopiedThenPastedInAServerFolderArrivesThere() throws Exception {
        // The device-side file lives under Robolectric's external storage folder.
        File outbox = new File(Environment.getExternalStorageDirectory(), "outbox");
        outbox.mkdirs();
        Files.write(new File(outbox, "trip.txt").toPath(), "holiday".getBytes(StandardCharsets.UTF_8));
        ConnectionsPage.save("webdav", "Basic", dav.port, "/basic", LocalWebDav.USER, LocalWebDav.PASSWORD);
        connections = new ConnectionsPage();
        DocumentsActivity activity = connections.activity;

        // Copy on the device's folder page...
        activity.openRootOrDocument(activity.roots.getPrimaryRoot(),
                DocumentInfo.fromUri(ExternalStorageProvider.getUriForPath(outbox.getAbsolutePath())));
        // Waits until the tab shows a folder page that has loaded trip.txt.
        waitFor(() -> activity.tabManager.fragment instanceof DirectoryFragment
                && item((DirectoryFragment) activity.tabManager.fragment, "trip.txt") != null);
        DirectoryFragment device = (DirectoryFragment) activity.tabManager.fragment;
        // Copies every item on the page; outbox holds only trip.txt.
        device.handleMenuAction(new RoboMenuItem(R.id.menu_copy), new ArrayList<>(device.adapter.items));
        ShadowLooper.idleMainLooper();
        // The move panel stays open while the user moves to another folder, and it does the paste.
        MoveFragment panel = MoveFragment.findMoveFragment(activity.getSupportFragmentManager());

        // ...then paste in the server's folder.
        activity.openRoot(activity.roots.connectionsRoot, true);
        // The Connections page has to be showing before a saved connection can be opened.
        waitFor(() -> activity.tabManager.fragment == connections.fragment);
        openShared("Basic");
        // The paste button is on in a server folder, so a device file may be pasted there.
        assertTrue(panel.confirmButton.isEnabled());
        panel.confirmButton.performClick();
        File onServer = new File(dav.files, "shared/trip.txt");
        // 7 bytes is the length of "holiday".
        waitFor(() -> onServer.length() == 7);
        assertEquals("holiday", new String(Files.readAllBytes(onServer.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aServerFileCopiedThenPastedInADeviceFolderArrivesThere() throws Exception {
        File inbox = new File(Environment.getExternalStorageDirectory(), "inbox");
        inbox.mkdirs();
        ConnectionsPage.save("webdav", "Basic", dav.port, "/basic", LocalWebDav.USER, LocalWebDav.PASSWORD);
        connections = new ConnectionsPage();
        DocumentsActivity activity = connections.activity;

        // Copy on the server's folder page...
        DirectoryFragment page = openShared("Basic");
        // Only list.txt is copied.
        page.handleMenuAction(new RoboMenuItem(R.id.menu_copy), new ArrayList<>(Arrays.asList(item(page, "list.txt"))));
        ShadowLooper.idleMainLooper();
        MoveFragment panel = MoveFragment.findMoveFragment(activity.getSupportFragmentManager());

        // ...then paste in the device's folder.
        activity.openRootOrDocument(activity.roots.getPrimaryRoot(),
                DocumentInfo.fromUri(ExternalStorageProvider.getUriForPath(inbox.getAbsolutePath())));
        waitFor(() -> activity.tabManager.fragment instanceof DirectoryFragment
                && activity.tabManager.fragment != page && panel.confirmButton.isEnabled());
        panel.confirmButton.performClick();
        File copied = new File(inbox, "list.txt");
        // 10 bytes, the size of list.txt on the server.
        waitFor(() -> copied.length() == 10);
        assertEquals("milk, eggs", new String(Files.readAllBytes(copied.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void digestAuthListsTheSameFiles() throws Exception {
        // /digest serves the same folder with Digest auth, so the listing must be the same.
        ConnectionsPage.save("webdav", "Digest", dav.port, "/digest", LocalWebDav.USER, LocalWebDav.PASSWORD);
        connections = new ConnectionsPage();
        DirectoryFragment page = openShared("Digest");

        assertEquals(Arrays.asList("Old", "list.txt"), names(page));
        assertEquals("milk, eggs", read(FileApp.instance.getContentResolver().openInputStream(item(page, "list.txt").derivedUri)));
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndListsNothing() throws Exception {
        // A wrong password against the Digest prefix.
        ConnectionsPage.save("webdav", "Wrong", dav.port, "/digest", LocalWebDav.USER, "not-the-password");
        connections = new ConnectionsPage();
        DirectoryFragment page = connections.open("Wrong");

        assertTrue(names(page).isEmpty());
        // A failed load leaves the listing empty and shows folder_load_failed instead of the
        // empty-folder text.
        assertEquals(connections.activity.getString(R.string.folder_load_failed), page.emptyMessage.toString());
    }
}
