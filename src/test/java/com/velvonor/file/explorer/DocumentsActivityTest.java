/*
 * Robolectric tests that start DocumentsActivity with different intents and then drive it through
 * openRoot, openRootOrDocument, onBackPressed and newIntent. Each test checks the tab entries in
 * tabManager, the pager's current item, started activities and toasts. setUp registers emulated
 * external storage and stores the privacy pref before FileApp.init runs. start() keeps the
 * controller so tearDown can destroy the activity. waitFor and shownPage advance real and
 * main-looper time, so background loads and pager slides finish before a test asserts.
 * ServerRootProvider is registered by a single test to supply a server root under the network
 * authority.
 */
package com.velvonor.file.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsProvider;
import android.view.View;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.fragment.app.Fragment;

import com.velvonor.file.explorer.boost.BoostActivity;
import com.velvonor.file.explorer.file.runner.FileRunnerChooserActivity;
import com.velvonor.file.explorer.fragment.AnalyzeFragment;
import com.velvonor.file.explorer.provider.ExternalStorageProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.fileutil.ContentNotifier;
import app.folder.ConnectionsFragment;
import app.folder.FileListFragment;
import app.folder.HomeFragment;
import app.folder.MoveFragment;
import app.folder.QueueFragment;
import app.folder.StorageCleanFragment;
import app.folder.TransferFragment;
import app.prefs.PrefStore;
import fragment.DirectoryFragment;
import fragment.TransferToPcFragment;
import model.DocumentInfo;
import model.RootInfo;

/** The main screen: page tabs, opening roots, Back, intents and shortcuts, live display prefs. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsActivityTest extends AppHostTest {
    /**
     * Set by start() and used by tearDown and by the tests that recreate the activity or send
     * newIntent; it stays null in a test that never starts an activity.
     */
    private ActivityController<DocumentsActivity> controller;
    private File storage;

    @Before
    public void setUp() {
        // Registers the external storage path with Robolectric's environment shadow before the app
        // or any test reads it.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        storage = Environment.getExternalStorageDirectory();
        // mkdirs also creates Music, which the move panel, Back and extra_path tests resolve as a
        // folder.
        new File(storage, "Music/Live").mkdirs();
        // A later run: the user agreed before, so the app loads the roots as it starts.
        PrefStore.putBoolean("agree_privacy_policy", true);
        // Runs only after the pref is written, so init already sees the agreement.
        FileApp.instance.init();
    }

    @After
    public void tearDown() {
        // Unregisters the static pref listeners of this test's activity.
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
    }

    private DocumentsActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume, and the controller is kept
        // for later lifecycle calls.
        controller = Robolectric.buildActivity(DocumentsActivity.class, intent).setup();
        // Runs work the activity posted while starting, such as building its first tab, before any
        // test reads the tabs.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private DocumentsActivity start() {
        // An explicit launch with no action and no extras, so only the Home tab opens.
        return start(new Intent(FileApp.instance, DocumentsActivity.class));
    }

    /** Waits for work on the app's background executors and the main-thread results it posts. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 passes of 10 ms, about 10 s of real time: the sleep lets executor threads
        // run, and the idle delivers whatever they posted to the main thread.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // If the condition never became true, the test fails here instead of asserting on a
        // half-loaded screen.
        assertTrue(done.getAsBoolean());
    }

    /** Draws frames while the clock moves on, until the roots drawer is open or closed. */
    private static void runDrawerAnimation(DocumentsActivity activity, boolean open) {
        View decor = activity.getWindow().getDecorView();
        // Math.max(1, …) keeps the bitmap at least 1×1, because Bitmap.createBitmap throws on a
        // zero width or height, which the decor view can have before layout.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()),
                Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
        // The drawer's slide settles in computeScroll, which runs as it draws.
        for (int i = 0; i < 300 && activity.isDrawerOpen() != open; i++) {
            // Each pass moves the clock on 20 ms and draws once, so 300 passes allow 6 s of
            // simulated time.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            decor.draw(canvas);
        }
        assertEquals(open, activity.isDrawerOpen());
    }

    private static String tabClass(DocumentsActivity activity, int index) {
        // Reads the class name recorded for the tab, so a test can check a tab's kind without
        // asking for its fragment.
        return activity.tabManager.entries.get(index).clsName;
    }

    private static Fragment shownPage(DocumentsActivity activity) {
        // The pager slides to a new tab frame by frame: let the clock run until it settles.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // Returns the fragment of whichever tab the pager now shows.
        return activity.tabManager.getFragment(activity.tabManager.viewPager.getCurrentItem());
    }

    private static RootInfo primaryRoot(DocumentsActivity activity) {
        return activity.roots.getPrimaryRoot();
    }

    @Test
    public void homeIsFirstTabAndASinglePageReselectsItsTab() {
        // At launch the only tab is Home at index 0.
        DocumentsActivity activity = start();
        ContentNotifier roots = activity.roots;
        assertEquals(1, activity.tabManager.entries.size());
        assertTrue(shownPage(activity) instanceof HomeFragment);

        // Each new single-page root adds a tab at the end and selects it: connections goes to
        // index 1 and queue to index 2.
        activity.openRoot(roots.connectionsRoot, true);
        activity.openRoot(roots.queueRoot, true);
        assertEquals(3, activity.tabManager.entries.size());
        assertEquals(2, activity.tabManager.viewPager.getCurrentItem());

        // Opening a root that already has a tab adds nothing: the count stays at 3 and the pager
        // moves back to index 1.
        activity.openRoot(roots.connectionsRoot, true);
        assertEquals(3, activity.tabManager.entries.size());
        assertEquals(1, activity.tabManager.viewPager.getCurrentItem());
        assertTrue(shownPage(activity) instanceof ConnectionsFragment);

        // Home is reselected the same way, at index 0.
        activity.openRoot(roots.homeRoot, true);
        assertEquals(0, activity.tabManager.viewPager.getCurrentItem());
    }

    @Test
    public void atMostElevenTabs() {
        // Home plus ten directory pages of the same root makes 11 tabs, because each
        // openRootOrDocument call on a storage root adds a page even when one is already open.
        DocumentsActivity activity = start();
        RootInfo primary = primaryRoot(activity);
        for (int i = 0; i < 10; i++) {
            activity.openRootOrDocument(primary, null);
        }
        assertEquals(11, activity.tabManager.entries.size());

        // The twelfth page is refused: the count stays at 11 and the toast shows the limit
        // formatted with 11.
        activity.openRootOrDocument(primary, null);
        assertEquals(11, activity.tabManager.entries.size());
        assertEquals(activity.getString(R.string.up_to_num_page, 11), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tabsSurviveRecreation() {
        DocumentsActivity activity = start(new Intent().putExtra("special_page", "boost"));
        // Taking the BoostActivity start out of the queue here means the later null check only
        // sees starts made after recreation.
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        activity.openRoot(activity.roots.transferRoot, true);
        // Set directly on the display state so the test can check that it is saved and restored.
        activity.displayState.currentSearch = "song";

        // Saves the instance state, destroys the activity and creates a new one under the same
        // controller.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        DocumentsActivity recreated = controller.get();

        // Two tabs, Home and Transfer: opening Boost at launch started an activity and added no
        // tab.
        assertEquals(2, recreated.tabManager.entries.size());
        assertEquals(HomeFragment.class.getName(), tabClass(recreated, 0));
        assertEquals(1, recreated.tabManager.viewPager.getCurrentItem());
        assertTrue(shownPage(recreated) instanceof TransferFragment);
        assertEquals("song", recreated.displayState.currentSearch);
        // The launch intent is not acted on again.
        assertNull(shadowOf(recreated).getNextStartedActivity());
    }

    @Test
    public void rootKindPicksThePage() {
        // Tabs build up in order: Home 0, Transfer 1, Queue 2, Analyze 3, Clean 4, transfer-to-PC
        // 5, directory 6, cloud 7; Boost then starts an activity without a tab, so the count stays
        // at 8.
        DocumentsActivity activity = start();
        ContentNotifier roots = activity.roots;

        activity.openRoot(roots.transferRoot, true);
        assertTrue(shownPage(activity) instanceof TransferFragment);
        activity.openRoot(roots.queueRoot, true);
        assertTrue(shownPage(activity) instanceof QueueFragment);
        activity.openRoot(roots.specialPageRoot, true);
        assertTrue(shownPage(activity) instanceof AnalyzeFragment);
        activity.openRoot(roots.storageCleanRoot, true);
        assertTrue(shownPage(activity) instanceof StorageCleanFragment);
        // A root made in the test and not taken from roots; the page receives it as its "root"
        // argument.
        RootInfo transferToPc = RootInfo.special("transfer_to_pc", "PC", 0);
        activity.openRoot(transferToPc, true);
        assertTrue(shownPage(activity) instanceof TransferToPcFragment);
        assertEquals(transferToPc, shownPage(activity).requireArguments().getParcelable("root"));

        activity.openRootOrDocument(primaryRoot(activity), null);
        DirectoryFragment directory = (DirectoryFragment) shownPage(activity);
        // The directory page starts with the root's own document on its stack, whose path is the
        // storage directory.
        assertEquals(storage.getAbsolutePath(), directory.stack.peek().path);

        // A document with the cloud authority opens a FileListFragment rather than a
        // DirectoryFragment, and the document is passed on as the page's "doc" argument.
        DocumentInfo cloudDoc = new DocumentInfo();
        cloudDoc.authority = RootInfo.AUTHORITY_CLOUD;
        cloudDoc.documentId = "drive:/";
        activity.openRootOrDocument(RootInfo.special("drive", "Drive", 0), cloudDoc);
        assertEquals(FileListFragment.class.getName(), tabClass(activity, 7));
        assertEquals(cloudDoc, activity.tabManager.entries.get(7).args.getParcelable("doc"));

        activity.openRoot(roots.boostRoot, true);
        Intent boost = shadowOf(activity).getNextStartedActivity();
        assertEquals(BoostActivity.class.getName(), boost.getComponent().getClassName());
        // Opening Boost from a root marks the start as "home"; the special_page extra marks it as
        // "shortcut" instead.
        assertEquals("home", boost.getStringExtra("from"));
        assertEquals(8, activity.tabManager.entries.size());
    }

    @Test
    public void rootLookupOpensADirectoryPage() throws Exception {
        DocumentsActivity activity = start();
        // Unlike openRootOrDocument with a null document, which other tests assert on at once,
        // this path adds its tab only after background work, so the test polls for the second tab.
        activity.openRoot(primaryRoot(activity), true);
        waitFor(() -> activity.tabManager.entries.size() == 2);
        assertTrue(shownPage(activity) instanceof DirectoryFragment);
    }

    @Test
    public void backClosesDrawerThenTabThenExitsOnSecondPress() {
        DocumentsActivity activity = start();
        activity.setDrawerOpen(true);
        // The drawer must reach the open state before Back is pressed; otherwise the close
        // asserted next would prove nothing.
        runDrawerAnimation(activity, true);
        activity.onBackPressed();
        runDrawerAnimation(activity, false);

        activity.openRoot(activity.roots.connectionsRoot, true);
        // Closing the connections tab leaves only Home and moves the pager back to index 0.
        activity.onBackPressed();
        assertEquals(1, activity.tabManager.entries.size());
        assertEquals(0, activity.tabManager.viewPager.getCurrentItem());

        activity.onBackPressed();
        assertEquals(activity.getString(R.string.press_back_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void movePanelFollowsTheOpenedRootAndBackCollapsesItThenSearch() {
        DocumentsActivity activity = start();
        DocumentInfo music = DocumentInfo.fromUri(
                ExternalStorageProvider.getUriForPath(new File(storage, "Music").getAbsolutePath()));
        // The paste panel as a copy in a directory page adds it.
        MoveFragment panel = new MoveFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("doc_list", new ArrayList<>(Collections.singletonList(music)));
        panel.setArguments(args);
        // commitNow adds the panel at once, so it is already attached when the next root opens and
        // updates it.
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.root_view, panel, "MoveFragment").commitNow();

        activity.openRootOrDocument(primaryRoot(activity), null);
        // Opening a directory page moves the panel's current folder to that page's folder, here
        // the storage root.
        assertEquals(storage.getAbsolutePath(), panel.cwd.path);

        panel.setExpanded(true);
        // With the panel expanded, Back collapses it (its list goes GONE) and the directory tab
        // stays open.
        activity.onBackPressed();
        assertEquals(View.GONE, panel.recyclerView.getVisibility());
        assertEquals(2, activity.tabManager.entries.size());

        activity.toolbar.getMenu().findItem(R.id.menu_search).expandActionView();
        activity.onBackPressed();
        assertTrue(activity.searchExpanded);
        assertEquals(2, activity.tabManager.entries.size());
    }

    @Test
    public void backAfterThreeSecondsOnlyWarnsAgain() {
        DocumentsActivity activity = start();
        activity.onBackPressed();
        // The first press was more than 3 s ago.
        activity.lastBackPressTime -= 3100;
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void backStepsUpADirectoryPageBeforeClosingIt() throws Exception {
        DocumentsActivity activity = start();
        activity.openRootOrDocument(primaryRoot(activity), null);
        DirectoryFragment page = (DirectoryFragment) shownPage(activity);
        DocumentInfo music = DocumentInfo.fromUri(
                ExternalStorageProvider.getUriForPath(new File(storage, "Music").getAbsolutePath()));
        // Pushing Music gives a stack depth of 2 on top of the storage root.
        page.stack.push(music);

        // The first Back pops the stack to depth 1 and keeps the tab; only the second Back closes
        // the tab and leaves Home.
        activity.onBackPressed();
        assertEquals(2, activity.tabManager.entries.size());
        assertEquals(1, page.stack.size());
        activity.onBackPressed();
        assertEquals(1, activity.tabManager.entries.size());
    }

    @Test
    public void cleanAndAnalyzeActionsOpenTheirPages() {
        // The StorageClean action at launch opens Clean as tab 1; newIntent with StorageAnalyze
        // then adds Analyze as tab 2 on the same activity instance.
        DocumentsActivity activity = start(new Intent("com.velvonor.file.explorer.StorageClean"));
        assertEquals(StorageCleanFragment.class.getName(), tabClass(activity, 1));
        controller.newIntent(new Intent("com.velvonor.file.explorer.StorageAnalyze"));
        assertEquals(AnalyzeFragment.class.getName(), tabClass(activity, 2));
    }

    @Test
    public void downloadsUriOpensPrimaryStorage() throws Exception {
        // A document URI from the Downloads provider: the activity resolves it in the background
        // and opens the primary storage root as tab 1.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("content://com.android.providers.downloads.documents/document/42"));
        DocumentsActivity activity = start(intent);
        waitFor(() -> activity.tabManager.entries.size() == 2);
        RootInfo root = activity.tabManager.entries.get(1).args.getParcelable("root");
        assertTrue(root.isInternalStorage());
    }

    @Test
    public void extraPathOpensTheFolder() {
        DocumentsActivity activity = start(new Intent().putExtra("extra_path",
                new File(storage, "Music/Live").getAbsolutePath()));
        DirectoryFragment page = (DirectoryFragment) shownPage(activity);
        assertEquals("Live", page.stack.peek().displayName);
    }

    @Test
    public void extraPathToAFileOpensItsParentThenTheFile() throws Exception {
        File song = new File(storage, "Music/song.txt");
        try (FileOutputStream out = new FileOutputStream(song)) {
            // Writes two bytes so the path exists as a regular file, not as a folder.
            out.write("la".getBytes());
        }
        DocumentsActivity activity = start(new Intent().putExtra("extra_path", song.getAbsolutePath()));
        // For a file, tab 1 shows the parent folder Music, and the file itself is handed to
        // FileRunnerChooserActivity.
        DocumentInfo parent = activity.tabManager.entries.get(1).args.getParcelable("doc");
        assertEquals("Music", parent.displayName);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(FileRunnerChooserActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void extraPathToAMissingFileToasts() {
        DocumentsActivity activity = start(new Intent().putExtra("extra_path",
                new File(storage, "gone.mp3").getAbsolutePath()));
        assertEquals(1, activity.tabManager.entries.size());
        assertEquals(activity.getString(R.string.target_path_not_exists_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void specialPageOpensBoostOrClean() {
        DocumentsActivity activity = start(new Intent().putExtra("special_page", "boost"));
        Intent boost = shadowOf(activity).getNextStartedActivity();
        assertEquals(BoostActivity.class.getName(), boost.getComponent().getClassName());
        assertEquals("shortcut", boost.getStringExtra("from"));

        // The same extra sent to the running activity through newIntent opens Clean as tab 1.
        controller.newIntent(new Intent().putExtra("special_page", "clean"));
        assertEquals(StorageCleanFragment.class.getName(), tabClass(activity, 1));
    }

    @Test
    public void quickSettingsTileOpensTheServerRoot() throws Exception {
        // DocumentsProvider refuses attachment unless the provider is exported, grants URI
        // permissions and is protected by MANAGE_DOCUMENTS for both reading and writing, so the
        // info sets all of these.
        ProviderInfo info = new ProviderInfo();
        info.authority = RootInfo.AUTHORITY_NETWORK;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        // create(info) attaches the provider under the network authority, so the resolver can now
        // reach it.
        Robolectric.buildContentProvider(ServerRootProvider.class).create(info);
        // The provider came after the roots were loaded, so it announces its roots.
        ContentNotifier.notifyRootsChanged(FileApp.instance, RootInfo.AUTHORITY_NETWORK);

        // The quick-settings tile preferences action makes the activity look up the server root;
        // that happens in the background, hence the wait for tab 1.
        DocumentsActivity activity = start(new Intent("android.service.quicksettings.action.QS_TILE_PREFERENCES"));
        waitFor(() -> activity.tabManager.entries.size() == 2);
        RootInfo root = activity.tabManager.entries.get(1).args.getParcelable("root");
        assertTrue(root.isServer());
    }

    /** Stands in for the network storage provider (not in the build yet): the app's server root. */
    public static class ServerRootProvider extends DocumentsProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor queryRoots(String[] projection) {
            // A single root row: root id "server", its root document "server:", and a title.
            MatrixCursor cursor = new MatrixCursor(new String[]{DocumentsContract.Root.COLUMN_ROOT_ID,
                    DocumentsContract.Root.COLUMN_DOCUMENT_ID, DocumentsContract.Root.COLUMN_TITLE});
            cursor.addRow(new Object[]{"server", "server:", "FTP server"});
            return cursor;
        }

        @Override
        public Cursor queryDocument(String documentId, String[] projection) {
            MatrixCursor cursor = new MatrixCursor(new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                    DocumentsContract.Document.COLUMN_DISPLAY_NAME, DocumentsContract.Document.COLUMN_MIME_TYPE});
            // Any document id is answered as a folder with that id, so whatever document the app
            // asks for under this root resolves as a directory.
            cursor.addRow(new Object[]{documentId, "FTP server", DocumentsContract.Document.MIME_TYPE_DIR});
            return cursor;
        }

        @Override
        public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
            // A cursor with no rows, so every folder under this root lists as empty.
            return new MatrixCursor(new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID});
        }

        @Override
        public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
                throws FileNotFoundException {
            // Reading any document fails, so only folder queries succeed under this root.
            throw new FileNotFoundException(documentId);
        }
    }

    @Test
    public void cleanAndBoostShortcutsArePublished() {
        DocumentsActivity activity = start();
        // The activity publishes its dynamic shortcuts during start, so exactly two exist right
        // after launch.
        List<ShortcutInfoCompat> shortcuts = ShortcutManagerCompat.getDynamicShortcuts(activity);
        assertEquals(2, shortcuts.size());
        // The test picks each shortcut by its id rather than by list position.
        ShortcutInfoCompat clean = shortcuts.get(0).getId().equals("shortcut_clean") ? shortcuts.get(0) : shortcuts.get(1);
        ShortcutInfoCompat boost = shortcuts.get(0) == clean ? shortcuts.get(1) : shortcuts.get(0);
        assertEquals("shortcut_clean", clean.getId());
        assertEquals("clean", clean.getIntent().getStringExtra("special_page"));
        assertEquals("shortcut_boost", boost.getId());
        assertEquals("boost", boost.getIntent().getStringExtra("special_page"));

        // The shortcut's intent reaches the page it names.
        controller.newIntent(clean.getIntent());
        assertEquals(StorageCleanFragment.class.getName(), tabClass(activity, 1));
    }

    @Test
    public void displayPrefsReachTheDisplayState() {
        DocumentsActivity activity = start();
        // Written after the activity started, so the values can only arrive through the pref
        // listeners.
        PrefStore.putInt("file_view_mode", 1);
        PrefStore.putInt("file_sort_mode", 2);
        PrefStore.putBoolean("file_hidden", true);
        // Delivers the listener work that copies the new pref values into the display state.
        ShadowLooper.idleMainLooper();
        assertEquals(1, activity.displayState.viewMode);
        assertEquals(2, activity.displayState.sortMode);
        assertTrue(activity.displayState.showHiddenFiles);

        // The next start begins with the saved prefs; sort by size is offered by default.
        controller.pause().stop().destroy();
        DocumentsActivity next = start();
        assertEquals(1, next.displayState.viewMode);
        assertEquals(2, next.displayState.sortMode);
        assertTrue(next.displayState.showHiddenFiles);
        // Nothing in this test sets a show-size pref, so the true here comes from the default.
        assertTrue(next.displayState.showSize);
    }

    @Test
    public void mediaHiddenPrefRefreshesDirectoryPages() throws Exception {
        DocumentsActivity activity = start();
        // Opens the storage root as tab 1, behind Home.
        activity.openRootOrDocument(primaryRoot(activity), null);
        ShadowLooper.idleMainLooper();
        DirectoryFragment page = (DirectoryFragment) activity.tabManager.getFragment(1);
        // The listing loads in the background; Music already exists, so it has at least one item.
        waitFor(() -> page.adapter.getItemCount() > 0);
        int before = page.adapter.getItemCount();

        // The folder is made before the pref is written, so the count can only grow by one if the
        // pref change reloads the open listing.
        new File(storage, "Podcasts").mkdirs();
        PrefStore.putBoolean("file_media_hidden", true);
        waitFor(() -> page.adapter.getItemCount() == before + 1);
    }
}
