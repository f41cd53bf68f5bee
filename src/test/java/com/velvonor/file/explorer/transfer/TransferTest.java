package com.velvonor.file.explorer.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.os.Environment;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.ShareDeviceActivity;
import com.velvonor.file.explorer.provider.ExternalStorageProvider;
import com.velvonor.file.explorer.server.ServerSettings;
import com.velvonor.file.explorer.transfer.model.Device;
import com.velvonor.file.explorer.transfer.model.ItemGroup;
import com.velvonor.file.explorer.transfer.model.Transfer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.discovery.DiscoveryHelper;
import app.folder.TransferFragment;
import app.prefs.PrefStore;
import app.transfer.TransferStatus;
import database.Database;

/**
 * Sending to and receiving from a nearby device: both ends run in this JVM and meet on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferTest extends AppHostTest {
    /**
     * Primary external storage root; every file the tests send is written somewhere under it.
     */
    private File storage;
    /**
     * Folder the service saves into; each sender's files land in a "From <name>" folder below it.
     */
    private File received;
    /**
     * Set only once a test runs the service, so tearDown destroys it only then.
     */
    private ServiceController<TransferService> service;
    private ActivityController<DocumentsActivity> main;

    @Before
    public void setUp() {
        // Registers the storage directory with Robolectric's environment shadow before any file is
        // written there.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        storage = Environment.getExternalStorageDirectory();
        received = new File(storage, "Received");
        PrefStore.putBoolean("agree_privacy_policy", true);
        // The run's settings: listen on loopback, on any free port, and save under Received.
        PrefStore.prefs.edit().putString(ServerSettings.KEY_HOST, "127.0.0.1")
                .putInt(ServerSettings.KEY_TRANSFER_PORT, 0)
                .putString(TransferService.KEY_DIR, received.getPath()).commit();
    }

    @After
    public void tearDown() {
        // Either may be null when a test never starts the service or the main screen; the activity
        // goes through pause and stop before destroy, as on a device.
        if (service != null) service.destroy();
        if (main != null) main.pause().stop().destroy();
    }

    private static void write(File file, String text) throws IOException {
        // Creates missing parent folders, so a nested path such as photos/beach.txt can be written
        // in one call.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times with 10 ms sleeps, about ten seconds, idling the main looper on
        // each pass so callbacks the transfer threads post there get run; the final assert fails
        // the test if the condition never came true.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The host runs the service the app asked to start, as a device does; one instance throughout. */
    private TransferService runStartedService() {
        // getNextStartedService removes and returns the oldest start intent the app recorded, so
        // each call handles the next start; null means the app started nothing, and the assert
        // fails.
        Intent started = shadowOf(FileApp.instance).getNextStartedService();
        assertNotNull(started);
        // The service is created on the first call only; later calls deliver their intent to that
        // same instance, as a running service on a device would receive it.
        if (service == null) service = Robolectric.buildService(TransferService.class, started).create();
        // Delivers the intent with flags 0 and start id 1.
        service.withIntent(started).startCommand(0, 1);
        return service.get();
    }

    private static List<String> historyRows(int direction) {
        List<String> rows = new ArrayList<>();
        // Opens the database for this one query and closes it in finally even if the query throws.
        Database.INSTANCE.open();
        // Rows come back sorted by rootUri as text, so the tests list their expected rows in that
        // order, each formatted as "deviceName rootUri size".
        try (Cursor c = Database.database.rawQuery(
                "SELECT deviceName, rootUri, size FROM transfer_history WHERE direction = ? ORDER BY rootUri",
                new String[]{String.valueOf(direction)})) {
            while (c.moveToNext()) rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getLong(2));
        } finally {
            Database.INSTANCE.close();
        }
        return rows;
    }

    /** Runs a sender of the given files (file uris) to 127.0.0.1:port on a thread of its own. */
    private static Transfer sendFiles(int port, File... files) throws Exception {
        ArrayList<ItemGroup> groups = new ArrayList<>();
        // Each file or folder becomes one ItemGroup from its file uri; a folder goes with
        // everything under it, as the first test's nested files show.
        for (File file : files) groups.add(ItemGroup.fromUri(FileApp.instance, Uri.fromFile(file)));
        // The sender calls itself "peer", and the receiver names its folder after that, giving
        // "From peer".
        Transfer sender = new Transfer(new Device("receiver", "127.0.0.1", port), "peer", groups);
        // run blocks until the transfer ends, so it gets its own thread and the caller polls
        // snapshot() instead.
        new Thread(sender).start();
        return sender;
    }

    @Test
    public void transferPageSwitchListensAndReceivesIntoFromDevice() throws Exception {
        FileApp.instance.init();
        main = Robolectric.buildActivity(DocumentsActivity.class).setup().visible();
        DocumentsActivity activity = main.get();
        // Idling for a second after opening the transfer page lets its fragment and list be built
        // before the first row is looked up.
        activity.openRoot(activity.roots.transferRoot, true);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        TransferFragment page = (TransferFragment) activity.tabManager.fragment;
        // Adapter position 0 is the listening switch; tapping it makes the app start
        // TransferService, which runStartedService then runs.
        RecyclerView.ViewHolder toggle = page.recyclerView.findViewHolderForAdapterPosition(0);
        toggle.itemView.performClick();
        ShadowLooper.idleMainLooper();

        TransferService listener = runStartedService();
        assertTrue(DiscoveryHelper.isListening(activity));
        File dir = new File(storage, "Trip");
        write(new File(dir, "day1.txt"), "sunny");
        write(new File(dir, "photos/beach.txt"), "sand");
        File note = new File(storage, "note.txt");
        write(note, "hello");

        // setUp asked for port 0, so the real port is read back from the listener.
        Transfer sender = sendFiles(listener.getListeningPort(), dir, note);
        // Waits both for the sender's final state and for the service's transfer list to empty, so
        // the receive has ended and its history rows exist before they are read.
        waitFor(() -> sender.snapshot().state == 4 && listener.transfers.isEmpty());

        // The folder takes the sender's name "peer", not anything chosen on the receiving side.
        File from = new File(received, "From peer");
        assertEquals("sunny", read(new File(from, "Trip/day1.txt")));
        assertEquals("sand", read(new File(from, "Trip/photos/beach.txt")));
        assertEquals("hello", read(new File(from, "note.txt")));
        // One history row per sent item: Trip holds 9 bytes ("sunny" 5 plus "sand" 4) and note.txt
        // holds 5; uppercase T sorts before lowercase n, hence Trip comes first.
        assertEquals(List.of(
                "peer " + ExternalStorageProvider.getUriForPath(new File(from, "Trip").getPath()) + " 9",
                "peer " + ExternalStorageProvider.getUriForPath(new File(from, "note.txt").getPath()) + " 5"),
                historyRows(2));
        // The transfer list heard of it as it went.
        waitFor(() -> page.adapter3.items.size() == 1);
        // finishedCount 3 counts files, not the two items sent: day1.txt, beach.txt and note.txt.
        TransferStatus status = page.adapter3.items.get(0);
        assertEquals("peer", status.deviceName);
        assertEquals(TransferStatus.RECEIVE, status.direction);
        assertEquals(TransferStatus.SUCCEEDED, status.state);
        assertEquals(3, status.finishedCount);

        // A second tap stops listening: nothing accepts connections any more.
        page.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        // The second tap starts the service again; handing that intent to the same instance is
        // what stops the listener.
        runStartedService();
        assertFalse(DiscoveryHelper.isListening(activity));
        // getListeningPort gives -1 once nothing is bound.
        assertEquals(-1, listener.getListeningPort());
    }

    @Test
    public void sharedFilesGoToTheDevicePickedOnTheDeviceScreen() throws Exception {
        FileApp.instance.init();
        write(new File(storage, "Music/song.txt"), "la la");
        write(new File(storage, "Docs/a.txt"), "A");
        write(new File(storage, "Docs/sub/b.txt"), "BB");
        ArrayList<Uri> shared = new ArrayList<>();
        shared.add(ExternalStorageProvider.getUriForPath(new File(storage, "Music/song.txt").getPath()));
        shared.add(ExternalStorageProvider.getUriForPath(new File(storage, "Docs").getPath()));

        // The other device: a receiving Transfer on a socket of its own.
        ServerSocketChannel peer = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
        File peerDir = new File(storage, "Peer");
        Transfer[] receiver = new Transfer[1];
        // The accept thread also runs the whole receive, so joining it waits for the files too; an
        // IOException ends the thread and leaves receiver[0] unset or unfinished, which makes the
        // later waitFor fail.
        Thread accept = new Thread(() -> {
            try {
                SocketChannel channel = peer.accept();
                receiver[0] = new Transfer(channel, peerDir.getPath(), "sender");
                receiver[0].run();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        accept.start();

        // Share to the app: the manifest's SEND_MULTIPLE filter picks the device screen.
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .setPackage(FileApp.instance.getPackageName())
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, shared);
        // Resolving through the package manager checks that the manifest routes the share to
        // ShareDeviceActivity, rather than starting that class directly.
        Intent resolved = new Intent(share).setComponent(share.resolveActivity(FileApp.instance.getPackageManager()));
        assertEquals(ShareDeviceActivity.class.getName(), resolved.getComponent().getClassName());
        ActivityController<ShareDeviceActivity> screen = Robolectric.buildActivity(ShareDeviceActivity.class, resolved).setup();
        ShareDeviceActivity devices = screen.get();
        // Discovery finds the peer as the network announces it.
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName("Tablet");
        found.setHost(InetAddress.getByName("127.0.0.1"));
        found.setPort(peer.socket().getLocalPort());
        // Called directly in place of a discovery callback, with the peer's loopback address and
        // port, so the device list gets one row named Tablet.
        devices.onServiceResolved(found);
        ShadowLooper.idleMainLooper();
        ListView list = devices.findViewById(com.velvonor.file.explorer.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        // Tapping the row picks the device; the screen then finishes and the app starts the
        // service that sends.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(devices.isFinishing());

        TransferService sending = runStartedService();
        // Waits up to ten seconds for the accept thread to finish its receive.
        accept.join(10_000);
        waitFor(() -> receiver[0] != null && receiver[0].snapshot().state == 4 && sending.transfers.isEmpty());

        // The sender announces itself by Build.MODEL, so the peer's folder is named after it.
        File from = new File(peerDir, "From " + Build.MODEL);
        assertEquals("la la", read(new File(from, "song.txt")));
        assertEquals("A", read(new File(from, "Docs/a.txt")));
        assertEquals("BB", read(new File(from, "Docs/sub/b.txt")));
        // The sender's history: each shared uri with its size, under the device's name.
        assertEquals(List.of("Tablet " + shared.get(1) + " 3", "Tablet " + shared.get(0) + " 5"), historyRows(1));
        peer.close();
    }

    @Test
    public void receiverSkipsExistingFilesWhenAskedAndElseKeepsBoth() throws Exception {
        // These files already sit in the receive folder before either send.
        File from = new File(received, "From peer");
        write(new File(from, "a.txt"), "old");
        File a = new File(storage, "a.txt");
        write(a, "new");
        // The same within a folder sent again.
        write(new File(from, "Dir/b.txt"), "old");
        File dir = new File(storage, "Dir");
        write(new File(dir, "b.txt"), "new");
        ServerSocketChannel server = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
        int port = server.socket().getLocalPort();

        // Two sends of the same items to the same server socket: first with skipExisting on, then
        // off.
        for (boolean skip : new boolean[]{true, false}) {
            Transfer sender = sendFiles(port, a, dir);
            // accept blocks until the sender thread connects, and the receiver runs on this
            // thread, so the assert below follows its end; files still land in "From peer", not
            // under this third argument.
            Transfer receiver = new Transfer(server.accept(), received.getPath(), "127.0.0.1");
            receiver.skipExisting = skip;
            receiver.run();
            assertEquals(4, receiver.snapshot().state);
            // The sender may still be closing after the receiver ends, so its state is polled.
            waitFor(() -> sender.snapshot().state == 4);
        }
        // Skipped the first time; kept beside it, under a free name, the second.
        assertEquals("old", read(new File(from, "a.txt")));
        // Only the second run kept both copies, so exactly one renamed file, a (1).txt, exists and
        // there is no a (2).txt.
        assertEquals("new", read(new File(from, "a (1).txt")));
        assertFalse(new File(from, "a (2).txt").exists());
        assertEquals("old", read(new File(from, "Dir/b.txt")));
        assertEquals("new", read(new File(from, "Dir/b (1).txt")));
        server.close();
    }

    @Test
    public void aSendToADeviceThatDoesNotListenFails() throws Exception {
        // Binding and then closing at once yields a local port that nothing listens on, so the
        // sender's connection is refused.
        ServerSocketChannel closed = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
        int port = closed.socket().getLocalPort();
        closed.close();
        File a = new File(storage, "a.txt");
        write(a, "x");
        Transfer sender = sendFiles(port, a);
        // The refused sender ends in state 3 with an error set.
        waitFor(() -> sender.snapshot().state == 3);
        assertNotNull(sender.snapshot().error);
        // The failed send adds no history row with direction 1.
        assertTrue(historyRows(1).isEmpty());
    }

    @Test
    public void aPeerThatHangsUpMidPacketEndsTheReceiveFailed() throws Exception {
        ServerSocketChannel server = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
        // The peer writes two bytes and closes before the receiver starts, so the receiver reads
        // the start of a packet followed by end of stream.
        try (SocketChannel peer = SocketChannel.open(server.socket().getLocalSocketAddress())) {
            peer.write(java.nio.ByteBuffer.wrap(new byte[]{9, 0}));
        }
        Transfer receiver = new Transfer(server.accept(), received.getPath(), "127.0.0.1");
        Thread run = new Thread(receiver);
        // Daemon so that, if the read never returned, this thread would not keep the JVM alive
        // after the ten-second join gives up.
        run.setDaemon(true);
        run.start();
        run.join(10_000);
        // The cut-short receive ends in state 3, the same state as the refused send.
        assertEquals(3, receiver.snapshot().state);
        server.close();
    }
}
