/*
 * Exercises a saved SMB connection against the shared local smbd. It lists the shares and folders
 * and reads file metadata, creates a folder and a file, saves a checksum beside a file, overwrites
 * and deletes files through the content resolver, and shows the load error for a wrong password.
 * Each check looks at the real share on disk. setUp recreates the docs folder on each run because
 * the server and share persist for the whole JVM.
 */
package smb;

import static app.folder.ConnectionsPage.item;
import static app.folder.ConnectionsPage.names;
import static app.folder.ConnectionsPage.openFolder;
import static app.folder.ConnectionsPage.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import app.folder.CheckSumFragment;
import app.folder.ConnectionsPage;
import app.folder.DocumentDetailDialog;
import fragment.DirectoryFragment;
import model.DocumentInfo;

/** A saved SMB connection, opened from the Connections page, against Debian's Samba on loopback. */
@RunWith(RobolectricTestRunner.class)
public class SmbConnectionTest extends AppHostTest {
    private LocalSamba samba;
    private ConnectionsPage connections;

    @Before
    public void setUp() throws Exception {
        // The first test starts the server; later ones reuse it.
        samba = LocalSamba.get();
        File docs = new File(samba.share, "docs");
        // Clears docs first, so files made by an earlier test, such as Photos, notes.txt or the
        // checksum file, do not leak into the next listing.
        delete(docs);
        new File(docs, "Old").mkdirs();
        Files.write(new File(docs, "report.txt").toPath(), "quarterly report".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        // Closes the page only if the test opened it.
        if (connections != null) connections.close();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    /** Runs the page's create item for the current folder with the name typed in. */
    private void create(int menuItem, String name) throws InterruptedException {
        connections.activity.handleMenuAction(new RoboMenuItem(menuItem));
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listsSharesThenFoldersAndCreatesWritesReadsAndDeletes() throws Exception {
        // Root path "/" makes the connection open at the server root, where shares are listed
        // rather than folders.
        ConnectionsPage.save("smb", "Office", samba.port, "/", LocalSamba.USER, LocalSamba.PASSWORD);
        connections = new ConnectionsPage();
        DirectoryFragment page = connections.open("Office");

        // The server's root lists its disk shares (srvsvc over IPC$), not IPC$ itself.
        assertEquals(Collections.singletonList(LocalSamba.SHARE), names(page));
        openFolder(page, LocalSamba.SHARE);
        openFolder(page, "docs");
        DocumentInfo report = item(page, "report.txt");
        // 16 is the byte length of "quarterly report".
        assertEquals(16, report.size);
        assertEquals("text/plain", report.mimeType);
        // Compared in whole seconds, dropping the milliseconds from both timestamps.
        assertEquals(new File(samba.share, "docs/report.txt").lastModified() / 1000, report.lastModified / 1000);
        assertTrue(item(page, "Old").isDirectory());

        // New folder and new file from the create button, as on local storage.
        create(R.id.menu_create_dir, "Photos");
        waitFor(() -> new File(samba.share, "docs/Photos").isDirectory());
        create(R.id.menu_create_file, "notes.txt");
        waitFor(() -> new File(samba.share, "docs/notes.txt").isFile());
        // Refreshes the listing until notes.txt appears, so the later item lookup can find it.
        ConnectionsPage.refresh(page, "notes.txt");

        // The checksum reads the file and writes "<name>.checksum" beside it.
        page.handleMenuAction(new RoboMenuItem(R.id.menu_info), new ArrayList<>(Collections.singletonList(report)));
        ShadowLooper.idleMainLooper();
        DocumentDetailDialog details = (DocumentDetailDialog) page.getParentFragmentManager()
                .findFragmentByTag("DocumentDetailDialog");
        details.contentView.findViewById(R.id.checksum).performClick();
        ShadowLooper.idleMainLooper();
        CheckSumFragment checksum = (CheckSumFragment) connections.activity.getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof CheckSumFragment).findFirst().get();
        // Confirming before the MD5 is computed would save nothing, so this waits for the value
        // first.
        waitFor(() -> checksum.md5Value != null);
        ((AlertDialog) checksum.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File saved = new File(samba.share, "docs/report.txt.checksum");
        waitFor(() -> saved.length() > 0);
        // The saved file must hold the hex MD5 of the same 16 bytes, computed here independently.
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8)
                .contains("md5: " + CheckSumFragment.toHex(java.security.MessageDigest.getInstance("MD5")
                        .digest("quarterly report".getBytes(StandardCharsets.UTF_8)))));

        // Delete, as the viewer's delete runs it.
        assertTrue(DocumentsContract.deleteDocument(FileApp.instance.getContentResolver(),
                item(page, "notes.txt").derivedUri));
        assertFalse(new File(samba.share, "docs/notes.txt").exists());
    }

    @Test
    public void aFileReadOnceIsOverwrittenAndOnceWrittenIsDeleted() throws Exception {
        ConnectionsPage.save("smb", "Office", samba.port, "/", LocalSamba.USER, LocalSamba.PASSWORD);
        connections = new ConnectionsPage();
        DirectoryFragment page = connections.open("Office");
        openFolder(page, LocalSamba.SHARE);
        openFolder(page, "docs");
        ContentResolver resolver = FileApp.instance.getContentResolver();
        Uri report = item(page, "report.txt").derivedUri;
        File onShare = new File(samba.share, "docs/report.txt");

        // As the text editor opens a file and saves new text into it.
        try (InputStream in = resolver.openInputStream(report)) {
            assertEquals("quarterly report", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Mode "wt" truncates the file, so the 6 bytes of "annual" replace all 16 rather than
        // overwriting only the first 6. A length of 6 on the share proves the truncation happened.
        try (OutputStream out = resolver.openOutputStream(report, "wt")) {
            out.write("annual".getBytes(StandardCharsets.UTF_8));
        }
        waitFor(() -> onShare.length() == 6);
        assertEquals("annual", new String(Files.readAllBytes(onShare.toPath()), StandardCharsets.UTF_8));

        assertTrue(DocumentsContract.deleteDocument(resolver, report));
        assertFalse(onShare.exists());
        // Reloads the listing after the delete. Only the Old folder from setUp should remain.
        page.onContentLoaded();
        waitFor(() -> names(page).equals(Collections.singletonList("Old")));
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndListsNothing() throws Exception {
        // Same server and user as the other tests, so only the wrong password can make the load
        // fail.
        ConnectionsPage.save("smb", "Wrong", samba.port, "/", LocalSamba.USER, "not-the-password");
        connections = new ConnectionsPage();
        DirectoryFragment page = connections.open("Wrong");

        assertTrue(names(page).isEmpty());
        // A failed load leaves the list empty and shows the folder-load-failed message.
        assertEquals(connections.activity.getString(R.string.folder_load_failed), page.emptyMessage.toString());
    }
}
