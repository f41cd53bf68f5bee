/*
 * Exercises the library roots, their Home tiles and the Recent root on a storage directory rebuilt
 * for each test. setUp points the shadow environment at the app's fixed storage path, empties it,
 * writes three four-byte files, accepts the privacy policy and inits the app. Tests then either
 * start DocumentsActivity and read the last tab's DirectoryFragment, or query the library
 * providers directly with childNames. The file_hidden and file_media_hidden preferences widen what
 * a listing shows, and several tests write or delete files between queries to check that the
 * listings follow the disk.
 */
package com.velvonor.file.explorer.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.DocumentsContract;

import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.FileApp;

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
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.folder.HomeFragment;
import app.prefs.PrefStore;
import app.ui.actions.HomeItem;
import fragment.DirectoryFragment;
import model.DocumentInfo;
import model.RootInfo;

/** The library roots (Home tiles, their lists from the file index) and the Recent root. */
@RunWith(RobolectricTestRunner.class)
public class LibraryProvidersTest extends AppHostTest {
    private ActivityController<DocumentsActivity> controller;
    private File storage;

    @Before
    public void setUp() throws IOException {
        // The app keeps its storage paths from its first start: in a process the storage stays
        // where it was (app.util.FileUtils, the finders' search paths), as on a device.
        ShadowEnvironment.setExternalStorageDirectory(app.util.FileUtils.EXTERNAL_STORAGE.toPath());
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        storage = Environment.getExternalStorageDirectory();
        // So it holds only this test's files.
        deleteContents(storage);
        write("Documents/report.pdf");
        write("Download/pack.zip");
        write("Work/notes.txt");
        PrefStore.putBoolean("agree_privacy_policy", true);
        FileApp.instance.init();
    }

    @After
    public void tearDown() {
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
    }

    /**
     * Depth first: a folder's children go before the folder, because File.delete fails on a
     * directory that isn't empty; listFiles gives null for a plain file, which ends the recursion.
     */
    private static void deleteContents(File dir) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            deleteContents(child);
            child.delete();
        }
    }

    /**
     * Creates any missing parent folders and writes the four bytes of "data"; the file is returned
     * so tests can change its time or delete it.
     */
    private File write(String path) throws IOException {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("data".getBytes());
        }
        return file;
    }

    private DocumentsActivity start() {
        // Starts from an explicit intent for DocumentsActivity; idling afterwards runs posted work
        // before the activity is returned.
        controller = Robolectric.buildActivity(DocumentsActivity.class,
                new Intent(FileApp.instance, DocumentsActivity.class)).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 polls 10 ms apart, about ten seconds, idling the main looper each time; the
        // final assert fails the test if the condition never held.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The names the page lists once its load is done. */
    private static List<String> listedNames(DocumentsActivity activity) throws InterruptedException {
        waitFor(() -> {
            // Each poll also moves the main looper on by a second, so delayed work runs, until the
            // last tab holds a DirectoryFragment.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return activity.tabManager.getFragment(activity.tabManager.entries.size() - 1) instanceof DirectoryFragment;
        });
        DirectoryFragment page = (DirectoryFragment) activity.tabManager.getFragment(activity.tabManager.entries.size() - 1);
        // The load counts as done once the adapter has rows, so a library with nothing in it would
        // time out here.
        waitFor(() -> page.adapter.getItemCount() > 0);
        List<String> names = new ArrayList<>();
        for (DocumentInfo doc : page.adapter.items) names.add(doc.displayName);
        return names;
    }

    /**
     * Queries the provider without any activity, keeping the provider's row order.
     */
    private static List<String> childNames(String authority, String documentId) {
        List<String> names = new ArrayList<>();
        try (Cursor c = FileApp.instance.getContentResolver().query(
                DocumentsContract.buildChildDocumentsUri(authority, documentId), null, null, null, null)) {
            while (c.moveToNext()) names.add(DocumentInfo.fromCursor(c, authority).displayName);
        }
        return names;
    }

    @Test
    public void homeShowsTheLibrariesAndATileListsItsFiles() throws Exception {
        DocumentsActivity activity = start();
        HomeFragment home = (HomeFragment) activity.tabManager.getFragment(0);
        List<String> libraries = new ArrayList<>();
        HomeItem documents = null;
        for (HomeItem item : home.homeAdapter.items) {
            // Only the media libraries and the non-media ones are collected, in the adapter's
            // order, which the expected list fixes.
            if (RootInfo.isMediaLibrary(item.root) || RootInfo.AUTHORITY_NONMEDIA.equals(item.root.authority)) {
                libraries.add(item.root.title);
            }
            if (item.root.isDocumentsLibrary()) documents = item;
        }
        assertEquals(List.of("Images", "Videos", "Audio", "Downloads", "Documents", "Archives"), libraries);

        activity.openRoot(documents.root, false);
        // The Documents library takes notes.txt from Work and report.pdf from Documents, so its
        // list is not tied to one folder.
        assertEquals(List.of("notes.txt", "report.pdf"), listedNames(activity));
    }

    @Test
    public void archivesLibraryListsTheArchives() {
        // Of the seeded files, only pack.zip is an archive.
        assertEquals(List.of("pack.zip"), childNames(RootInfo.AUTHORITY_NONMEDIA, "archive_root"));
    }

    @Test
    public void recentRootListsAJustModifiedFile() throws Exception {
        File old = write("Work/old.txt");
        // Set 30 days back, old.txt is expected to stay out of Recent, while the freshly written
        // draft.txt shows.
        old.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30));
        write("Work/draft.txt");
        DocumentsActivity activity = start();
        activity.openRoot(activity.roots.recentsRoot, true);
        List<String> names = listedNames(activity);
        assertTrue(names.contains("draft.txt"));
        assertFalse(names.contains("old.txt"));
        // A row opens as the storage provider's document of the file.
        DirectoryFragment page = (DirectoryFragment) activity.tabManager.getFragment(1);
        DocumentInfo draft = page.adapter.items.get(names.indexOf("draft.txt"));
        // The row carries the storage provider's authority and the file's absolute path, not the
        // library's own.
        assertEquals(ExternalStorageProvider.AUTHORITY, draft.authority);
        assertEquals(new File(storage, "Work/draft.txt").getAbsolutePath(), draft.path);
    }

    @Test
    public void hiddenFilesShowOnlyInTheDownloadFoldersOrWhenAsked() throws Exception {
        // .secret.pdf is hidden by its own name and plan.pdf by its hidden folder.
        write("Work/.secret.pdf");
        write(".private/plan.pdf");
        write("Download/.partial.zip");
        List<String> shown = childNames(RootInfo.AUTHORITY_NONMEDIA, "document_root");
        assertTrue(shown.contains("report.pdf"));
        assertFalse(shown.contains(".secret.pdf") || shown.contains("plan.pdf"));
        // Under Download, the hidden .partial.zip is listed anyway.
        assertTrue(childNames(RootInfo.AUTHORITY_NONMEDIA, "archive_root").contains(".partial.zip"));

        // With file_hidden on, both hidden files join the list.
        PrefStore.putBoolean("file_hidden", true);
        List<String> all = childNames(RootInfo.AUTHORITY_NONMEDIA, "document_root");
        assertTrue(all.contains(".secret.pdf") && all.contains("plan.pdf"));

        // A deleted file leaves the library with the next walk.
        assertTrue(new File(storage, "Documents/report.pdf").delete());
        assertFalse(childNames(RootInfo.AUTHORITY_NONMEDIA, "document_root").contains("report.pdf"));
    }

    @Test
    public void mediaUnderNomediaShowsAsItsFolderOnlyWhenAsked() throws Exception {
        write("Stickers/.nomedia");
        write("Stickers/smile.png");
        write("Camera/beach.jpg");
        // Stickers holds a .nomedia file, so smile.png is left out by default.
        assertEquals(List.of("beach.jpg"), childNames(RootInfo.AUTHORITY_MEDIA, "images_root"));

        PrefStore.putBoolean("file_media_hidden", true);
        // With file_media_hidden on, the folder appears as a single entry named Stickers.
        assertEquals(List.of("beach.jpg", "Stickers"), childNames(RootInfo.AUTHORITY_MEDIA, "images_root"));
        // A folder's document id is image: plus its absolute path, and its listing shows the media
        // inside it.
        String folder = "image:" + new File(storage, "Stickers").getAbsolutePath();
        assertEquals(List.of("smile.png"), childNames(RootInfo.AUTHORITY_MEDIA, folder));

        // A folder that goes takes only its own rows: "Stick_rs" leaves "Stickers/pack" listed.
        write("Stickers/pack/wink.png");
        File gone = write("Stick_rs/a.txt");
        // pack under Stickers must be listed both before and after Stick_rs and its file are
        // deleted.
        assertTrue(childNames(RootInfo.AUTHORITY_MEDIA, "images_root").contains("pack"));
        assertTrue(gone.delete() && gone.getParentFile().delete());
        assertTrue(childNames(RootInfo.AUTHORITY_MEDIA, "images_root").contains("pack"));
    }
}
