/*
 * Follows a link from DownloaderActivity to a finished file. The activity only checks the link,
 * finishes and forwards it to DocumentsActivity under a download action. The main screen queues a
 * task with DownloaderManager and asks for DownloaderForegroundService, which the test then runs
 * itself while it waits on the task. A local RangeServer serves a 200,000-byte body and counts
 * ranged requests, so both the bytes written and the way the download was split can be checked.
 */
package com.velvonor.file.explorer.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.velvonor.downloader.RangeServer;
import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.reconstruction.downloader.DownloadNotifier;
import com.velvonor.file.explorer.reconstruction.downloader.DownloaderForegroundService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.prefs.PrefStore;
import unnamed.DownloadTask;
import unnamed.DownloaderManager;

/** A link opened with the app: the main screen hands it to the downloader, which fetches it in ranged parts. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderActivityTest extends AppHostTest {
    /**
     * Local HTTP server, created fresh for each test and closed in tearDown.
     */
    private RangeServer http;

    @Before
    public void setUp() throws Exception {
        // RangeServer.content(200_000) makes the 200,000-byte body the download must reproduce,
        // kept in http.body for the comparison.
        http = new RangeServer(RangeServer.content(200_000), true);
        // The host's primary storage volume, which Environment.isExternalStorageManager() reads.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        PrefStore.putBoolean("agree_privacy_policy", true);
        // init runs after the privacy flag is set and the storage directory is registered.
        FileApp.instance.init();
    }

    @After
    public void tearDown() throws Exception {
        http.close();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 polls of 10 ms, about ten seconds, idling the main looper each time; the
        // final assert fails the test on timeout.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void openedLinkIsDownloadedInRangedPartsIntoDownloads() throws Exception {
        String url = http.url("/files/report.pdf");
        DownloaderActivity link = Robolectric.buildActivity(DownloaderActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        assertTrue(link.isFinishing());
        // Nothing is fetched here; the activity only forwards the link, with the url in
        // "extra.url".
        Intent forwarded = shadowOf(link).getNextStartedActivity();
        assertEquals(DocumentsActivity.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("com.velvonor.file.explorer.Action.Download", forwarded.getAction());
        assertEquals(url, forwarded.getStringExtra("extra.url"));

        ActivityController<DocumentsActivity> main = Robolectric.buildActivity(DocumentsActivity.class, forwarded).setup();
        // The main screen asked for the service while handling the intent; Robolectric only
        // records the request, so the test creates and starts the service below.
        Intent start = shadowOf(FileApp.instance).getNextStartedService();
        assertEquals(DownloaderForegroundService.class.getName(), start.getComponent().getClassName());
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "report.pdf");
        DownloadTask task = null;
        // The task is found by its target path, Downloads/report.pdf, named from the last segment
        // of the url; if several tasks match, the last one wins.
        for (DownloadTask t : DownloaderManager.getInstance().getTasks()) {
            if (t.info.getPath().equals(file.getPath())) task = t;
        }
        assertNotNull(task);
        ServiceController<DownloaderForegroundService> service =
                Robolectric.buildService(DownloaderForegroundService.class, start).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        // The lambda below needs an effectively final copy of task.
        DownloadTask download = task;
        waitFor(() -> download.status == DownloadTask.STATUS_COMPLETED);
        assertArrayEquals(http.body, Files.readAllBytes(file.toPath()));
        // The first request learns the length; each of the three parts then asks for its own range.
        assertEquals(3, task.parts.size());
        assertEquals(4, http.rangedRequests.get());

        // Once nothing runs, the service shows the download as complete and stops.
        NotificationManager nm = (NotificationManager) FileApp.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is derived from the task, so this finds the download's own
        // notification; the service stopping itself is checked in the same wait.
        waitFor(() -> shadowOf(nm).getNotification(DownloadNotifier.notificationId(download)) != null
                && shadowOf(service.get()).isStoppedBySelf());
        Notification done = shadowOf(nm).getNotification(DownloadNotifier.notificationId(download));
        assertEquals(FileApp.instance.getString(R.string.downloader_status_completed),
                done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        service.destroy();
        main.pause().stop().destroy();
    }

    @Test
    public void unsupportedLinkShowsItsMessageAndStartsNothing() {
        DownloaderActivity link = Robolectric.buildActivity(DownloaderActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http:///no-host"))).setup().get();
        assertTrue(link.isFinishing());
        assertEquals(FileApp.instance.getString(R.string.unsupported_url), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(link).getNextStartedActivity());
    }
}
