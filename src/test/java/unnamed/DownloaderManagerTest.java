/*
 * Runs the shared download manager against a local RangeServer and judges each case by the task's
 * status, error, parts and the file on disk. Each test configures the server in http for size,
 * range support, a bytesPerTick throttle and failures such as cutNextPart or a fixed status, and
 * tearDown closes it. waitFor polls while idling the main looper so queued main-thread work runs.
 * tap posts the task's notification again and fires the action with a given title. Downloads begun
 * with startDownload go through the foreground service, which startedService hosts from the intent
 * the app asked to start; the others go straight through manager.download into a temporary folder.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.velvonor.downloader.DownloadSourceNotReachableException;
import com.velvonor.downloader.RangeServer;
import com.velvonor.downloader.http.DownloadPartException;
import com.velvonor.downloader.http.HttpDownloadTaskExtra;
import com.velvonor.downloader.http.RangeNotSupportedException;
import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.reconstruction.downloader.DownloadNotifier;
import com.velvonor.file.explorer.reconstruction.downloader.DownloaderForegroundService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** The downloader's rules: servers with and without ranges, failing parts and sources, and the notification actions. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderManagerTest extends AppHostTest {
    /**
     * Gives each test an empty download folder, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Tests reach the singleton only through the task objects it returns, so each checks just its
     * own tasks.
     */
    private final DownloaderManager manager = DownloaderManager.getInstance();
    private RangeServer http;

    @After
    public void tearDown() throws Exception {
        // The null check covers the test that closes the server itself and clears the field.
        if (http != null) http.close();
    }

    /**
     * Polls up to 1500 times with a 10 ms sleep, about 15 seconds in all. Idling the main looper
     * each round lets posted work run, such as notification updates and the effects of tapped
     * actions.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Checked once more after the loop, so a condition met during the last sleep still passes
        // and a timeout fails the test instead of returning quietly.
        assertTrue(done.getAsBoolean());
    }

    private static void waitForStatus(DownloadTask task, int status) throws InterruptedException {
        // Reads status at each poll, so it suits a status the task stays in, such as PAUSED until
        // the next tap or COMPLETED and FAILED.
        waitFor(() -> task.status == status);
    }

    /** Taps the notification's action with this title, as the user would. */
    private static void tap(DownloadTask task, int title) throws Exception {
        Context context = FileApp.instance;
        // Posting again first makes the looked-up notification match the task's current status, so
        // its actions are the ones for that state, e.g. resume only while paused.
        DownloadNotifier.notify(context, task);
        Notification n = posted(task);
        for (Notification.Action action : n.actions) {
            // Actions are found by their shown title, resolved from the resource, so their order
            // on the notification does not matter.
            if (action.title.toString().equals(context.getString(title))) {
                // Firing the PendingIntent takes effect later, so callers wait for the outcome
                // instead of reading it here.
                action.actionIntent.send();
                return;
            }
        }
        throw new AssertionError("no action " + context.getString(title));
    }

    /** Hosts the downloader service once the app starts it, as the system does. */
    private static ServiceController<DownloaderForegroundService> startedService(int startId) throws Exception {
        // Robolectric records the intents passed to startService rather than creating the service,
        // so the test waits for the intent and hosts the service itself.
        waitFor(() -> shadowOf(FileApp.instance).peekNextStartedService() != null);
        // Taking the intent consumes it, so a later call sees only the next start, as after a
        // resume.
        Intent start = shadowOf(FileApp.instance).getNextStartedService();
        // The start id counts starts: 1 for the first, 2 after the service was destroyed and
        // started again.
        return Robolectric.buildService(DownloaderForegroundService.class, start).create().startCommand(0, startId);
    }

    private static Notification posted(DownloadTask task) {
        NotificationManager nm = (NotificationManager) FileApp.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        // Gives null once the notification is cancelled, which the cancel test waits for.
        return shadowOf(nm).getNotification(DownloadNotifier.notificationId(task));
    }

    @Test
    public void resumeFromTheNotificationBringsTheServiceBackAndItsNotificationReadsComplete() throws Exception {
        // 200,000 bytes from a server that honours ranges; at 2000 bytes per tick the transfer
        // lasts long enough to pause it midway.
        http = new RangeServer(RangeServer.content(200_000), true);
        http.bytesPerTick = 2000;
        DownloadTask task = DownloaderManager.startDownload(FileApp.instance, http.url("/e.bin"));
        ServiceController<DownloaderForegroundService> service = startedService(1);
        waitFor(() -> task.progress.getDownloadedBytes() > 0);
        tap(task, R.string.downloader_action_pause);
        // With nothing running the service stops, and the system destroys it.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        // Destroying the stopped service, as the system would, means resume has to start a new
        // one.
        service.destroy();

        // Clearing the throttle lets the remaining bytes arrive well within waitFor's limit.
        http.bytesPerTick = 0;
        tap(task, R.string.downloader_action_resume);
        ServiceController<DownloaderForegroundService> again = startedService(2);
        waitForStatus(task, DownloadTask.STATUS_COMPLETED);
        // The notification text is updated after the status changes, so it is polled on its own.
        waitFor(() -> FileApp.instance.getString(R.string.downloader_status_completed)
                .equals(String.valueOf(posted(task).extras.getCharSequence(Notification.EXTRA_TEXT))));
        again.destroy();
    }

    @Test
    public void cancelFromTheNotificationRemovesIt() throws Exception {
        http = new RangeServer(RangeServer.content(200_000), true);
        http.bytesPerTick = 2000;
        DownloadTask task = DownloaderManager.startDownload(FileApp.instance, http.url("/f.bin"));
        ServiceController<DownloaderForegroundService> service = startedService(1);
        // Waiting until the service has posted its notification makes the later null show that
        // cancel removed it, not that it never appeared.
        waitFor(() -> posted(task) != null);
        tap(task, R.string.cancel);
        waitFor(() -> posted(task) == null);
        assertEquals(DownloadTask.STATUS_CANCELED, task.status);
        service.destroy();
    }

    @Test
    public void serverWithoutRangesSendsOnePartAndCannotResumeMidway() throws Exception {
        // false makes the server ignore Range headers; it sends the whole 150,000 bytes each time.
        http = new RangeServer(RangeServer.content(150_000), false);
        DownloadTask whole = manager.download(http.url("/a.bin"), folder.getRoot(), ServiceOrigin.INSTANCE);
        waitForStatus(whole, DownloadTask.STATUS_COMPLETED);
        assertEquals(1, whole.parts.size());
        assertFalse(whole.ranged);
        // The file on disk must equal the server's body byte for byte.
        assertArrayEquals(http.body, Files.readAllBytes(new File(whole.info.getPath()).toPath()));

        // Paused midway, the rest can only be asked for as a range, which this server ignores.
        http.bytesPerTick = 1000;
        DownloadTask task = manager.download(http.url("/a.bin"), folder.getRoot(), ServiceOrigin.INSTANCE);
        waitFor(() -> task.progress.getDownloadedBytes() > 0);
        tap(task, R.string.downloader_action_pause);
        waitForStatus(task, DownloadTask.STATUS_PAUSED);
        tap(task, R.string.downloader_action_resume);
        // Resuming has to ask for the rest from an offset past 0; this server answers with the
        // whole body, so the task fails instead of appending wrong bytes.
        waitForStatus(task, DownloadTask.STATUS_FAILED);
        assertTrue(task.error instanceof RangeNotSupportedException);
        // A range starting past 0 shows the failure came from the resumed request, not from the
        // first one.
        assertTrue(((RangeNotSupportedException) task.error).range.getFirst() > 0);
    }

    @Test
    public void failingPartEndsInItsExceptionAndRetryFetchesTheRest() throws Exception {
        http = new RangeServer(RangeServer.content(200_000), true);
        http.cutNextPart = true;
        // Parts of 50,000 bytes split the 200,000-byte body into 200,000 / 50,000 = 4 parts, as
        // asserted below.
        DownloadTask task = manager.download(http.url("/b.bin"), folder.getRoot(), ServiceOrigin.INSTANCE,
                new HttpDownloadTaskExtra(50_000L));
        waitForStatus(task, DownloadTask.STATUS_FAILED);
        assertEquals(4, task.parts.size());
        assertTrue(task.error instanceof DownloadPartException);
        DownloadPart failed = ((DownloadPartException) task.error).part;
        // A start past 0 means the cut part is not the first one, and it stays unfinished.
        assertTrue(failed.start > 0 && !failed.isDone());

        tap(task, R.string.downloader_action_retry);
        waitForStatus(task, DownloadTask.STATUS_COMPLETED);
        // A matching file shows that the retried part joined the parts that had already finished.
        assertArrayEquals(http.body, Files.readAllBytes(new File(task.info.getPath()).toPath()));
    }

    @Test
    public void unreachableSourceEndsInItsExceptionAndStatus() throws Exception {
        http = new RangeServer(RangeServer.content(10), true);
        // Every request now gets 404, and the exception carries that code.
        http.status = 404;
        DownloadTask missing = manager.download(http.url("/gone"), folder.getRoot(), ServiceOrigin.INSTANCE);
        waitForStatus(missing, DownloadTask.STATUS_FAILED);
        assertEquals(404, ((DownloadSourceNotReachableException) missing.error).statusCode);

        String url = http.url("/c.bin");
        // With the server closed, nothing listens on the port and the connection is refused.
        http.close();
        // Cleared so tearDown does not close the server a second time.
        http = null;
        DownloadTask refused = manager.download(url, folder.getRoot(), ServiceOrigin.INSTANCE);
        waitForStatus(refused, DownloadTask.STATUS_FAILED);
        // 0 stands for no HTTP answer at all, unlike the 404 above.
        assertEquals(0, ((DownloadSourceNotReachableException) refused.error).statusCode);
        assertTrue(refused.error.getMessage().contains("127.0.0.1"));
    }

    @Test
    public void pauseAndResumeKeepThePartsAndCancelDeletesThePartialFile() throws Exception {
        http = new RangeServer(RangeServer.content(200_000), true);
        http.bytesPerTick = 2000;
        DownloadTask task = manager.download(http.url("/d.bin"), folder.getRoot(), ServiceOrigin.INSTANCE);
        waitFor(() -> task.progress.getDownloadedBytes() > 0);
        tap(task, R.string.downloader_action_pause);
        waitForStatus(task, DownloadTask.STATUS_PAUSED);
        long kept = task.progress.getDownloadedBytes();
        // At 2000 bytes per tick, 100 ms would add bytes if the transfer were still running.
        Thread.sleep(100);
        assertEquals(kept, task.progress.getDownloadedBytes());
        http.bytesPerTick = 0;
        tap(task, R.string.downloader_action_resume);
        waitForStatus(task, DownloadTask.STATUS_COMPLETED);
        assertArrayEquals(http.body, Files.readAllBytes(new File(task.info.getPath()).toPath()));

        http.bytesPerTick = 2000;
        // The first d.bin still exists in the folder, so the new download gets " (1)" before the
        // extension.
        DownloadTask canceled = manager.download(http.url("/d.bin"), folder.getRoot(), ServiceOrigin.INSTANCE);
        File partial = new File(canceled.info.getPath());
        assertEquals("d (1).bin", partial.getName());
        waitFor(() -> canceled.progress.getDownloadedBytes() > 0);
        tap(canceled, R.string.cancel);
        // Cancel deletes the partial file after the tap, so the test waits for it to go.
        waitFor(() -> !partial.exists());
        assertEquals(DownloadTask.STATUS_CANCELED, canceled.status);
        // A cancelled task is no longer known to the manager by its id.
        assertNull(manager.getTask(canceled.info.getId()));
    }
}
