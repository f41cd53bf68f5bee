package com.velvonor.lib.fileanalyzer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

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

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.analyze.AnalyzeFragment;
import app.analyze2.CategoryItem;
import app.prefs.PrefStore;
import app.scan.FileEntry;
import app.util.AppPaths;

/** The analyzer's file lists: check files, delete them after a confirmation, with progress. */
@RunWith(RobolectricTestRunner.class)
public class EntryListFloatingViewTest extends AppHostTest {
    private ActivityController<DocumentsActivity> controller;

    @Before
    public void setUp() {
        // The analyzer starts at the storage path the app read once, in the first test of this JVM.
        File storage = new File(AppPaths.STORAGE_ROOT);
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.addExternalDir(storage.getAbsolutePath());
        PrefStore.putBoolean("agree_privacy_policy", true);
        FileApp.instance.init();
    }

    @After
    public void tearDown() {
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
    }

    /** Lets the analysis threads and the main-thread steps they post, animations included, run. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    private static AnalyzeFragment analyzer(DocumentsActivity activity) {
        Fragment page = activity.tabManager.getFragment(activity.tabManager.entries.size() - 1);
        if (page == null) return null;
        for (Fragment child : page.getChildFragmentManager().getFragments()) {
            if (child instanceof AnalyzeFragment) return (AnalyzeFragment) child;
        }
        return null;
    }

    private static int rowOfType(AnalyzeFragment analyzer, int type) {
        for (int i = 0; i < analyzer.items.size(); i++) {
            if (analyzer.items.get(i).itemType == type) return i;
        }
        return -1;
    }

    @Test
    public void checkedRecentFilesAreDeletedAfterConfirmation() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
        File kept = new File(dir, "kept.txt");
        File gone = new File(dir, "gone.txt");
        for (File f : new File[]{kept, gone}) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(f.getName().getBytes());
            }
        }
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
            return rowOfType(page, 6) >= 0;
        });
        AnalyzeFragment analyzer = analyzer(activity);

        // A tap on the recent-files row opens its list.
        int row = rowOfType(analyzer, 6);
        RecyclerView.ViewHolder holder = analyzer.adapter.createViewHolder(analyzer.recyclerView, 6);
        analyzer.adapter.bindViewHolder(holder, row);
        holder.itemView.performClick();
        ShadowLooper.idleMainLooper();
        RecentFileFloatingView list = (RecentFileFloatingView) analyzer.floatingView;
        int index = -1;
        for (int i = 0; i < list.entries.size(); i++) {
            if (list.entries.get(i).getPath().equals(gone.getAbsolutePath())) index = i;
        }
        assertTrue(index >= 0);
        FileEntry entry = list.entries.get(index);

        // Nothing checked: delete asks nothing.
        analyzer.onOptionsItemSelected(new RoboMenuItem(R.id.fa_menu_delete));
        assertEquals(null, ShadowDialog.getLatestDialog());

        RecyclerView.ViewHolder line = list.adapter.createViewHolder(list.listView, 0);
        list.adapter.bindViewHolder(line, index);
        ((CheckBox) line.itemView).performClick();
        assertTrue(list.selected.contains(entry));

        assertTrue(analyzer.onOptionsItemSelected(new RoboMenuItem(R.id.fa_menu_delete)));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String done = activity.getString(R.string.fa_delete_complete_msg, 1, 0);
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(gone.exists());
        assertTrue(kept.exists());
        assertFalse(list.entries.contains(entry));
        assertTrue(list.selected.isEmpty());
    }
}
