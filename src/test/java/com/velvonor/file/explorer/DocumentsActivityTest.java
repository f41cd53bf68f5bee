package com.velvonor.file.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.fragment.app.Fragment;

import com.velvonor.file.explorer.boost.BoostActivity;
import com.velvonor.file.explorer.file.runner.FileRunnerChooserActivity;
import com.velvonor.file.explorer.fragment.AnalyzeFragment;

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
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.fileutil.ContentNotifier;
import app.folder.ConnectionsFragment;
import app.folder.FileListFragment;
import app.folder.HomeFragment;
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
public class DocumentsActivityTest {
    private ActivityController<DocumentsActivity> controller;
    private File storage;

    @Before
    public void setUp() {
        // The preference store is static, so it outlives each test's application.
        PrefStore.prefs.edit().clear().commit();
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        storage = Environment.getExternalStorageDirectory();
        new File(storage, "Music/Live").mkdirs();
    }

    @After
    public void tearDown() {
        // Unregisters the static pref listeners of this test's activity.
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
    }

    private DocumentsActivity start(Intent intent) {
        controller = Robolectric.buildActivity(DocumentsActivity.class, intent).setup().visible();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private DocumentsActivity start() {
        return start(new Intent(FileApp.instance, DocumentsActivity.class));
    }

    /** Waits for work on the app's background executors and the main-thread results it posts. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String tabClass(DocumentsActivity activity, int index) {
        return activity.tabManager.entries.get(index).clsName;
    }

    private static Fragment shownPage(DocumentsActivity activity) {
        ShadowLooper.idleMainLooper();
        return activity.tabManager.getFragment(activity.tabManager.viewPager.getCurrentItem());
    }

    private static RootInfo primaryRoot(DocumentsActivity activity) {
        return activity.roots.getPrimaryRoot();
    }

    @Test
    public void homeIsFirstTabAndASinglePageReselectsItsTab() {
        DocumentsActivity activity = start();
        ContentNotifier roots = activity.roots;
        assertEquals(1, activity.tabManager.entries.size());
        assertTrue(shownPage(activity) instanceof HomeFragment);

        activity.openRoot(roots.connectionsRoot, true);
        activity.openRoot(roots.queueRoot, true);
        assertEquals(3, activity.tabManager.entries.size());
        assertEquals(2, activity.tabManager.viewPager.getCurrentItem());

        activity.openRoot(roots.connectionsRoot, true);
        assertEquals(3, activity.tabManager.entries.size());
        assertEquals(1, activity.tabManager.viewPager.getCurrentItem());
        assertTrue(shownPage(activity) instanceof ConnectionsFragment);

        activity.openRoot(roots.homeRoot, true);
        assertEquals(0, activity.tabManager.viewPager.getCurrentItem());
    }

    @Test
    public void atMostElevenTabs() {
        DocumentsActivity activity = start();
        RootInfo primary = primaryRoot(activity);
        for (int i = 0; i < 10; i++) {
            activity.openRootOrDocument(primary, null);
        }
        assertEquals(11, activity.tabManager.entries.size());

        activity.openRootOrDocument(primary, null);
        assertEquals(11, activity.tabManager.entries.size());
        assertEquals(activity.getString(R.string.up_to_num_page, 11), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tabsSurviveRecreation() {
        DocumentsActivity activity = start(new Intent().putExtra("special_page", "boost"));
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        activity.openRoot(activity.roots.transferRoot, true);
        activity.displayState.currentSearch = "song";

        controller.recreate();
        ShadowLooper.idleMainLooper();
        DocumentsActivity recreated = controller.get();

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
        DocumentsActivity activity = start();
        ContentNotifier roots = activity.roots;

        activity.openRoot(roots.transferRoot, true);
        assertEquals(TransferFragment.class.getName(), tabClass(activity, 1));
        activity.openRoot(roots.queueRoot, true);
        assertEquals(QueueFragment.class.getName(), tabClass(activity, 2));
        activity.openRoot(roots.specialPageRoot, true);
        assertEquals(AnalyzeFragment.class.getName(), tabClass(activity, 3));
        activity.openRoot(roots.storageCleanRoot, true);
        assertEquals(StorageCleanFragment.class.getName(), tabClass(activity, 4));
        RootInfo transferToPc = RootInfo.special("transfer_to_pc", "PC", 0);
        activity.openRoot(transferToPc, true);
        assertEquals(TransferToPcFragment.class.getName(), tabClass(activity, 5));
        assertEquals(transferToPc, activity.tabManager.entries.get(5).args.getParcelable("root"));

        activity.openRootOrDocument(primaryRoot(activity), null);
        assertEquals(DirectoryFragment.class.getName(), tabClass(activity, 6));
        DocumentInfo top = activity.tabManager.entries.get(6).args.getParcelable("doc");
        assertEquals(storage.getAbsolutePath(), top.path);

        DocumentInfo cloudDoc = new DocumentInfo();
        cloudDoc.authority = RootInfo.AUTHORITY_CLOUD;
        cloudDoc.documentId = "drive:/";
        activity.openRootOrDocument(RootInfo.special("drive", "Drive", 0), cloudDoc);
        assertEquals(FileListFragment.class.getName(), tabClass(activity, 7));

        activity.openRoot(roots.boostRoot, true);
        Intent boost = shadowOf(activity).getNextStartedActivity();
        assertEquals(BoostActivity.class.getName(), boost.getComponent().getClassName());
        assertEquals("home", boost.getStringExtra("from"));
        assertEquals(8, activity.tabManager.entries.size());
    }

    @Test
    public void rootLookupOpensADirectoryPage() throws Exception {
        DocumentsActivity activity = start();
        activity.openRoot(primaryRoot(activity), true);
        waitFor(() -> activity.tabManager.entries.size() == 2);
        assertTrue(shownPage(activity) instanceof DirectoryFragment);
    }

    @Test
    public void backClosesDrawerThenTabThenExitsOnSecondPress() {
        DocumentsActivity activity = start();
        activity.setDrawerOpen(true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.isDrawerOpen());
        activity.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(activity.isDrawerOpen());

        activity.openRoot(activity.roots.connectionsRoot, true);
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
                com.velvonor.file.explorer.provider.ExternalStorageProvider.getUriForPath(
                        new File(storage, "Music").getAbsolutePath()));
        page.stack.push(music);

        activity.onBackPressed();
        assertEquals(2, activity.tabManager.entries.size());
        assertEquals(1, page.stack.size());
        activity.onBackPressed();
        assertEquals(1, activity.tabManager.entries.size());
    }

    @Test
    public void cleanAndAnalyzeActionsOpenTheirPages() {
        DocumentsActivity activity = start(new Intent("com.velvonor.file.explorer.StorageClean"));
        assertEquals(StorageCleanFragment.class.getName(), tabClass(activity, 1));
        controller.newIntent(new Intent("com.velvonor.file.explorer.StorageAnalyze"));
        assertEquals(AnalyzeFragment.class.getName(), tabClass(activity, 2));
    }

    @Test
    public void downloadsUriOpensPrimaryStorage() throws Exception {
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
        assertEquals(DirectoryFragment.class.getName(), tabClass(activity, 1));
        DocumentInfo doc = activity.tabManager.entries.get(1).args.getParcelable("doc");
        assertEquals("Live", doc.displayName);
    }

    @Test
    public void extraPathToAFileOpensItsParentThenTheFile() throws Exception {
        File song = new File(storage, "Music/song.txt");
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write("la".getBytes());
        }
        DocumentsActivity activity = start(new Intent().putExtra("extra_path", song.getAbsolutePath()));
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

        controller.newIntent(new Intent().putExtra("special_page", "clean"));
        assertEquals(StorageCleanFragment.class.getName(), tabClass(activity, 1));
    }

    @Test
    public void cleanAndBoostShortcutsArePublished() {
        DocumentsActivity activity = start();
        List<ShortcutInfoCompat> shortcuts = ShortcutManagerCompat.getDynamicShortcuts(activity);
        assertEquals(2, shortcuts.size());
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
        PrefStore.putInt("file_view_mode", 1);
        PrefStore.putInt("file_sort_mode", 2);
        PrefStore.putBoolean("file_hidden", true);
        ShadowLooper.idleMainLooper();
        assertEquals(1, activity.displayState.viewMode);
        assertEquals(2, activity.displayState.sortMode);
        assertTrue(activity.displayState.showHiddenFiles);
    }

    @Test
    public void mediaHiddenPrefRefreshesDirectoryPages() throws Exception {
        DocumentsActivity activity = start();
        activity.openRootOrDocument(primaryRoot(activity), null);
        DirectoryFragment page = (DirectoryFragment) shownPage(activity);
        waitFor(() -> page.adapter != null && page.adapter.getItemCount() > 0);
        int before = page.adapter.getItemCount();

        new File(storage, "Podcasts").mkdirs();
        PrefStore.putBoolean("file_media_hidden", true);
        waitFor(() -> page.adapter.getItemCount() == before + 1);
    }
}
