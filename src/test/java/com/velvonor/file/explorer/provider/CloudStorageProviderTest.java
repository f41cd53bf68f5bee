/*
 * Drives the app's cloud provider end to end against a LocalCloudDrive that serves a local folder.
 * setUp seeds that folder with two folders, a text file and a 200 by 100 blue PNG, and each test
 * signs the drive into the Dropbox file system, the OneDrive one or both before acting. The UI
 * tests reach a FileListFragment through openMainScreen and openFromDrawer. The provider tests
 * build cloud document URIs from getRootId plus ":" and a path, and call the ContentResolver
 * directly. Results are checked both through the provider and by reading drive.folder, with
 * waitFor covering uploads that finish in the background.
 */
package com.velvonor.file.explorer.provider;

import static app.folder.ConnectionsPage.item;
import static app.folder.ConnectionsPage.names;
import static app.folder.ConnectionsPage.openFolder;
import static app.folder.ConnectionsPage.waitFor;
import static app.folder.ConnectionsPage.waitLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.widget.EditText;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AlertDialog;

import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.cloud.LocalCloudDrive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import app.folder.BaseSettingsFragment;
import app.folder.FileListFragment;
import app.prefs.PrefStore;
import cloud.weldelia.DropboxStorage;
import fragment.RootsAdapter;
import jaltetia.CloudFileSystem;
import jaltetia.JalteTiaRegistry;
import jaltetia.JalteTiaUser;
import model.DocumentInfo;
import model.RootInfo;
import model.RootsGroup;
import onedrive.OneDriveClient;
import pipe.PipeOutputStream;

/** The signed-in cloud drives: their roots in the drawer, their files, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudStorageProviderTest extends AppHostTest {
    /**
     * Server capacity in bytes: 8 << 20 is 8,388,608. The space check expects availableBytes to be
     * this minus the seeded files' sizes, and tests that shrink drive.server.capacity set it back
     * to this value.
     */
    private static final long CAPACITY = 8 << 20;
    /**
     * Made fresh for each test in setUp; the listings show drive.folder's contents, so uploads and
     * other changes are checked by reading files there.
     */
    private LocalCloudDrive drive;
    /**
     * Left null by the tests that use only the provider, which is why tearDown checks it before
     * closing anything.
     */
    private ActivityController<DocumentsActivity> controller;
    private DocumentsActivity activity;
    /**
     * The app instance's resolver, used for every provider call in these tests.
     */
    private final ContentResolver resolver = FileApp.instance.getContentResolver();

    @Before
    public void setUp() throws Exception {
        // A drive named Ada with the full capacity; the seeded files below are its only contents
        // at the start, which the name lists and the space figures rely on.
        drive = new LocalCloudDrive("Ada", CAPACITY);
        new File(drive.folder, "Docs").mkdirs();
        new File(drive.folder, "Old").mkdirs();
        // Eight UTF-8 bytes, the size the details check expects later.
        Files.write(new File(drive.folder, "Docs/plan.txt").toPath(), "step one".getBytes(StandardCharsets.UTF_8));
        // A 200 by 100 image, so a 64 by 64 thumbnail request keeps the 2:1 ratio and comes back
        // 64 by 32.
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(new File(drive.folder, "photo.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @After
    public void tearDown() {
        // Only the UI tests set controller, and an activity that is already destroyed is skipped;
        // the drive is stopped in every case.
        if (controller != null && !activity.isDestroyed()) controller.pause().stop().destroy();
        drive.stop();
    }

    private static CloudFileSystem fs(String name) {
        return JalteTiaRegistry.getFileSystem(name);
    }

    /** The main screen of a later run (the privacy step is behind). */
    private void openMainScreen() {
        // Registers the shadow external storage and accepts the privacy policy before init, so
        // DocumentsActivity opens straight on its main screen.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        PrefStore.putBoolean("agree_privacy_policy", true);
        FileApp.instance.init();
        // setUp plus visible attaches the views, and idling the main looper runs posted work
        // before the tests read the activity.
        controller = Robolectric.buildActivity(DocumentsActivity.class).setup().visible();
        ShadowLooper.idleMainLooper();
        activity = controller.get();
    }

    /** A tap on the drive's root in the drawer's network and cloud group: its page, loaded. */
    private FileListFragment openFromDrawer(String title) throws InterruptedException {
        BaseSettingsFragment drawer = (BaseSettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.container_roots);
        // Group and child index of the matching row, held in an array because the lambda can't
        // assign to locals.
        int[] found = new int[2];
        // The drawer's adapter and its roots arrive later, so this polls until a row titled title
        // turns up in a group of type 3.
        waitFor(() -> {
            if (drawer.adapter == null) return false;
            for (int g = 0; g < drawer.adapter.groups.size(); g++) {
                RootsGroup group = drawer.adapter.groups.get(g);
                for (int c = 0; group.type == 3 && c < group.item.size(); c++) {
                    Object item = group.item.get(c);
                    if (item instanceof RootsAdapter.RootItem && title.equals(((RootsAdapter.RootItem) item).root.title)) {
                        found[0] = g;
                        found[1] = c;
                        return true;
                    }
                }
            }
            return false;
        });
        ExpandableListView list = drawer.listView;
        // The group is expanded first because a child has a flat list position only while its
        // group is open; the click then goes to that flat position.
        list.expandGroup(found[0]);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(found[0], found[1]));
        list.performItemClick(null, flat, 0);
        // The click opens the page asynchronously, so the wait needs the current tab to be exactly
        // a FileListFragment with its view made before the page is loaded and returned.
        waitFor(() -> activity.tabManager.fragment != null
                && activity.tabManager.fragment.getClass() == FileListFragment.class
                && activity.tabManager.fragment.getView() != null);
        FileListFragment page = (FileListFragment) activity.tabManager.fragment;
        waitLoaded(page);
        return page;
    }

    private static String read(InputStream in) throws Exception {
        // The try closes the stream, and all of its bytes are decoded as UTF-8.
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private RootInfo cloudRoot(String title) {
        // Looks the root up again on each call, so polling sees updated space figures; gives null
        // when no cloud root has that title.
        for (RootInfo root : FileApp.app.contentNotifier.getRoots(RootInfo.AUTHORITY_CLOUD)) {
            if (title.equals(root.title)) return root;
        }
        return null;
    }

    @Test
    public void aSignedInDropboxOpensFromTheDrawerAndItsFilesAreWorkedOn() throws Exception {
        drive.signIn(fs(DropboxStorage.NAME));
        openMainScreen();
        // Home has a tile for the cloud drives too.
        app.folder.HomeFragment home = (app.folder.HomeFragment) activity.tabManager.getFragment(0);
        // The Home tile for cloud roots can appear after the activity is set up, so this waits for
        // it.
        waitFor(() -> home.homeAdapter.items.stream().anyMatch(item -> item.root != null && item.root.isCloud()));
        FileListFragment page = openFromDrawer(DropboxStorage.NAME);
        assertTrue(page.stack.peek().isCloudStorageRoot());
        // The listing loads in the background, so the wait for three entries comes before the
        // exact order is checked.
        waitFor(() -> names(page).size() == 3);
        assertEquals(Arrays.asList("Docs", "Old", "photo.png"), names(page));

        // The root shows the drive's space, as the server counts it.
        waitFor(() -> cloudRoot(DropboxStorage.NAME).totalBytes == CAPACITY);
        // Used space is the sum of the two seeded files, the 8 bytes of plan.txt plus the PNG's
        // length, so availableBytes is 8,388,608 minus that.
        long used = new File(drive.folder, "Docs/plan.txt").length() + new File(drive.folder, "photo.png").length();
        assertEquals(CAPACITY - used, cloudRoot(DropboxStorage.NAME).availableBytes);

        // A thumbnail of the picture, made by the server.
        DocumentInfo photo = item(page, "photo.png");
        // A 200 by 100 picture fitted into 64 by 64 keeps its 2:1 shape, giving 64 by 32.
        Bitmap thumbnail = DocumentsContract.getDocumentThumbnail(resolver, photo.derivedUri, new Point(64, 64), null);
        assertEquals(64, thumbnail.getWidth());
        assertEquals(32, thumbnail.getHeight());

        // Details, download and upload of a file.
        openFolder(page, "Docs");
        DocumentInfo plan = item(page, "plan.txt");
        assertEquals(8, plan.size);
        // The document's path is the path on the drive, with a leading slash.
        assertEquals("/Docs/plan.txt", DocumentInfo.fromUri(plan.derivedUri).path);
        assertEquals("step one", read(resolver.openInputStream(plan.derivedUri)));
        // Mode wt truncates, and the upload lands after close, so the server file is polled rather
        // than read at once.
        try (OutputStream out = resolver.openOutputStream(plan.derivedUri, "wt")) {
            out.write("step two".getBytes(StandardCharsets.UTF_8));
        }
        File onServer = new File(drive.folder, "Docs/plan.txt");
        waitFor(() -> "step two".equals(readQuietly(onServer)));
        // An upload the server refuses keeps the file as it was, and a toast says so.
        drive.server.capacity = 0;
        try (OutputStream out = resolver.openOutputStream(plan.derivedUri, "wt")) {
            out.write("step three".getBytes(StandardCharsets.UTF_8));
        }
        waitFor(() -> activity.getString(R.string.upload_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("step two", readQuietly(onServer));
        // Capacity goes back so that the later create and move steps are not refused.
        drive.server.capacity = CAPACITY;

        // A new folder from the create button.
        activity.handleMenuAction(new RoboMenuItem(R.id.menu_create_dir));
        // Lets the dialog posted by the menu action appear before it is fetched.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText("Trips");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> new File(drive.folder, "Docs/Trips").isDirectory());
        // The new folder appears in the list only after a reload, which the lookup of Trips below
        // needs.
        reload(page, "Trips");

        // Rename, move into the new folder, delete.
        Uri renamed = DocumentsContract.renameDocument(resolver, plan.derivedUri, "plan-v2.txt");
        assertTrue(new File(drive.folder, "Docs/plan-v2.txt").isFile());
        DocumentInfo trips = item(page, "Trips");
        // As the paste panel's move does: the provider tells the folder it is moved out of.
        Uri moved = model.DocumentOps.moveDocument(resolver, renamed, null, trips.derivedUri);
        assertEquals("step two", readQuietly(new File(drive.folder, "Docs/Trips/plan-v2.txt")));
        assertEquals("step two", read(resolver.openInputStream(moved)));
        // Trips still holds the moved file, so this checks that a folder is deleted together with
        // its contents.
        assertTrue(DocumentsContract.deleteDocument(resolver, trips.derivedUri));
        assertFalse(new File(drive.folder, "Docs/Trips").exists());
    }

    @Test
    public void aSecondDriveTappedShowsItsOwnFolderWhetherTheCloudPageIsAliveOrLetGo() throws Exception {
        drive.signIn(fs(DropboxStorage.NAME));
        // The OneDrive drive's document ids start with its root id and a colon, which the waits
        // below use to tell its entries from Dropbox's.
        String oneDrive = CloudStorageProvider.getRootId(drive.signIn(fs(OneDriveClient.NAME))) + ":";
        openMainScreen();
        FileListFragment page = openFromDrawer(DropboxStorage.NAME);
        waitFor(() -> names(page).size() == 3);

        // The cloud page is one tab: it takes the drive tapped next.
        assertSame(page, openFromDrawer(OneDriveClient.NAME));
        waitFor(() -> page.stack.peek().documentId.startsWith(oneDrive) && names(page).size() == 3
                && page.adapter.items.stream().allMatch(doc -> doc.documentId.startsWith(oneDrive)));

        // Three more tabs: the pager lets the cloud page go, and makes it again for the next tap.
        for (RootInfo root : Arrays.asList(activity.roots.getPrimaryRoot(), activity.roots.connectionsRoot,
                activity.roots.getPrimaryRoot())) {
            // Each openRoot with true adds one tab, and waiting for the count to rise keeps the
            // three openings one after another.
            int tabs = activity.tabManager.entries.size();
            activity.openRoot(root, true);
            waitFor(() -> activity.tabManager.entries.size() == tabs + 1);
        }
        // A null fragment at index 1 is taken as the pager having released the cloud page, so the
        // following tap has to build a new one.
        waitFor(() -> activity.tabManager.getFragment(1) == null);
        FileListFragment again = openFromDrawer(OneDriveClient.NAME);
        waitFor(() -> again.stack.peek().documentId.startsWith(oneDrive) && names(again).size() == 3
                && again.adapter.items.stream().allMatch(doc -> doc.documentId.startsWith(oneDrive)));
    }

    /** A pull on the list, which loads it again, until it shows the named entry. */
    private static void reload(FileListFragment page, String expected) throws InterruptedException {
        // Calls the same reload a pull does, then polls until the name shows up.
        page.onContentLoaded();
        waitFor(() -> names(page).contains(expected));
    }

    /**
     * Returns null instead of throwing when the file is missing or unreadable, so polls can start
     * before an upload has written it.
     */
    private static String readQuietly(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void aOneDriveRootListsWritesMovesAndDeletesThroughTheProvider() throws Exception {
        // No activity here: the provider is driven through the resolver, with document ids of the
        // form rootId:/path.
        JalteTiaUser user = drive.signIn(fs(OneDriveClient.NAME));
        String rootId = CloudStorageProvider.getRootId(user);
        Uri top = DocumentsContract.buildDocumentUri(RootInfo.AUTHORITY_CLOUD, rootId + ":/");
        Uri docs = DocumentsContract.buildDocumentUri(RootInfo.AUTHORITY_CLOUD, rootId + ":/Docs");
        assertEquals(Arrays.asList("Docs", "Old", "photo.png"), childNames(top));

        // A small file goes up in one request, a large one in an upload session.
        Uri small = DocumentsContract.createDocument(resolver, docs, "text/plain", "note.txt");
        assertTrue(new File(drive.folder, "Docs/note.txt").isFile());
        // 5 << 20 is 5,242,880 bytes; the fixed seed gives the same content on each run, and the
        // byte-for-byte compare below checks that every byte arrived in order.
        byte[] large = new byte[5 << 20];
        new Random(1).nextBytes(large);
        Uri big = DocumentsContract.createDocument(resolver, docs, "application/octet-stream", "big.bin");
        try (OutputStream out = resolver.openOutputStream(big, "w")) {
            out.write(large);
        }
        // The upload finishes after close, so this waits for the full length before comparing
        // content.
        waitFor(() -> new File(drive.folder, "Docs/big.bin").length() == large.length);
        assertTrue(Arrays.equals(large, Files.readAllBytes(new File(drive.folder, "Docs/big.bin").toPath())));
        assertEquals(Arrays.asList("big.bin", "note.txt", "plan.txt"), childNames(docs));

        // Moves note.txt from Docs to Old and returns its new URI, which the rename then uses.
        Uri moved = DocumentsContract.moveDocument(resolver, small, docs,
                DocumentsContract.buildDocumentUri(RootInfo.AUTHORITY_CLOUD, rootId + ":/Old"));
        assertTrue(new File(drive.folder, "Old/note.txt").isFile());
        DocumentsContract.renameDocument(resolver, moved, "kept.txt");
        assertTrue(new File(drive.folder, "Old/kept.txt").isFile());
        assertEquals("step one", read(resolver.openInputStream(
                DocumentsContract.buildDocumentUri(RootInfo.AUTHORITY_CLOUD, rootId + ":/Docs/plan.txt"))));
        assertTrue(DocumentsContract.deleteDocument(resolver, big));
        // note.txt went to Old and big.bin was deleted, leaving only plan.txt.
        assertEquals(Arrays.asList("plan.txt"), childNames(docs));
        // A new file under a name the folder has gets a free name; the file there is kept.
        DocumentsContract.createDocument(resolver, docs, "text/plain", "plan.txt");
        // The taken name gets " (1)" before its extension, so plan.txt becomes plan (1).txt.
        assertEquals(Arrays.asList("plan (1).txt", "plan.txt"), childNames(docs));
        assertEquals("step one", new String(Files.readAllBytes(new File(drive.folder, "Docs/plan.txt").toPath()), StandardCharsets.UTF_8));
    }

    private java.util.List<String> childNames(Uri folder) {
        java.util.List<String> names = new java.util.ArrayList<>();
        // Builds the children URI from the folder's own authority and document id.
        Uri children = DocumentsContract.buildChildDocumentsUri(folder.getAuthority(), DocumentsContract.getDocumentId(folder));
        try (android.database.Cursor c = resolver.query(children, null, null, null, null)) {
            while (c.moveToNext()) names.add(c.getString(c.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME)));
        }
        // Sorted, so the checks don't depend on the order in which the provider returns rows.
        java.util.Collections.sort(names);
        return names;
    }

    /** Writes content to the stream the drive's client opened and waits for the upload's end. */
    private static int upload(OutputStream stream, byte[] content) throws Exception {
        // The cast holds only for streams the drive clients hand out, and status stays 0 until the
        // upload ends.
        PipeOutputStream out = (PipeOutputStream) stream;
        try {
            out.write(content);
            out.close();
        } catch (java.io.IOException e) {
            // The uploading side gave up before all was written.
        }
        // Polls until the upload's end is recorded; the test below expects 2 where the file lands
        // on the server and 1 where it is refused.
        waitFor(() -> out.status != 0);
        return out.status;
    }

    @Test
    public void everyKindOfUploadEndsDoneOrFailedAsTheServerAnswers() throws Exception {
        // Capacity drops to 3 << 20, which is 3,145,728 bytes, for the first Dropbox uploads.
        drive.server.capacity = 3 << 20;
        DropboxStorage dropbox = (DropboxStorage) fs(DropboxStorage.NAME);
        JalteTiaUser dropboxUser = drive.signIn(dropbox);
        OneDriveClient oneDrive = (OneDriveClient) fs(OneDriveClient.NAME);
        JalteTiaUser oneDriveUser = drive.signIn(oneDrive);
        // fits is half of CHUNK_SIZE and tooLarge is one byte over it, so each upload path gets a
        // size on each side of a chunk.
        byte[] fits = new byte[DropboxStorage.CHUNK_SIZE / 2];
        byte[] tooLarge = new byte[DropboxStorage.CHUNK_SIZE + 1];

        // Dropbox: one request when the size is known, a session of chunks when it is not.
        assertEquals(2, upload(dropbox.openOutputStream(dropboxUser, "/one.bin", fits.length), fits));
        // With capacity at 3 << 20, the known-size upload of tooLarge is expected to fail and
        // leave no file.
        assertEquals(1, upload(dropbox.openOutputStream(dropboxUser, "/two.bin", tooLarge.length), tooLarge));
        assertFalse(new File(drive.folder, "two.bin").exists());
        // Removes the first upload from the folder, then raises capacity so that the size -1
        // session can take all of tooLarge.
        new File(drive.folder, "one.bin").delete();
        drive.server.capacity = CAPACITY;
        assertEquals(2, upload(dropbox.openOutputStream(dropboxUser, "/Docs/session.bin", -1), tooLarge));
        assertEquals(tooLarge.length, new File(drive.folder, "Docs/session.bin").length());
        // Back at 3 << 20, the same unknown-size session is expected to fail and leave nothing
        // behind.
        drive.server.capacity = 3 << 20;
        assertEquals(1, upload(dropbox.openOutputStream(dropboxUser, "/Docs/refused.bin", -1), tooLarge));
        assertFalse(new File(drive.folder, "Docs/refused.bin").exists());

        // OneDrive: one PUT for a small file, an upload session for a large one.
        new File(drive.folder, "Docs/session.bin").delete();
        // One byte over SINGLE_UPLOAD_LIMIT, so this file takes OneDrive's session path.
        byte[] overSingle = new byte[(int) OneDriveClient.SINGLE_UPLOAD_LIMIT + 1];
        // One byte less than fits, so the single PUT of fits is refused by exactly one byte.
        drive.server.capacity = fits.length - 1;
        assertEquals(1, upload(oneDrive.openOutputStream(oneDriveUser, "/small.bin", fits.length), fits));
        drive.server.capacity = CAPACITY;
        assertEquals(2, upload(oneDrive.openOutputStream(oneDriveUser, "/large.bin", overSingle.length), overSingle));
        // Capacity equals one overSingle file, but large.bin of that size already sits in the
        // folder beside the seeded files, so larger.bin no longer fits.
        drive.server.capacity = overSingle.length;
        assertEquals(1, upload(oneDrive.openOutputStream(oneDriveUser, "/larger.bin", overSingle.length), overSingle));
        assertFalse(new File(drive.folder, "small.bin").exists());
        assertFalse(new File(drive.folder, "larger.bin").exists());
        // A stream that ends early fails the session too.
        assertEquals(1, upload(oneDrive.openOutputStream(oneDriveUser, "/short.bin", overSingle.length), fits));
    }

    @Test
    public void listingsAreServedFromTheCacheOnceTheServerIsGone() throws Exception {
        // Both folders are listed while the server runs, which fills the cache that the later
        // queries read.
        JalteTiaUser user = drive.signIn(fs(DropboxStorage.NAME));
        String rootId = CloudStorageProvider.getRootId(user);
        Uri top = DocumentsContract.buildDocumentUri(RootInfo.AUTHORITY_CLOUD, rootId + ":/");
        Uri docs = DocumentsContract.buildDocumentUri(RootInfo.AUTHORITY_CLOUD, rootId + ":/Docs");
        assertEquals(Arrays.asList("Docs", "Old", "photo.png"), childNames(top));
        assertEquals(Arrays.asList("plan.txt"), childNames(docs));

        // After stop the server no longer answers, so these listings and the size of plan.txt come
        // from the cache.
        drive.stop();
        assertEquals(Arrays.asList("Docs", "Old", "photo.png"), childNames(top));
        assertEquals(Arrays.asList("plan.txt"), childNames(docs));
        assertEquals(8, DocumentInfo.fromUri(DocumentsContract.buildDocumentUri(RootInfo.AUTHORITY_CLOUD,
                rootId + ":/Docs/plan.txt")).size);
        // A folder never listed has nothing to show.
        Uri old = DocumentsContract.buildChildDocumentsUri(RootInfo.AUTHORITY_CLOUD, rootId + ":/Old");
        // Old was never listed, so the query returns null rather than an empty cursor.
        assertNull(resolver.query(old, null, null, null, null));
    }

    @Test
    public void aRenamedFileIsCachedUnderItsNewNameOnly() throws Exception {
        String rootId = CloudStorageProvider.getRootId(drive.signIn(fs(DropboxStorage.NAME)));
        Uri top = DocumentsContract.buildDocumentUri(RootInfo.AUTHORITY_CLOUD, rootId + ":/");
        Uri docs = DocumentsContract.buildDocumentUri(RootInfo.AUTHORITY_CLOUD, rootId + ":/Docs");
        assertEquals(Arrays.asList("Docs", "Old", "photo.png"), childNames(top));
        assertEquals(Arrays.asList("plan.txt"), childNames(docs));
        // Renamed while the server runs; after stop, the cached Docs listing holds only the new
        // name.
        DocumentsContract.renameDocument(resolver,
                DocumentsContract.buildDocumentUri(RootInfo.AUTHORITY_CLOUD, rootId + ":/Docs/plan.txt"), "plan-v2.txt");

        drive.stop();
        assertEquals(Arrays.asList("plan-v2.txt"), childNames(docs));
    }
}
