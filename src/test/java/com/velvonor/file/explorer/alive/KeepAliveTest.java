/*
 * Tests the two paths into KeepAlive: a boot-completed broadcast to the app's own package, and the
 * periodic AliveWorker that AliveWorker.schedule enqueues under the "AliveWorker" tag. Both paths
 * must end with a start of CoreService and with KeepAlive.lastTriggered above the value read
 * before the trigger. The worker test first resets WorkManager and initializes it with a single
 * background thread. It then polls until the first run starts the service.
 */
package com.velvonor.file.explorer.alive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.velvonor.file.explorer.AppHostTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import keepalive.KeepAlive;

/** Keep-alive: the boot broadcast and the periodic worker wake the app and start its core service. */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest extends AppHostTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theBootBroadcastStartsTheCoreService() {
        // Read first, so that the greater-than check afterwards proves this trigger updated it.
        long before = KeepAlive.lastTriggered;
        // setPackage limits delivery to the app's own receivers.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        // Runs the receiver, which is delivered on the main looper.
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CoreService.class.getName(), started.getComponent().getClassName());
        assertTrue(KeepAlive.lastTriggered > before);
    }

    @Test
    public void thePeriodicWorkerIsTaggedAndRunsTheTrigger() throws Exception {
        // WorkManager as the app would have it, on its own background thread.
        WorkManagerImpl.setDelegate(null);
        ExecutorService thread = Executors.newSingleThreadExecutor();
        // The same single thread serves as both the executor and the task executor, so the worker
        // runs off the main thread.
        WorkManager.initialize(context, new Configuration.Builder().setExecutor(thread).setTaskExecutor(thread).build());
        long before = KeepAlive.lastTriggered;

        AliveWorker.schedule(context);

        // get() blocks until the query of the enqueued work returns.
        List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosByTag("AliveWorker").get();
        assertEquals(1, work.size());
        assertTrue(work.get(0).getTags().contains("AliveWorker"));
        // A periodic request's first run is due at once.
        Intent started = null;
        // Up to 500 passes of 10 ms, about 5 s of real time, for the worker thread to run and the
        // service start to show up on the main looper.
        for (int i = 0; i < 500 && started == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals(CoreService.class.getName(), started.getComponent().getClassName());
        assertTrue(KeepAlive.lastTriggered > before);
    }
}
