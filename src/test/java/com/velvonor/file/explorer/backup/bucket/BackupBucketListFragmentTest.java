/*
 * Opens the backup folder list in the single-fragment host, goes to the bucket screen through its
 * menu, and edits the one storage root's bucket by picking from the list dialogs that the type and
 * period fields open. Each pick is saved through BackupStore; the test then reads the stored
 * bucket back and returns to the folder list. waitFor and choose drive the main looper by hand,
 * since rows and dialog results arrive only when it runs.
 */
package com.velvonor.file.explorer.backup.bucket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.backup.list.FileBackupListFragment;
import com.velvonor.file.explorer.reconstruction.activity.SingleFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.BackupBucket;
import unnamed.BackupStore;

/** The bucket screen, opened from the folder list's menu: type and period of the bucket on each storage root. */
@RunWith(RobolectricTestRunner.class)
public class BackupBucketListFragmentTest extends AppHostTest {

    /**
     * Polls up to 500 times with 10 ms sleeps, about five seconds in all, idling the main looper
     * each time so posted work can land, then asserts the condition so a timeout fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String text(RecyclerView rows, int id) {
        return ((TextView) rows.getChildAt(0).findViewById(id)).getText().toString();
    }

    private static void choose(int index) {
        // Clicks the item at index in the latest dialog's list, then runs the main looper so the
        // choice is handled.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(index);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void editsTheTypeAndPeriodOfTheStorageRootsBucket() throws Exception {
        // Registers the emulated external storage directory as a storage root, which gives the
        // bucket list its single row.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        // A synchronous executor makes any WorkManager work that the screens enqueue run on the
        // calling thread.
        WorkManagerTestInitHelper.initializeTestWorkManager(FileApp.instance,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        Intent intent = new Intent(FileApp.instance, SingleFragmentActivity.class)
                .putExtra("fragment_class", FileBackupListFragment.class.getName());
        FragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        shadowOf(activity).clickMenuItem(R.id.action_backup_bucket);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.backup_bucket), activity.getTitle().toString());
        RecyclerView rows = activity.findViewById(R.id.recyclerview);
        waitFor(() -> rows.getChildCount() == 1);
        TextView type = rows.getChildAt(0).findViewById(R.id.type);
        // Before any choice, the row's type field shows the none label.
        assertEquals(activity.getString(R.string.backup_bucket_none), type.getText().toString());

        type.performClick();
        // Index 2 of the type dialog shows as Photos and is stored as kind 2; index 1 of the
        // period dialog shows as Weekly and is stored as 7 days.
        choose(2);
        waitFor(() -> "Photos".equals(text(rows, R.id.type)));
        rows.getChildAt(0).findViewById(R.id.period).performClick();
        choose(1);
        waitFor(() -> "Weekly".equals(text(rows, R.id.period)));

        List<BackupBucket> buckets = new BackupStore(FileApp.instance).buckets();
        assertEquals(1, buckets.size());
        // Only the id is taken from the store; the rest is the primary root's name and Uri, kind
        // 2, no folder name and period 7.
        assertEquals(new BackupBucket(buckets.get(0).id, "primary",
                Uri.fromFile(Environment.getExternalStorageDirectory()), 2, null, 7), buckets.get(0));

        // Back on the folder list, which heard that a bucket was saved.
        activity.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
        // The title switches back to the folder list's title once the bucket screen is popped.
        assertEquals(activity.getString(R.string.backup_file_list), activity.getTitle().toString());
    }
}
