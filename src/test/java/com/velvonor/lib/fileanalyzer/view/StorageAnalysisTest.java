/*
 * Runs the storage analysis end to end inside DocumentsActivity. Each test writes files under the
 * storage root, opens the StorageAnalyze action through analyze, and waits for AnalyzeFragment to
 * fill its rows. A tap on a row, through bindRow and open, shows that row's floating view. Tests
 * then drive its selections and the fragment's menu (keep-smart, keep-newest, keep-shortest-path,
 * delete) and check files on disk, list contents and the totals the overview rows show afterwards.
 * setUp wipes the storage and points the environment and the analyzer's folder lists at it, and
 * waitFor interleaves real sleeps with main-looper idling so the analysis threads and their posted
 * UI steps both advance.
 */
package com.velvonor.lib.fileanalyzer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import analyzer.ui.AnalyzeItemView;
import app.analyze.AnalyzeFragment;
import app.analyze2.DuplicateFinder;
import app.folder.FileListFragment;
import app.prefs.PrefStore;
import app.scan.FileEntry;
import app.util.AppPaths;
import thumbnail.StoragePaths;

/**
 * The storage analysis, from the main screen's StorageAnalyze action on files the test writes: the
 * overview, and the floating view each row opens (lists, duplicates, redundant files, the tree).
 */
@RunWith(RobolectricTestRunner.class)
public class StorageAnalysisTest extends AppHostTest {
    /**
     * Kept in a field so tearDown can take the activity through its lifecycle after each test.
     */
    private ActivityController<DocumentsActivity> controller;
    private File storage;

    @Before
    public void setUp() {
        // The analyzer starts at the storage path the app read once, in the first test of this JVM.
        storage = new File(AppPaths.STORAGE_ROOT);
        // The storage is emptied before every test, since files left by earlier tests would enter
        // the counts and sizes asserted here.
        deleteContents(storage);
        storage.mkdirs();
        // Both the environment's external storage and its list of external dirs point at the
        // emptied folder.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.addExternalDir(storage.getAbsolutePath());
        // On a device the public folders (DCIM, Pictures, ...) are in the storage; Robolectric keeps
        // them elsewhere, so the analyzer's copy of their paths is pointed at the storage.
        StoragePaths.mediaDirs = List.of(new File(storage, "DCIM").getPath(), new File(storage, "Pictures").getPath());
        StoragePaths.publicDirs = List.of(new File(storage, "Android").getPath().toLowerCase(),
                new File(storage, "DCIM").getPath().toLowerCase(), new File(storage, "Pictures").getPath().toLowerCase(),
                new File(storage, "Download").getPath().toLowerCase());
        // The flag is set before init so the app starts with the privacy policy already agreed.
        PrefStore.putBoolean("agree_privacy_policy", true);
        FileApp.instance.init();
    }

    @After
    public void tearDown() {
        // Skipped when no activity was built or it is already destroyed.
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
    }

    /**
     * Deletes depth-first, emptying a folder before deleting it since a directory must be empty to
     * be deleted; dir itself stays. A null listFiles, for a missing path or a plain file, ends the
     * recursion there.
     */
    private static void deleteContents(File dir) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            deleteContents(child);
            child.delete();
        }
    }

    private File write(String path, String content) throws IOException {
        // getBytes uses the platform default charset; the ASCII texts here give one byte per
        // character, so "notes" is 5 bytes.
        return write(path, content.getBytes());
    }

    private File write(String path, byte[] content) throws IOException {
        File file = new File(storage, path);
        // Creates the missing folders on the way, such as Backup/old for Backup/old/photo.jpg.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    /** Lets the analysis threads and the main-thread steps they post, animations included, run. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs up to 600 rounds of a 10 ms sleep plus 100 ms of main-looper time, so delayed posts
        // such as animation steps also finish. The test fails if the condition never held.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    private static AnalyzeFragment analyzer(DocumentsActivity activity) {
        // The analysis opens as the last tab, and its AnalyzeFragment is a child of that page. The
        // result is null until both exist, which the wait in analyze relies on.
        Fragment page = activity.tabManager.getFragment(activity.tabManager.entries.size() - 1);
        if (page == null) return null;
        for (Fragment child : page.getChildFragmentManager().getFragments()) {
            if (child instanceof AnalyzeFragment) return (AnalyzeFragment) child;
        }
        return null;
    }

    /**
     * Returns the position of the first row of the type, or -1 when the overview has no such row.
     */
    private static int rowOfType(AnalyzeFragment analyzer, int type) {
        for (int i = 0; i < analyzer.items.size(); i++) {
            if (analyzer.items.get(i).itemType == type) return i;
        }
        return -1;
    }

    /** Opens the analysis from the main screen's action and waits for its rows. */
    private AnalyzeFragment analyze() throws InterruptedException {
        // The intent action is what makes the main screen open the analysis.
        controller = Robolectric.buildActivity(DocumentsActivity.class,
                new Intent("com.velvonor.file.explorer.StorageAnalyze")).setup();
        DocumentsActivity activity = controller.get();
        waitFor(() -> {
            AnalyzeFragment page = analyzer(activity);
            if (page == null) return false;
            // Robolectric never makes the window visible to its views, so the completion animation
            // would wait for its drawable to show: show it, as the visible window does on a device.
            View animation = page.animContainer.getChildAt(0);
            if (animation instanceof ImageView && ((ImageView) animation).getDrawable() != null) {
                ((ImageView) animation).getDrawable().setVisible(true, false);
            }
            // Rows appear once the analysis has produced its result.
            return !page.items.isEmpty();
        });
        return analyzer(activity);
    }

    /**
     * Creates and binds a holder straight from the adapter, so a row can be read or clicked
     * without laying out the RecyclerView.
     */
    private static RecyclerView.ViewHolder bindRow(AnalyzeFragment analyzer, int row) {
        RecyclerView.ViewHolder holder = analyzer.adapter.createViewHolder(analyzer.recyclerView,
                analyzer.adapter.getItemViewType(row));
        analyzer.adapter.bindViewHolder(holder, row);
        return holder;
    }

    /** A tap on the row of the type opens its floating view. */
    private static AnalyzeItemView open(AnalyzeFragment analyzer, int type) {
        int row = rowOfType(analyzer, type);
        assertTrue(row >= 0);
        // The click runs the row's handler, and idling lets the floating view attach before it is
        // returned.
        bindRow(analyzer, row).itemView.performClick();
        ShadowLooper.idleMainLooper();
        return analyzer.floatingView;
    }

    /** The paths of the group's copies left unchecked. */
    private static List<String> unchecked(DuplicateFinder.TreeNode group) {
        List<String> paths = new ArrayList<>();
        for (DuplicateFinder.TreeNode copy : group.getChildren()) {
            if (!copy.isAllChecked()) paths.add(copy.getItem().getPath());
        }
        return paths;
    }

    private static List<String> paths(List<FileEntry> entries) {
        List<String> paths = new ArrayList<>();
        for (FileEntry entry : entries) paths.add(entry.getPath());
        return paths;
    }

    /**
     * song.mp3 and notes.txt total 10 + 5 = 15 bytes. The all-files row shows that size, the pie
     * chart's values sum to 15, and the audio legend ends with the size of 10 bytes.
     */
    @Test
    public void overviewShowsTheChartAndTheRowsAndCountsTheRun() throws Exception {
        write("Music/song.mp3", "0123456789");
        write("Work/notes.txt", "notes");
        AnalyzeFragment analyzer = analyze();

        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < analyzer.items.size(); i++) types.add(analyzer.items.get(i).itemType);
        // Chart, all files, redundant, duplicates, large, recent; no screenshots row without any.
        assertEquals(List.of(5, 0, 1, 2, 3, 6), types);
        // Row 1 is the all-files row, as the type list just checked shows.
        TextView allFiles = ((app.holder.ResultViewHolder) bindRow(analyzer, 1)).detailView;
        assertEquals(app.files.FileUtils.formatSize(15), allFiles.getText().toString());

        PieChart chart = ((app.holder.OverviewViewHolder) bindRow(analyzer, 0)).chart;
        assertNotNull(chart.getData());
        assertEquals(15f, chart.getData().getYValueSum(), 0f);
        // The legend names each type with its size.
        String audio = ((TextView) chart.getRootView().findViewById(R.id.label3)).getText().toString();
        assertTrue(audio, audio.startsWith(FileApp.instance.getString(R.string.fa_root_audio))
                && audio.endsWith(app.files.FileUtils.formatSize(10)));

        // After this single analysis the stored run count is 1 and a last-run time has been saved.
        assertEquals(1, PrefStore.getInt("storage_ana_count", 0));
        assertTrue(PrefStore.prefs.getLong("last_storage_ana_time", 0) > 0);
    }

    /**
     * Three jpg copies hold "same bytes", modified 2, 1 and 3 hours ago, so second is the newest.
     * other.jpg has the same 10-byte length and extension but other content, so it joins no group.
     * The two texts holding "text one" form the second group.
     */
    @Test
    public void duplicatesAreFilesOfEqualContentAndKeepSmartKeepsOneOfEachGroup() throws Exception {
        File first = write("Work/photo.jpg", "same bytes");
        File second = write("Backup/photo.jpg", "same bytes");
        File third = write("Backup/old/photo.jpg", "same bytes");
        long now = System.currentTimeMillis();
        first.setLastModified(now - TimeUnit.HOURS.toMillis(2));
        second.setLastModified(now - TimeUnit.HOURS.toMillis(1));
        third.setLastModified(now - TimeUnit.HOURS.toMillis(3));
        // Same size and extension, other content: no duplicate.
        File other = write("Work/other.jpg", "diff bytes");
        File shortText = write("Work/a.txt", "text one");
        write("Backup/b.txt", "text one");
        AnalyzeFragment analyzer = analyze();
        // The duplicate search may still be running when the rows appear, so the test waits for
        // collecting before opening its list.
        waitFor(() -> analyzer.analysisResult.duplicates.collecting);

        RepeatFileFloatingView list = (RepeatFileFloatingView) open(analyzer, 2);
        List<DuplicateFinder.TreeNode> groups = new ArrayList<>();
        // Root nodes are the group headers, and their children are the copies.
        for (DuplicateFinder.TreeNode node : list.nodes) if (node.isRoot()) groups.add(node);
        assertEquals(2, groups.size());
        List<String> grouped = new ArrayList<>();
        for (DuplicateFinder.TreeNode group : groups) grouped.addAll(paths(group.items));
        assertTrue(grouped.containsAll(List.of(first.getPath(), second.getPath(), third.getPath())));
        assertFalse(grouped.contains(other.getPath()));

        assertTrue(analyzer.onOptionsItemSelected(new RoboMenuItem(R.id.select_keep_smart)));
        for (DuplicateFinder.TreeNode group : groups) {
            int kept = 0;
            for (DuplicateFinder.TreeNode copy : group.getChildren()) if (!copy.isAllChecked()) kept++;
            assertEquals(1, kept);
        }
        // Keep smart checks every copy but one per group: 2 of 3 jpgs and 1 of 2 texts, 3 in all.
        assertEquals(3, list.checkedCount);
        // Keep newest and keep the shortest path leave that copy of each group unchecked.
        assertTrue(analyzer.onOptionsItemSelected(new RoboMenuItem(R.id.select_keep_newest)));
        // In the jpg group, second is the newest (1 hour ago) and is the copy left unchecked.
        assertEquals(List.of(second.getPath()), unchecked(groups.get(0)));
        assertTrue(analyzer.onOptionsItemSelected(new RoboMenuItem(R.id.select_keep_path_shortest)));
        assertEquals(List.of(first.getPath()), unchecked(groups.get(0)));
        assertEquals(List.of(shortText.getPath()), unchecked(groups.get(1)));

        assertTrue(analyzer.onOptionsItemSelected(new RoboMenuItem(R.id.fa_menu_delete)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The expected toast for deleting the 3 checked copies is the message formatted with 3 and
        // 0.
        String done = FileApp.instance.getString(R.string.fa_delete_complete_msg, 3, 0);
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(first.exists() && shortText.exists());
        // Only the unchecked copies remain on disk.
        assertFalse(second.exists() || third.exists());
        // Each group lists the copy it kept.
        assertEquals(4, list.nodes.size());
    }

    /**
     * Four photo copies and two texts: after keep smart and delete, 4 files go (3 photos and 1
     * text), and the list rows show the two kept ones.
     */
    @Test
    public void aKeptDuplicateRowNamesItsFileAndTheOverviewFollowsTheDelete() throws Exception {
        File kept = write("A/photo.jpg", "photo bytes");
        write("Backup/photo.jpg", "photo bytes");
        write("Backup/old/photo.jpg", "photo bytes");
        write("Backup/old/older/photo.jpg", "photo bytes");
        File keptText = write("Work/a.txt", "text one");
        write("Backup/a.txt", "text one");
        AnalyzeFragment analyzer = analyze();
        waitFor(() -> analyzer.analysisResult.duplicates.collecting);

        RepeatFileFloatingView list = (RepeatFileFloatingView) open(analyzer, 2);
        assertTrue(analyzer.onOptionsItemSelected(new RoboMenuItem(R.id.select_keep_smart)));
        assertTrue(analyzer.onOptionsItemSelected(new RoboMenuItem(R.id.fa_menu_delete)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String done = FileApp.instance.getString(R.string.fa_delete_complete_msg, 4, 0);
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.nodes.size(); i++) {
            // Group headers are skipped, so only the copies' rows are read.
            if (list.nodes.get(i).isRoot()) continue;
            RecyclerView.ViewHolder row = list.adapter.createViewHolder(list.listView, list.adapter.getItemViewType(i));
            list.adapter.bindViewHolder(row, i);
            rows.add(((RepeatFileFloatingView.Holder) row).text.getText().toString());
        }
        // The order follows the groups: the photo group first, then the text group.
        assertEquals(List.of(kept.getPath(), keptText.getPath()), rows);
        TextView summary = ((app.holder.ResultViewHolder) bindRow(analyzer, rowOfType(analyzer, 2))).detailView;
        // The duplicates row then totals the kept files, 11 + 8 = 19 bytes, with a count of 2
        // after " / ".
        assertEquals(app.files.FileUtils.formatSize(kept.length() + keptText.length()) + " / "
                + FileApp.instance.getString(R.string.fa_item_count_template, 2), summary.getText().toString());
    }

    @Test
    public void screenshotListShowsTheImagesWithTheirThumbnails() throws Exception {
        // An 8 × 8 PNG goes in Pictures/Screenshots, inside the media folders that setUp pointed
        // at the storage.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        File shot = new File(storage, "Pictures/Screenshots/shot.png");
        shot.getParentFile().mkdirs();
        ImageIO.write(image, "png", shot);
        AnalyzeFragment analyzer = analyze();

        // Type 7 is the screenshots row, which the overview test does not get because it writes no
        // screenshot.
        EntryListFloatingView list = (EntryListFloatingView) open(analyzer, 7);
        assertEquals(List.of(shot.getPath()), paths(list.entries));
        RecyclerView.ViewHolder line = list.adapter.createViewHolder(list.listView, 0);
        list.adapter.bindViewHolder(line, 0);
        ImageView thumbnail = line.itemView.findViewById(R.id.icon_thumb);
        // The thumbnail loads asynchronously, so the test waits until the image view is shown with
        // a drawable.
        waitFor(() -> thumbnail.getVisibility() == View.VISIBLE && thumbnail.getDrawable() != null);
    }

    /**
     * In the recent-files view, delete with nothing selected does nothing. A click on a row checks
     * it and adds its entry to selected, and a confirmed delete removes only that file and drops
     * it from the list and the selection.
     */
    @Test
    public void checkedRecentFilesAreDeletedAfterConfirmation() throws Exception {
        File kept = write("Download/kept.txt", "kept");
        File gone = write("Download/gone.txt", "gone");
        AnalyzeFragment analyzer = analyze();
        DocumentsActivity activity = controller.get();

        RecentFileFloatingView list = (RecentFileFloatingView) open(analyzer, 6);
        // The row is found by path rather than by a fixed position in the recent list.
        int index = paths(list.entries).indexOf(gone.getAbsolutePath());
        assertTrue(index >= 0);
        FileEntry entry = list.entries.get(index);

        // Nothing checked: delete asks nothing.
        analyzer.onOptionsItemSelected(new RoboMenuItem(R.id.fa_menu_delete));
        // No dialog has been shown in this test yet, so a null latest dialog means the delete
        // asked nothing.
        assertEquals(null, ShadowDialog.getLatestDialog());

        RecyclerView.ViewHolder line = list.adapter.createViewHolder(list.listView, 0);
        // A holder of view type 0 is bound to the found index, so its click acts on that entry.
        list.adapter.bindViewHolder(line, index);
        line.itemView.performClick();
        assertTrue(((CheckBox) line.itemView.findViewById(R.id.checkbox)).isChecked());
        assertTrue(list.selected.contains(entry));

        assertTrue(analyzer.onOptionsItemSelected(new RoboMenuItem(R.id.fa_menu_delete)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String done = activity.getString(R.string.fa_delete_complete_msg, 1, 0);
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(gone.exists());
        assertTrue(kept.exists());
        assertFalse(list.entries.contains(entry));
        assertTrue(list.selected.isEmpty());
    }

    /**
     * The screenshot also counts as a recent file, so deleting it from the screenshots list must
     * also remove it from the recent row's total and list.
     */
    @Test
    public void aDeletedRecentFileLeavesTheRecentListAndItsTotal() throws Exception {
        File kept = write("Download/kept.txt", "kept");
        File shot = new File(storage, "Pictures/Screenshots/shot.png");
        shot.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", shot);
        AnalyzeFragment analyzer = analyze();
        DocumentsActivity activity = controller.get();

        // The screenshot, also a recent file, is deleted from the screenshots list.
        EntryListFloatingView shots = (EntryListFloatingView) open(analyzer, 7);
        RecyclerView.ViewHolder line = shots.adapter.createViewHolder(shots.listView, 0);
        shots.adapter.bindViewHolder(line, 0);
        line.itemView.performClick();
        assertTrue(analyzer.onOptionsItemSelected(new RoboMenuItem(R.id.fa_menu_delete)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String done = activity.getString(R.string.fa_delete_complete_msg, 1, 0);
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shot.exists());
        // Back closes the floating view so the overview rows can be opened again.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();

        assertRecentFilesHoldOnly(analyzer, kept);
    }

    /**
     * An empty folder tree, a .log and a .tmp count as redundant and are removed, while keep.txt
     * stays. The log category's count drops from 1 to 0, the view closes on completion, and a
     * reopened view has its action enabled again.
     */
    @Test
    public void redundantFilesAreCleanedCountedDownAndLeaveTheRecentFiles() throws Exception {
        new File(storage, "Empty/inner").mkdirs();
        File log = write("Work/run.log", "log");
        File tmp = write("Work/cache.tmp", "tmp");
        File kept = write("Work/keep.txt", "keep");
        AnalyzeFragment analyzer = analyze();

        RedundantFileFloatingView view = (RedundantFileFloatingView) open(analyzer, 1);
        TextView logCount = view.findViewById(R.id.log_file).findViewById(R.id.count);
        assertEquals("1", logCount.getText().toString());
        // Starts the clean; the status text turns to the completion message when it ends.
        view.actionView.performClick();
        waitFor(() -> view.statusText.getText().toString()
                .equals(FileApp.instance.getString(R.string.fa_string_clean_complete)));
        assertFalse(log.exists() || tmp.exists() || new File(storage, "Empty/inner").exists());
        assertTrue(kept.exists());
        assertEquals("0", logCount.getText().toString());
        // Clean complete closes the view; opened again, it can clean again.
        assertEquals(null, analyzer.floatingView);
        assertTrue(((RedundantFileFloatingView) open(analyzer, 1)).actionView.isEnabled());
        analyzer.requireActivity().onBackPressed();
        ShadowLooper.idleMainLooper();

        assertRecentFilesHoldOnly(analyzer, kept);
    }

    /** Recent files lists only the kept file, and its row's total is that file's size. */
    private static void assertRecentFilesHoldOnly(AnalyzeFragment analyzer, File kept) {
        // The expected total uses the same formatSize as the row, here for the 4 bytes of "keep"
        // or "kept".
        TextView recentTotal = ((app.holder.ResultViewHolder) bindRow(analyzer, rowOfType(analyzer, 6))).detailView;
        assertEquals(app.files.FileUtils.formatSize(kept.length()), recentTotal.getText().toString());
        EntryListFloatingView recent = (EntryListFloatingView) open(analyzer, 6);
        assertEquals(List.of(kept.getPath()), paths(recent.entries));
    }

    /**
     * The all-files row opens a FileListFragment of the analysed tree in floating_container; with
     * only Work/notes.txt written, its first item is the folder Work. Back removes the fragment
     * and leaves the same AnalyzeFragment on screen.
     */
    @Test
    public void allFilesRowOpensTheAnalysedTreeAndBackClosesIt() throws Exception {
        write("Work/notes.txt", "notes");
        AnalyzeFragment analyzer = analyze();
        DocumentsActivity activity = controller.get();

        bindRow(analyzer, rowOfType(analyzer, 0)).itemView.performClick();
        ShadowLooper.idleMainLooper();
        Fragment tree = analyzer.getChildFragmentManager().findFragmentById(R.id.floating_container);
        assertTrue(tree instanceof FileListFragment);
        FileListFragment list = (FileListFragment) tree;
        waitFor(() -> list.adapter.getItemCount() > 0);
        assertEquals("Work", list.adapter.items.get(0).displayName);

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(null, analyzer.getChildFragmentManager().findFragmentById(R.id.floating_container));
        assertTrue(analyzer(activity) == analyzer);
    }
}
