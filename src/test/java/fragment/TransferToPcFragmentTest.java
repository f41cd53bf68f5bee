/*
 * Runs the transfer-to-PC page end to end under Robolectric. It opens the page by tapping its Home
 * tile, then talks to the page's HTTP and FTP servers over real loopback sockets. The tests check
 * the list, download and zip API, plain file and thumbnail serving, FTP reads, writes and SITE
 * replies, the address card's copy and QR actions, and that stopping closes the sockets. setUp
 * fixes the host and ports before FileApp.instance.init(), and every test reads the real ports
 * from the running servers.
 */
package fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.server.ServerSettings;
import com.velvonor.file.explorer.server.transfer.TransferH5Models;
import com.velvonor.file.explorer.ui.MultiAddressCardView;
import com.velvonor.file.explorer.ui.TextWithActionsView;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.velvonor.file.explorer.adapter.HomeAdapter;
import app.folder.HomeFragment;
import app.prefs.PrefStore;

/**
 * Transfer to PC from its Home tile: a browser (HTTP client) and an FTP client on this machine are
 * the PC; the servers listen on 127.0.0.1 at ports the settings give (0: any free one).
 */
@RunWith(RobolectricTestRunner.class)
public class TransferToPcFragmentTest extends AppHostTest {
    /**
     * Set only by openFromHome; it stays null in a test that never opens the page, which is why
     * tearDown checks it.
     */
    private ActivityController<DocumentsActivity> controller;
    private File storage;

    @Before
    public void setUp() throws IOException {
        PrefStore.putBoolean("agree_privacy_policy", true);
        // Port 0 lets each server bind any free port, so tests never clash over a fixed one.
        // commit() writes synchronously, so the values are stored before the page starts its
        // servers.
        PrefStore.prefs.edit().putString(ServerSettings.KEY_HOST, "127.0.0.1")
                .putInt(ServerSettings.KEY_HTTP_PORT, 0).putInt(ServerSettings.KEY_FTP_PORT, 0).commit();
        // Registers the external storage path as an external dir in Robolectric's environment
        // shadow, before the app is initialised and loads its roots.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        storage = Environment.getExternalStorageDirectory();
        // The fixture gives Music one visible file, one subfolder with a file and one hidden
        // dotfile. The listing below expects 2 entries, with the hidden file left out; the folder
        // zip expects all 3 files.
        write(new File(storage, "Music/song.txt"), "la la");
        write(new File(storage, "Music/Live/a.txt"), "A");
        write(new File(storage, "Music/.hidden"), "h");
        // Runs last in setUp, so the app starts with the preferences and files above already in
        // place.
        FileApp.instance.init();
    }

    @After
    public void tearDown() {
        // Leaving the page stops its servers.
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * Creates missing parent folders first, then writes the text as UTF-8, replacing any existing
     * content.
     */
    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void idle() {
        // Advances the main looper's clock by one second and runs every task due by then,
        // including delayed posts, not only those already due.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Taps the "Transfer to PC" tile on Home. */
    private TransferToPcFragment openFromHome() {
        // visible() attaches the window so the Home list lays out; without it
        // findViewHolderForAdapterPosition has no holders to return.
        controller = Robolectric.buildActivity(DocumentsActivity.class).setup().visible();
        idle();
        DocumentsActivity activity = controller.get();
        HomeFragment home = (HomeFragment) activity.tabManager.getFragment(0);
        String title = activity.getString(R.string.root_transfer_to_pc);
        // Positions that are not laid out return null, and other holder kinds fail the instanceof
        // check, so only tile holders are compared by title. The loop clicks every tile whose
        // title matches.
        for (int i = 0; i < home.homeAdapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = home.recyclerView.findViewHolderForAdapterPosition(i);
            if (holder instanceof HomeAdapter.ItemHolder && title.equals(((HomeAdapter.ItemHolder) holder).item.root.title)) {
                holder.itemView.performClick();
            }
        }
        idle();
        // If the tap did not switch the current tab fragment to the transfer page, this cast
        // throws ClassCastException and the test fails.
        return (TransferToPcFragment) activity.tabManager.fragment;
    }

    private static HttpURLConnection open(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // Five-second limits make a server that never answers fail the test instead of hanging it.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        return connection;
    }

    private static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies until read returns -1 at end of stream, then closes the stream.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static String get(String address) throws IOException {
        // HttpURLConnection throws from getInputStream on an error status, so this helper only
        // suits requests expected to succeed. The 404 check below uses getResponseCode instead.
        return new String(bytes(open(address).getInputStream()), StandardCharsets.UTF_8);
    }

    /**
     * POSTs the JSON body to prepareDownload and maps the reply, which carries the download URL
     * and file name, onto the response model.
     */
    private static TransferH5Models.PrepareDownloadResp prepare(String base, String json) throws IOException {
        HttpURLConnection post = open(base + "/api/prepareDownload");
        post.setRequestMethod("POST");
        // setDoOutput(true) must come before getOutputStream, or the request body cannot be
        // written.
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = post.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return new Gson().fromJson(new String(bytes(post.getInputStream()), StandardCharsets.UTF_8),
                TransferH5Models.PrepareDownloadResp.class);
    }

    /**
     * Reads the text of the first address group on the card. That is the HTTP address while
     * serving, and the stopped message after the switch is turned off.
     */
    private static String shownAddress(TransferToPcFragment page) {
        MultiAddressCardView card = page.requireView().findViewById(R.id.address_card);
        TextWithActionsView group = card.groupContainer.getChildAt(0).findViewById(R.id.group_content);
        return ((TextView) group.binding.textView).getText().toString();
    }

    @Test
    public void homeTileServesStorageToABrowserAndAnFtpClientUntilStopped() throws Exception {
        TransferToPcFragment page = openFromHome();
        // The real port comes from the running server because the setting was 0.
        String base = "http://127.0.0.1:" + page.httpServer.getListeningPort();
        assertEquals(base, shownAddress(page));
        TextView ftpShown = page.requireView().findViewById(R.id.address);
        assertEquals("ftp://127.0.0.1:" + page.ftpServer.getPort(), ftpShown.getText().toString());

        // The web page's API: folders first, hidden files left out.
        Gson gson = new Gson();
        // Ids are paths relative to the storage root with no leading slash. The subfolder comes
        // back as "Music/Live", ahead of the file.
        TransferH5Models.ListResp music = gson.fromJson(get(base + "/api/list?id=Music"), TransferH5Models.ListResp.class);
        assertEquals(2, music.getFiles().size());
        assertEquals("Music/Live", music.getFiles().get(0).getId());
        assertTrue(music.getFiles().get(0).isDir());
        assertEquals("song.txt", music.getFiles().get(1).getName());
        // 5 is the byte length of "la la".
        assertEquals(5, music.getFiles().get(1).getSize());
        // One file downloads from its own path; a folder as a zip.
        TransferH5Models.PrepareDownloadResp one = prepare(base, "{\"ids\":[\"Music/song.txt\"]}");
        // A single file's download URL is its own path with a leading slash, the same form the
        // file server answers directly in the next test.
        assertEquals("/Music/song.txt", one.getDownloadUrl());
        assertEquals("la la", get(base + one.getDownloadUrl()));
        TransferH5Models.PrepareDownloadResp folder = prepare(base, "{\"ids\":[\"Music\"]}");
        // A folder downloads as a zip named after it. Its entry names keep the folder prefix, and
        // unlike the listing they include the hidden file.
        assertEquals("Music.zip", folder.getFilename());
        List<String> entries = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes(open(base + folder.getDownloadUrl()).getInputStream())))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) entries.add(e.getName());
        }
        // Sorted in natural order, so the check does not depend on the order the server writes
        // entries.
        entries.sort(null);
        assertEquals(List.of("Music/.hidden", "Music/Live/a.txt", "Music/song.txt"), entries);

        // The FTP client reads and writes the same folder.
        FTPClient ftp = new FTPClient();
        ftp.connect("127.0.0.1", page.ftpServer.getPort());
        assertTrue(ftp.login("anonymous", "pc@example.org"));
        // In passive mode the client opens the data connection to the server, which needs only the
        // loopback address.
        ftp.enterLocalPassiveMode();
        // Binary type sends the bytes unchanged, so the retrieved text compares exactly.
        ftp.setFileType(FTP.BINARY_FILE_TYPE);
        ByteArrayOutputStream song = new ByteArrayOutputStream();
        assertTrue(ftp.retrieveFile("Music/song.txt", song));
        assertEquals("la la", song.toString("UTF-8"));
        // A bare name is stored at the storage root, as the file check below shows, so the FTP
        // root and the HTTP root are the same folder.
        assertTrue(ftp.storeFile("from-pc.txt", new ByteArrayInputStream("pc".getBytes(StandardCharsets.UTF_8))));
        ftp.logout();
        ftp.disconnect();
        assertEquals("pc", new String(Files.readAllBytes(new File(storage, "from-pc.txt").toPath()), StandardCharsets.UTF_8));

        // The address card copies the address and shows it as a QR code.
        MultiAddressCardView card = page.requireView().findViewById(R.id.address_card);
        TextWithActionsView group = card.groupContainer.getChildAt(0).findViewById(R.id.group_content);
        group.binding.copyButton.performClick();
        ClipboardManager clipboard = (ClipboardManager) page.requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts exactly the HTTP base address on the clipboard.
        assertEquals(base, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        group.binding.qrCodeButton.performClick();
        Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr.isShowing());
        // The QR dialog must hold an ImageView somewhere in its view tree; findImage searches the
        // whole tree for one.
        assertTrue(findImage(qr.getWindow().getDecorView()) != null);

        // Stop: the servers close, and the card says so.
        page.requireView().findViewById(R.id.server_switch).performClick();
        assertNull(page.httpServer);
        assertFalse(page.ftpServer.isRunning());
        assertEquals(page.getString(R.string.transfer_to_pc_stopped), shownAddress(page));
        // Copy is disabled once there is no address to copy.
        assertFalse(card.groupContainer.getChildAt(0).findViewById(R.id.copy_button).isEnabled());
        try {
            get(base + "/api/list");
            throw new AssertionError("still serving");
        } catch (ConnectException expected) {
            // Nothing listens any more.
        }
    }

    /**
     * Searches depth first in child order and returns the first ImageView found, or null if the
     * tree has none.
     */
    private static ImageView findImage(View view) {
        if (view instanceof ImageView) return (ImageView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ImageView found = findImage(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void fileServerServesFilesAndThumbnailsAndAnswersAMissingFileWithNotFound() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        File picture = new File(storage, "Pictures/dot.png");
        picture.getParentFile().mkdirs();
        // The thumbnail body below must equal these exact bytes, so the file's content comes back
        // unchanged.
        Files.write(picture.toPath(), png);
        TransferToPcFragment page = openFromHome();
        String base = "http://127.0.0.1:" + page.httpServer.getListeningPort();

        // The file server answers a storage-relative path directly, without a prepareDownload step
        // first.
        assertEquals("la la", get(base + "/Music/song.txt"));
        // getResponseCode reads the status without throwing, unlike getInputStream on an error.
        assertEquals(404, open(base + "/Music/none.txt").getResponseCode());
        // A thumbnail as the document's provider makes it.
        HttpURLConnection thumbnail = open(base + "/mediathumbnails?docid=primary:Pictures/dot.png"
                + "&authority=com.velvonor.file.explorer.externalstorage.documents");
        // The query names the document by provider authority and document id. The response body is
        // checked byte for byte against the file.
        assertEquals(200, thumbnail.getResponseCode());
        assertEquals("image/jpg", thumbnail.getContentType());
        assertArrayEquals(png, bytes(thumbnail.getInputStream()));
    }

    @Test
    public void ftpSiteCommandRunsKnownSubCommandsAndRefusesOthers() throws Exception {
        TransferToPcFragment page = openFromHome();
        FTPClient ftp = new FTPClient();
        ftp.connect("127.0.0.1", page.ftpServer.getPort());
        assertTrue(ftp.login("anonymous", "pc@example.org"));
        // SITE replies go over the control connection only, so no passive mode or data connection
        // is needed. 200 means success for a bare SITE and for HELP, and 502 means not implemented
        // for CHMOD.
        assertEquals(200, ftp.sendCommand("SITE"));
        assertEquals(200, ftp.sendCommand("SITE", "HELP"));
        assertEquals(502, ftp.sendCommand("SITE", "CHMOD 777 from-pc.txt"));
        ftp.disconnect();
    }
}
