/*
 * Robolectric tests that drive the Connections page through the ConnectionsPage helper.
 * Connections are written straight to the provider, the page is opened, and waitFor polls until
 * the row labels match. Dialogs are found by their fragment tag and confirmed through their
 * positive button. Saved rows are then read back by name to check what was stored. Servers nearby
 * are simulated by calling the discovery and resolve listeners that ShadowNsdManager recorded.
 */
package app.folder;

import static app.folder.ConnectionsPage.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.provider.ExplorerProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.util.Arrays;

import network.Connection;
import smb.LocalSamba;

/** The Connections page: saved servers by protocol, the connection dialog, the row menu, servers nearby. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionsFragmentTest extends AppHostTest {
    /**
     * Set by each test and closed in tearDown, so no page outlives its test.
     */
    private ConnectionsPage connections;

    @After
    public void tearDown() {
        if (connections != null) connections.close();
    }

    private CreateConnectionDialog dialog() {
        // The fragment transaction that shows the dialog is only committed once the main looper
        // idles; without this step, the lookup by tag finds nothing.
        ShadowLooper.idleMainLooper();
        return (CreateConnectionDialog) connections.activity.getSupportFragmentManager().findFragmentByTag("create_connection");
    }

    /**
     * The looper idles after the click so the save and the dismissal have run before the caller
     * checks anything.
     */
    private static void ok(CreateConnectionDialog dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the first row of the connections table with that name, or null when there is none;
     * try-with-resources closes the cursor.
     */
    private static Connection saved(String name) {
        try (Cursor cursor = FileApp.instance.getContentResolver().query(ExplorerProvider.buildConnectionsUri(),
                null, "name=?", new String[]{name}, null)) {
            return cursor.moveToFirst() ? Connection.fromCursor(cursor) : null;
        }
    }

    /** Runs an item of the named row's menu. */
    private void rowMenu(String name, int item) throws InterruptedException {
        // The menu item's listener is called directly, with the item looked up by id in the latest
        // popup's menu, rather than by clicking on the shown popup.
        connections.row(name).findViewById(R.id.button_popup).performClick();
        ShadowPopupMenu popup = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        popup.getOnMenuItemClickListener().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(item));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void savedServersAreGroupedAndTheDialogAddsAndEditsThem() throws Exception {
        ConnectionsPage.save("ftp", "Printer box", 21, "/", "anonymous", "");
        ConnectionsPage.save("webdav", "Dav", 80, "/dav", "alice", "secret");
        connections = new ConnectionsPage();
        String nearby = connections.activity.getString(R.string.connections_scanning_nearby);
        // Each protocol's header is followed by its servers, the smb header shows even with no
        // servers, and the scanning row comes last.
        waitFor(() -> connections.rows().equals(Arrays.asList("ftp", "Printer box", "smb", "webdav", "Dav", nearby)));

        // The create button's smb item: the dialog saves what was typed, with SMB's own port.
        connections.activity.fabMenu.mainButton.performClick();
        // Per the comment above, the item at index 1 is smb.
        connections.activity.fabMenu.itemsLayout.getChildAt(1).performClick();
        CreateConnectionDialog add = dialog();
        add.nameInput.setText("NAS");
        add.hostInput.setText("127.0.0.1");
        add.portInput.setText("1445");
        add.usernameInput.setText("bob");
        add.passwordInput.setText("secret");
        ok(add);
        waitFor(() -> connections.rows().equals(Arrays.asList("ftp", "Printer box", "smb", "NAS", "webdav", "Dav", nearby)));
        Connection nas = saved("NAS");
        assertEquals("smb", nas.scheme);
        // 1445 was typed but 445 is stored: the dialog saves SMB's own port, not the value in the
        // field.
        assertEquals(445, nas.port);
        assertEquals("client", nas.type);
        assertEquals("/", nas.path);

        // The row menu's edit opens the dialog on the saved connection.
        rowMenu("NAS", R.id.menu_edit);
        CreateConnectionDialog edit = dialog();
        assertEquals("NAS", edit.nameInput.getText().toString());
        assertEquals("bob", edit.usernameInput.getText().toString());
        edit.nameInput.setText("Storage");
        ok(edit);
        waitFor(() -> connections.rows().contains("Storage") && !connections.rows().contains("NAS"));
        // The id stays the same, which proves that editing updates the existing row instead of
        // inserting a new one.
        assertEquals(nas.id, saved("Storage").id);
    }

    @Test
    public void deletingASavedServerRemovesItFromTheList() throws Exception {
        ConnectionsPage.save("webdav", "Dav", 80, "/dav", "alice", "secret");
        connections = new ConnectionsPage();
        rowMenu("Dav", R.id.menu_delete);
        // Asked first; OK deletes.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !connections.rows().contains("Dav"));
        // Checking the provider as well proves the row was deleted from storage, not only hidden
        // from the list.
        assertEquals(null, saved("Dav"));
    }

    @Test
    public void aMissingHostIsRefused() throws Exception {
        connections = new ConnectionsPage();
        connections.activity.fabMenu.mainButton.performClick();
        connections.activity.fabMenu.itemsLayout.getChildAt(2).performClick();
        CreateConnectionDialog add = dialog();
        add.nameInput.setText("Dav");
        // No host is typed, so the dialog must refuse the input with a toast.
        ok(add);

        assertEquals(connections.activity.getString(R.string.please_input_host), ShadowToast.getTextOfLatestToast());
        // Time runs on for a second, so a delayed save would have happened before the check that
        // nothing was saved.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(null, saved("Dav"));
    }

    private static NsdServiceInfo service(String name, String type) {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(name);
        info.setServiceType(type);
        return info;
    }

    @Test
    public void serversFoundNearbyShowAndATapFillsInTheDialog() throws Exception {
        // The resolved service reports this port, so the dialog's filled-in port can be compared
        // with it.
        int sambaPort = LocalSamba.get().port;
        connections = new ConnectionsPage();
        NsdManager nsd = (NsdManager) FileApp.instance.getSystemService("servicediscovery");
        ShadowNsdManager host = Shadow.extract(nsd);
        // Opening the page browses for FTP and SMB servers.
        NsdManager.DiscoveryListener ftp = host.getDiscoveryListeners("_ftp._tcp").get(0);
        NsdManager.DiscoveryListener smb = host.getDiscoveryListeners("_smb._tcp").get(0);

        // Both are found; they resolve one at a time, and one that fails to resolve is passed over.
        NsdServiceInfo printer = service("Printer box", "_ftp._tcp");
        NsdServiceInfo office = service("Office", "_smb._tcp");
        ftp.onServiceFound(printer);
        smb.onServiceFound(office);
        // No resolve listener for Office yet shows that services resolve one at a time, with
        // Office waiting until Printer box is done.
        assertEquals(null, host.getResolveListeners(office));
        NsdManager.ResolveListener resolving = host.getResolveListeners(printer).get(0);
        // NsdManager forgets a resolve's listener before it calls back.
        ShadowNsdManager.reset();
        resolving.onResolveFailed(printer, NsdManager.FAILURE_INTERNAL_ERROR);
        // Once Printer box fails, the page moves on to Office. The resolved type comes back with a
        // leading dot, yet the dialog below still selects SMB.
        NsdServiceInfo resolved = service("Office", "._smb._tcp");
        resolved.setHost(InetAddress.getByName("127.0.0.1"));
        resolved.setPort(sambaPort);
        host.getResolveListeners(office).get(0).onServiceResolved(resolved);

        String nearby = connections.activity.getString(R.string.connections_scanning_nearby);
        // Resolved servers are listed after the scanning row, and the one that failed to resolve
        // is not listed.
        waitFor(() -> connections.rows().equals(Arrays.asList("ftp", "smb", "webdav", nearby, "Office")));
        View row = connections.row("Office");
        row.performClick();
        CreateConnectionDialog fill = dialog();
        assertEquals("Office", fill.nameInput.getText().toString());
        assertEquals("127.0.0.1", fill.hostInput.getText().toString());
        assertEquals(String.valueOf(sambaPort), fill.portInput.getText().toString());
        assertEquals("SMB", fill.schemeSpinner.getSelectedItem().toString());
        assertFalse(connections.rows().contains("Printer box"));
    }
}
