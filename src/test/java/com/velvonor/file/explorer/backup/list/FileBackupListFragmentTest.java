/*
 * Hosts the folder and photo backup lists in SingleFragmentActivity, as the app does, and drives
 * them through their buttons, dialogs and menu against a real BackupStore. setUp starts a
 * synchronous test WorkManager, so a backup started from the Backup button runs the worker at
 * once, and creates a work folder holding one four-byte file. Each test waits on visible views or
 * stored entries, because the lists load in the background and show their results only after the
 * main looper runs.
 */
package com.velvonor.file.explorer.backup.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.picker.FileChooserActivity;
import com.velvonor.file.explorer.provider.ExternalStorageProvider;
import com.velvonor.file.explorer.reconstruction.activity.SingleFragmentActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import unnamed.BackupBucket;
import unnamed.BackupEntry;
import unnamed.BackupStore;

/** The backup lists, hosted as the app hosts a single screen: Backup, Delete, "How to add", and a folder added from the menu. */
@RunWith(RobolectricTestRunner.class)
public class FileBackupListFragmentTest extends AppHostTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BackupStore store;
    private File work;

    @Before
    public void setUp() throws Exception {
        // WorkManager as the app starts it, running its work at once.
        WorkManagerTestInitHelper.initializeTestWorkManager(FileApp.instance,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        store = new BackupStore(FileApp.instance);
        work = folder.newFolder("work");
        // work/plan.txt holds the four bytes of "plan", which the backup test waits to see in its
        // copy.
        Files.write(new File(work, "plan.txt").toPath(), "plan".getBytes(StandardCharsets.UTF_8));
    }

    private static Activity host(Class<? extends FileBackupListFragment> list) {
        // The host reads the fragment class name from the fragment_class extra; setup takes the
        // activity to resumed, and idling the looper runs the fragment's first posted work.
        Intent intent = new Intent(FileApp.instance, SingleFragmentActivity.class).putExtra("fragment_class", list.getName());
        Activity activity = Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for about five seconds at most, idling the main looper between 10 ms sleeps, then
        // asserts the condition so a timeout fails the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String message(AlertDialog dialog) {
        // Reads the dialog's message text from the framework's android.R.id.message view.
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void backupCopiesTheListedFoldersIntoTheBucket() throws Exception {
        File usb = folder.newFolder("usb");
        // One bucket of kind 0 on usb and one folder entry of kind 0, so the Backup button has
        // something to copy and somewhere to put it.
        store.saveBucket(new BackupBucket(null, "usb", Uri.fromFile(usb), 0, null, 0));
        store.addEntry(new BackupEntry(0, work.getPath()));
        Activity activity = host(FileBackupListFragment.class);
        // Waits until the list has loaded and shows its delete and backup bar.
        waitFor(() -> activity.findViewById(R.id.delete_and_backup).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.action_backup).performClick();

        File copy = new File(usb, "Backup/work/plan.txt");
        // The copy is made first, then written: its bytes are waited for, not only the file.
        waitFor(() -> copy.length() == 4);
        assertEquals("plan", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void deleteCancelsTheListsBackupsOnlyOnceConfirmed() throws Exception {
        // A folder entry of kind 0 and an album entry of kind 2; the folder list's delete must
        // remove only the kind-0 entry.
        store.addEntry(new BackupEntry(0, work.getPath()));
        store.addEntry(new BackupEntry(2, "/sdcard/DCIM/Camera"));
        Activity activity = host(FileBackupListFragment.class);
        waitFor(() -> activity.findViewById(R.id.delete_and_backup).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.action_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.cancel_backup_msg), message(dialog));
        // The negative button dismisses without deleting, so both entries remain.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(2, store.entries().size());

        activity.findViewById(R.id.action_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button, the list's empty view shows once the deletion has reloaded
        // it.
        waitFor(() -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        // The photo list's album stays.
        assertEquals(Collections.singletonList(new BackupEntry(2, "/sdcard/DCIM/Camera")), store.entries());
    }

    @Test
    public void howToAddTellsEachListsWay() {
        Activity folders = host(FileBackupListFragment.class);
        folders.findViewById(R.id.how_to_add_backup_task).performClick();
        // The folder list's help text is the add_directory_backup_task string.
        assertEquals(folders.getString(R.string.add_directory_backup_task), message((AlertDialog) ShadowDialog.getLatestDialog()));

        Activity photos = host(ImageBackupListFragment.class);
        // The photo list has its own title, and its help text is compared as the literal English
        // string.
        assertEquals(photos.getString(R.string.backup_image_list), photos.getTitle().toString());
        photos.findViewById(R.id.how_to_add_backup_task).performClick();
        assertEquals("Open Images, long-press a photo album and choose auto-backup.",
                message((AlertDialog) ShadowDialog.getLatestDialog()));
    }

    @Test
    public void aFolderPickedFromTheMenuIsListed() throws Exception {
        // Registers the external storage directory as a storage root and makes a Music folder
        // under it for the chooser's result to point at.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        Activity activity = host(FileBackupListFragment.class);

        shadowOf(activity).clickMenuItem(R.id.action_add);
        // The add item starts FileChooserActivity for a result; the test answers it directly with
        // RESULT_OK and a document Uri for the Music path.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FileChooserActivity.class.getName(), chooser.getComponent().getClassName());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(ExternalStorageProvider.getUriForPath(music.getPath())));

        waitFor(() -> !store.entries().isEmpty());
        // The picked Uri is stored as a kind-0 entry holding the plain file path, after which the
        // list shows its bar.
        assertEquals(new BackupEntry(0, music.getPath()), store.entries().get(0));
        waitFor(() -> activity.findViewById(R.id.delete_and_backup).getVisibility() == View.VISIBLE);
    }
}
