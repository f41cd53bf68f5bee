/*
 * Tests the junk-cleaning page against real files on disk. Each test writes files under the
 * storage root, opens the main activity on the clean page and waits until the scan result shows.
 * It then checks the grouped items, which of them start checked, the sizes shown and what a
 * confirm click deletes. setUp empties the root and registers it as external storage before init()
 * so the scan sees only that test's files. tearDown destroys the activity and recreates the
 * folder, because one test deletes it. The helpers write zero-filled files, build fake package
 * infos and poll a condition while running the main looper.
 */
package app.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.clean.CleanItem;
import app.explorer.item.ApkFileItem;
import app.files.FileUtils;
import app.prefs.AppSettings;
import app.prefs.PrefStore;
import app.util.AppPaths;

/** The junk cleaner: scan the storage for junk, list it grouped, clean what is checked. */
@RunWith(RobolectricTestRunner.class)
public class StorageCleanFragmentTest extends AppHostTest {
    /**
     * Set only by openCleanPage, so tearDown has to handle null for a test that failed before
     * opening the page.
     */
    private ActivityController<DocumentsActivity> controller;
    private File storage;

    @Before
    public void setUp() {
        // The scanners walk the storage path the app read once, in the first test of this JVM.
        storage = new File(AppPaths.STORAGE_ROOT);
        // Only the children are removed, never the root itself, so files left by an earlier test
        // in this JVM cannot show up as junk.
        deleteChildren(storage);
        storage.mkdirs();
        // The same folder is both the external storage directory and a registered external dir, so
        // storage lookups and the scanners resolve to the files written here.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.addExternalDir(storage.getAbsolutePath());
        PrefStore.putBoolean("agree_privacy_policy", true);
        // init() runs after the storage and the consent preference are set, so it starts from this
        // test's state.
        FileApp.instance.init();
    }

    @After
    public void tearDown() {
        // The isDestroyed check keeps pause/stop/destroy from running on an activity that has
        // already been torn down.
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
        // Later tests of this JVM use the same storage folder.
        storage.mkdirs();
    }

    /**
     * Depth-first: each directory is emptied before File.delete is called on it, since delete
     * fails on a non-empty directory. A null listFiles (missing path or plain file) ends the
     * recursion.
     */
    private static void deleteChildren(File dir) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            deleteChildren(child);
            child.delete();
        }
    }

    /**
     * Creates missing parents, writes size zero bytes and returns the file so the test can check
     * later whether it still exists; size 0 gives an empty file.
     */
    private static File write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /**
     * Used both to install a package into the shadow package manager and as the parsed archive
     * info of an APK file, so versions can be compared.
     */
    private static PackageInfo packageInfo(String packageName, long version) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.setLongVersionCode(version);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        return info;
    }

    /**
     * Up to 1000 rounds of a 10 ms sleep plus running main-looper tasks due within 100 ms. The
     * background scan or clean gets real time while its posted UI updates still run, and the final
     * assert fails the test after about 10 s of sleeping.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    private StorageCleanFragment openCleanPage() throws InterruptedException {
        controller = Robolectric.buildActivity(DocumentsActivity.class,
                new Intent("com.velvonor.file.explorer.StorageClean")).setup();
        DocumentsActivity activity = controller.get();
        // Runs the posted fragment work before the tab manager is asked for the page at index 1.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        StorageCleanFragment page = (StorageCleanFragment) activity.tabManager.getFragment(1);
        // The result layout turning visible marks the end of the scan.
        waitFor(() -> page.scanResultLayout.getVisibility() == View.VISIBLE);
        return page;
    }

    /**
     * Flattens only group items into their children, skipping top-level rows, so every found file
     * is counted once here.
     */
    private static List<CleanItem.ChildItem> children(StorageCleanFragment page) {
        List<CleanItem.ChildItem> children = new ArrayList<>();
        for (CleanItem item : page.items) {
            if (item instanceof CleanItem.GroupItem) children.addAll(((CleanItem.GroupItem) item).children);
        }
        return children;
    }

    @Test
    public void junkIsFoundGroupedAndTheCheckedItemsAreCleaned() throws Exception {
        PackageManager pm = FileApp.instance.getPackageManager();
        // Installed at version 3, the same version as game.apk's archive info below, so that APK
        // counts as already installed.
        shadowOf(pm).installPackage(packageInfo("com.example.game", 3));
        // The listed child is the cache folder itself, named "cache", not tiles.bin inside it.
        write(new File(storage, "Android/data/com.example.game/cache/tiles.bin"), 300);
        File log = write(new File(storage, "Download/run.log"), 40);
        File temp = write(new File(storage, "Download/upload.tmp"), 20);
        File empty = new File(storage, "Download/Empty");
        empty.mkdirs();
        File installedApk = write(new File(storage, "Download/game.apk"), 500);
        shadowOf(pm).setPackageArchiveInfo(installedApk.getPath(), packageInfo("com.example.game", 3));
        File unknownApk = write(new File(storage, "Download/other.apk"), 700);
        shadowOf(pm).setPackageArchiveInfo(unknownApk.getPath(), packageInfo("com.example.other", 1));
        // No archive info is registered for broken.apk, so the package manager cannot parse it and
        // it counts as damaged.
        File damagedApk = write(new File(storage, "Download/broken.apk"), 60);
        File kept = write(new File(storage, "Download/notes.txt"), 10);

        StorageCleanFragment page = openCleanPage();
        Map<String, CleanItem.ChildItem> found = new HashMap<>();
        // Keyed by file name; the names written above are unique, so no entry overwrites another.
        for (CleanItem.ChildItem child : children(page)) found.put(new File(child.getPath()).getName(), child);
        assertTrue(found.keySet().toString(), found.keySet().containsAll(Arrays.asList(
                "cache", "run.log", "upload.tmp", "Empty", "game.apk", "other.apk", "broken.apk")));
        assertFalse(found.containsKey("notes.txt"));
        // An APK of an installed version and a damaged one are checked; an unknown app's is not,
        // and its group shows its children.
        assertTrue(found.get("game.apk").checked);
        assertTrue(found.get("broken.apk").checked);
        assertFalse(found.get("other.apk").checked);
        assertTrue(page.items.contains(found.get("other.apk")));
        assertTrue(((ApkFileItem) found.get("game.apk").item).installedVersion >= 0);
        // A completed scan has stored a last-clean time.
        assertTrue(AppSettings.getLongPref("last_clean_time", 0L) > 0);
        // The scan showed each category's size as it went.
        assertEquals(FileUtils.formatSize(500 + 700 + 60), page.apkFileSizeText.getText().toString());
        assertEquals(FileUtils.formatSize(40), page.logFileSizeText.getText().toString());

        // The cleaned size is the sum of the checked items, each taken once.
        long checkedSize = 0;
        // Summed from the page's own checked flags before the click, so the expected message
        // follows whatever categories are checked by default.
        for (CleanItem.ChildItem child : children(page)) {
            if (child.checked) checkedSize += child.size();
        }
        page.tvConfirmButton.performClick();
        String cleaned = page.getString(R.string.trash_has_been_cleaned,
                FileUtils.formatSize(checkedSize));
        // Cleaning runs off the main thread; the finished message with the summed size marks its
        // end.
        waitFor(() -> cleaned.equals(page.tvCleaned.getText().toString()));
        assertFalse(log.exists());
        assertFalse(temp.exists());
        assertFalse(empty.exists());
        assertFalse(installedApk.exists());
        assertFalse(damagedApk.exists());
        assertFalse(new File(storage, "Android/data/com.example.game/cache/tiles.bin").exists());
        // The unchecked APK of an unknown app survives, as does the plain text file.
        assertTrue(unknownApk.exists());
        assertTrue(kept.exists());
    }

    @Test
    public void aGroupOverTwoGigabytesShowsItsWholeSize() throws Exception {
        // A sparse log: its length counts, no blocks are written.
        try (java.io.RandomAccessFile big = new java.io.RandomAccessFile(write(new File(storage, "Download/big.log"), 0), "rw")) {
            // 3L << 30 = 3,221,225,472 bytes, more than Integer.MAX_VALUE (2,147,483,647), so the
            // group total has to be summed as a long.
            big.setLength(3L << 30);
        }
        StorageCleanFragment page = openCleanPage();
        CleanItem group = null;
        for (CleanItem item : page.items) {
            // The group is picked by its first child's path; if none matches, group stays null and
            // the size check throws.
            if (item instanceof CleanItem.GroupItem && ((CleanItem.GroupItem) item).children.get(0).getPath().endsWith("big.log")) group = item;
        }
        assertEquals(3L << 30, group.size());
    }

    @Test
    public void aCleanStorageShowsTheCleanState() throws Exception {
        // Robolectric names the storage folder external-cache, which the cache-folder rule would
        // list itself: with no storage folder at all, nothing is found.
        storage.delete();
        StorageCleanFragment page = openCleanPage();
        assertTrue(page.items.isEmpty());
        // With no items, the title shows the clean message and the confirm button reads close.
        assertEquals(page.getString(R.string.disk_is_clean), page.tvResultTitleSize.getText().toString());
        assertEquals(page.getString(R.string.close), page.tvConfirmButton.getText().toString());
    }
}
