/*
 * Exercises the filter chips and the document filter dialog on the library pages of
 * DocumentsActivity. setUp empties external storage and writes three files: a PDF, a text file and
 * a JPEG. It then marks the privacy policy agreed, initialises the app and starts the activity, so
 * every test sees the same files. Tests open a root through the activity and wait for its
 * DirectoryFragment tab and first list. They then click a chip or a dialog entry and, through
 * listed, wait for the reload it starts. Loads land asynchronously, so each check goes through
 * waitFor, which alternates short sleeps with idling the main looper.
 */
package com.velvonor.file.explorer.directory.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.chip.Chip;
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
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.prefs.PrefStore;
import fragment.DirectoryFragment;
import model.DocumentInfo;
import model.RootInfo;

/** The chips and filter dialogs of the library pages, opened from the main screen's roots. */
@RunWith(RobolectricTestRunner.class)
public class LibraryFiltersTest extends AppHostTest {
    private ActivityController<DocumentsActivity> controller;
    private DocumentsActivity activity;
    private File storage;

    @Before
    public void setUp() throws IOException {
        // The app keeps the storage path of its first start (app.util.FileUtils, the file index).
        ShadowEnvironment.setExternalStorageDirectory(app.util.FileUtils.EXTERNAL_STORAGE.toPath());
        // The storage directory is added to Robolectric's external dirs before any file is written
        // or the app starts.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        storage = Environment.getExternalStorageDirectory();
        // Clearing what earlier runs left behind makes the counts below exact: two documents and
        // three recents.
        deleteContents(storage);
        write("Documents/report.pdf");
        write("Work/notes.txt");
        write("Camera/beach.jpg");
        // Set before init and the activity start, so both see the policy already agreed.
        PrefStore.putBoolean("agree_privacy_policy", true);
        // init runs after the files exist, so what it builds at start sees them.
        FileApp.instance.init();
        controller = Robolectric.buildActivity(DocumentsActivity.class,
                new Intent(FileApp.instance, DocumentsActivity.class)).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
    }

    /**
     * Deletes dir's contents recursively, deepest entries first, and leaves dir itself in place. A
     * dir that lists as null (missing or unreadable) is skipped.
     */
    private static void deleteContents(File dir) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            deleteContents(child);
            child.delete();
        }
    }

    private void write(String path) throws IOException {
        File file = new File(storage, path);
        // Creates the parent folder, such as Documents, because each path names a file inside a
        // subfolder of storage.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("data".getBytes());
        }
    }

    /**
     * Polls done up to 1000 times, each round sleeping 10 ms and advancing the main looper by 100
     * ms, so background loads and posted UI work both progress. After about 10 s of sleeping, the
     * final assert fails the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens the root's page and waits for its first list. */
    private DirectoryFragment open(RootInfo root) throws InterruptedException {
        activity.openRoot(root, true);
        // openRoot adds a tab, so the page is the fragment of the last tab entry.
        waitFor(() -> activity.tabManager.getFragment(activity.tabManager.entries.size() - 1) instanceof DirectoryFragment);
        DirectoryFragment page = (DirectoryFragment) activity.tabManager.getFragment(activity.tabManager.entries.size() - 1);
        // A non-empty first list means the root's initial load has landed; every root these tests
        // open holds files.
        waitFor(() -> page.adapter.getItemCount() > 0);
        return page;
    }

    /** The names the page lists once the load the filter started is done. */
    private static List<String> listed(DirectoryFragment page, int count) throws InterruptedException {
        // contentShown is checked too, because the adapter can still hold an older list of the
        // same size while the new load runs.
        waitFor(() -> page.adapter.getItemCount() == count && page.contentShown);
        List<String> names = new ArrayList<>();
        for (DocumentInfo doc : page.adapter.items) names.add(doc.displayName);
        return names;
    }

    private RootInfo root(String authority, String rootId) {
        // rootsMap holds the roots for each authority, and the id must match exactly. If no root
        // matches, the test fails with the id as its message.
        for (RootInfo root : FileApp.app.contentNotifier.rootsMap.get(authority)) {
            if (rootId.equals(root.rootId)) return root;
        }
        throw new AssertionError(rootId);
    }

    @Test
    public void documentsChipsAndDialogOpenTheirCategory() throws Exception {
        DirectoryFragment page = open(root(RootInfo.AUTHORITY_NONMEDIA, "document"));
        // Two of the three files are documents, report.pdf and notes.txt; the JPEG is not.
        assertEquals(2, page.adapter.getItemCount());

        ((Chip) page.getView().findViewById(R.id.chip_pdf)).performClick();
        assertEquals(List.of("report.pdf"), listed(page, 1));
        // The chip pushes the category document document_pdf onto the page's stack.
        assertEquals("document_pdf", page.stack.peek().documentId);

        // The dialog has the category shown checked; Text opens the text files, and the chips follow.
        page.getView().findViewById(R.id.filter_button).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) page.getChildFragmentManager()
                .findFragmentByTag("DocumentFilterDialog")).getDialog();
        ListView choices = dialog.getListView();
        // Position 2 is checked while the PDF category shows; position 4 is the Text entry clicked
        // next.
        assertEquals(2, choices.getCheckedItemPosition());
        choices.performItemClick(choices, 4, 4);
        ShadowLooper.idleMainLooper();
        // The PDF list has one row too: wait for the text category's load to replace it.
        waitFor(() -> page.adapter.getItemCount() == 1 && "notes.txt".equals(page.adapter.items.get(0).displayName));
        assertEquals(List.of("notes.txt"), listed(page, 1));
        assertTrue(((Chip) page.getView().findViewById(R.id.chip_txt)).isChecked());

        // Unchecking the chip shows the whole library again.
        ((Chip) page.getView().findViewById(R.id.chip_txt)).performClick();
        assertEquals(2, listed(page, 2).size());
    }

    @Test
    public void recentChipsNarrowTheListAndAKindWithoutFilesListsNothing() throws Exception {
        DirectoryFragment page = open(activity.roots.recentsRoot);
        // All three written files count as recent.
        assertEquals(3, page.adapter.getItemCount());

        ((Chip) page.getView().findViewById(R.id.chip_images)).performClick();
        assertEquals(List.of("beach.jpg"), listed(page, 1));

        ((Chip) page.getView().findViewById(R.id.chip_apk)).performClick();
        // No APK was written, so this filter lists nothing and the page's empty view shows the
        // empty-folder text.
        assertTrue(listed(page, 0).isEmpty());
        View empty = page.getView().findViewById(android.R.id.empty);
        assertEquals(activity.getString(R.string.empty_folder),
                ((android.widget.TextView) empty).getText().toString());
    }

    @Test
    public void aFolderPageHasNoFilters() throws Exception {
        DirectoryFragment page = open(root(RootInfo.AUTHORITY_STORAGE, "primary"));
        // A storage folder page builds neither a filter bar nor the chips view.
        assertEquals(null, page.filterBar);
        assertEquals(null, page.getView().findViewById(R.id.filter_chips));
    }
}
