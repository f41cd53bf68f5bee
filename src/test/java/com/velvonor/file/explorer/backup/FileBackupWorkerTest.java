/*
 * Runs the backup worker against a temporary tree of two source folders and a storage-root folder,
 * then checks on disk which files it copied and where. setUp stores one bucket and two entries in
 * BackupStore before each test. runWorker builds a fresh worker for each run, so repeated runs in
 * a test share only what the store and the files keep. The tests cover routing an entry to a
 * bucket of its kind, skipping unchanged copies, and a media bucket's type filter and period.
 */
package com.velvonor.file.explorer.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import androidx.work.ListenableWorker;
import androidx.work.testing.TestListenableWorkerBuilder;

import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.FileApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import unnamed.BackupBucket;
import unnamed.BackupEntry;
import unnamed.BackupStore;

/** The backup worker copies the chosen folders and albums into the buckets on a storage root. */
@RunWith(RobolectricTestRunner.class)
public class FileBackupWorkerTest extends AppHostTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File root;
    private File work;
    private File camera;

    @Before
    public void setUp() throws Exception {
        // The tree: work holds a top-level file and one in a subfolder, so nested paths must be
        // rebuilt under the bucket; camera holds one image and one video for the type filter.
        root = folder.newFolder("usb");
        work = folder.newFolder("Documents", "work");
        write(new File(work, "plan.txt"), "plan");
        write(new File(work, "2024/report.pdf"), "report");
        camera = folder.newFolder("DCIM", "Camera");
        write(new File(camera, "a.jpg"), "jpeg");
        write(new File(camera, "b.mp4"), "mpeg4");

        // Stores a bucket of kind 0 with no folder name and period 0 on the usb root, a folder
        // entry of kind 0 and an album entry of kind 2; the first test expects kind-0 copies under
        // Backup/ when the folder name is null.
        BackupStore store = new BackupStore(FileApp.instance);
        store.saveBucket(new BackupBucket(null, "usb", Uri.fromFile(root), 0, null, 0));
        store.addEntry(new BackupEntry(0, work.getPath()));
        store.addEntry(new BackupEntry(2, camera.getPath()));
    }

    private static void write(File file, String text) throws Exception {
        // Creates missing parent folders, which the nested report file and the overwrite of an
        // existing backup copy rely on.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static ListenableWorker.Result runWorker() throws Exception {
        // startWork returns a future and get blocks until the worker finishes, so each assertion
        // after runWorker sees the finished copies.
        FileBackupWorker worker = TestListenableWorkerBuilder.from(FileApp.instance, FileBackupWorker.class).build();
        return worker.startWork().get();
    }

    @Test
    public void workerCopiesTheChosenFoldersIntoTheBucketOnTheStorageRoot() throws Exception {
        assertEquals(ListenableWorker.Result.success(), runWorker());
        assertEquals("plan", read(new File(root, "Backup/work/plan.txt")));
        assertEquals("report", read(new File(root, "Backup/work/2024/report.pdf")));
        // The album is backed up only by an image bucket.
        assertFalse(new File(root, "Backup/Camera").exists());
        // The worker's shared running flag must be false again once a run has finished.
        assertFalse(FileBackupWorker.running.get());
    }

    @Test
    public void unchangedFilesAreNotCopiedAgainAndChangedOnesAre() throws Exception {
        runWorker();
        File copy = new File(root, "Backup/work/plan.txt");
        // The copy stands as it is when its source has not changed since.
        write(copy, "keep");
        // Giving the copy its source's modification time marks it as current, so the second run
        // must leave the changed text alone.
        copy.setLastModified(new File(work, "plan.txt").lastModified());
        runWorker();
        assertEquals("keep", read(copy));

        File source = new File(work, "plan.txt");
        write(source, "plan v2");
        // Moving the source 2000 ms past the copy's time makes the two times differ, and the third
        // run then overwrites the copy.
        source.setLastModified(source.lastModified() + 2000);
        runWorker();
        assertEquals("plan v2", read(copy));
    }

    @Test
    public void mediaBucketTakesOnlyItsTypeAndWaitsForItsPeriod() throws Exception {
        BackupStore store = new BackupStore(FileApp.instance);
        File sd = folder.newFolder("sd");
        // A second bucket of kind 2 with folder name Photos and a 7-day period on sd; the album
        // entry is copied to Photos/Camera, images only.
        BackupBucket photos = store.saveBucket(new BackupBucket(null, "sd", Uri.fromFile(sd), 2, "Photos", 7));
        runWorker();
        assertEquals("jpeg", read(new File(sd, "Photos/Camera/a.jpg")));
        assertFalse(new File(sd, "Photos/Camera/b.mp4").exists());
        // The run records a backup time for the bucket, which the next run compares against the
        // 7-day period.
        assertTrue(store.lastBackup(photos) > 0);

        // Within its period of 7 days the bucket is not backed up again.
        write(new File(camera, "c.jpg"), "new");
        runWorker();
        assertFalse(new File(sd, "Photos/Camera/c.jpg").exists());
    }
}
