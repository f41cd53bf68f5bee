/*
 * Drives the memory boost screen, opened from the main screen's Boost root, through its run while
 * a shadow ActivityManager reports two background processes and a free-memory figure. setUp fixes
 * the processes, the installed apps and 300 MB free before the app loads its roots; a test then
 * raises the free memory before starting BoostActivity, and the difference is what the screen
 * reports as freed. Every activity built is kept in controllers so that tearDown can destroy those
 * still alive. The tests check the final status and card list, and how Back behaves before and
 * after the run ends.
 */
package com.velvonor.file.explorer.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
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
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.files.FileUtils;
import app.prefs.AppSettings;
import app.prefs.PrefStore;
import items.BoostItem;

/** Memory boost: kill the background processes one by one, report the memory freed, suggest more. */
@RunWith(RobolectricTestRunner.class)
public class BoostActivityTest extends AppHostTest {
    /**
     * One MiB in bytes; because it is a long, products such as 4096 * MB are computed in long
     * arithmetic.
     */
    private static final long MB = 1024 * 1024;
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private ShadowActivityManager activityManager;

    @Before
    public void setUp() {
        // Two background apps run, and the device has 300 MB free when the app loads its roots.
        activityManager = shadowOf((ActivityManager) FileApp.instance.getSystemService(Context.ACTIVITY_SERVICE));
        // Each process lists its own name as its only package, which is the package a kill request
        // names.
        activityManager.setProcesses(Arrays.asList(
                process("com.example.music", 4101), process("com.example.chat", 4102)));
        setFreeMemory(300 * MB);
        // Installs both packages with labels, so lookups of the running processes' packages find
        // an app.
        install("com.example.music", "Music");
        install("com.example.chat", "Chat");
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        PrefStore.putBoolean("agree_privacy_policy", true);
        FileApp.instance.init();
        // An app started after an earlier test's agreement loaded its roots before this memory was set.
        FileApp.instance.reloadRoots();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            // Runs each still-alive activity down through pause, stop and destroy so that no
            // screen outlives its test.
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
    }

    private static ActivityManager.RunningAppProcessInfo process(String name, int pid) {
        // The third argument is the process's package list, here just its own name.
        return new ActivityManager.RunningAppProcessInfo(name, pid, new String[]{name});
    }

    private void setFreeMemory(long bytes) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = bytes;
        // Total memory stays at 4096 MB; only availMem changes between calls.
        memory.totalMem = 4096 * MB;
        activityManager.setMemoryInfo(memory);
    }

    private static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(FileApp.instance.getPackageManager()).installPackage(info);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Idling 50 ms of main-looper time each round advances the clock, so the boost's
            // delayed steps run while the loop polls.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens the Boost root from the main screen: the intent of the screen it starts. */
    private Intent boostIntent() {
        // Builds and records the main screen, opens its boost root, and takes the next started
        // activity's intent, which must target BoostActivity.
        ActivityController<DocumentsActivity> main = Robolectric.buildActivity(DocumentsActivity.class).setup();
        controllers.add(main);
        DocumentsActivity activity = main.get();
        activity.openRoot(activity.roots.boostRoot, true);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BoostActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private BoostActivity start(Intent intent) {
        ActivityController<BoostActivity> boost = Robolectric.buildActivity(BoostActivity.class, intent).setup();
        controllers.add(boost);
        return boost.get();
    }

    @Test
    public void boostKillsEachProcessThenShowsTheFreedMemoryAndTheSuggestions() throws Exception {
        // A junk clean ran a minute ago: no clean card.
        AppSettings.setLongPref("last_clean_time", System.currentTimeMillis() - 60_000);
        Intent intent = boostIntent();
        // Killing the two processes frees 120 MB.
        setFreeMemory(420 * MB);
        // Free memory rises to 420 MB after the roots loaded at 300 MB and before the boost
        // starts, so 420 - 300 = 120 MB is reported as freed.
        BoostActivity boost = start(intent);
        String done = boost.getString(R.string.successful);
        waitFor(() -> done.contentEquals(boost.statusText.getText()));
        // The progress template filled with 2 of 2 shows that both processes were handled.
        assertEquals(boost.getString(R.string.boost_progress_template, 2, 2), boost.progressText.getText().toString());
        // The shadow keeps the last package passed to a background kill; chat, the second process,
        // comes last.
        assertEquals("com.example.chat", activityManager.getBackgroundPackage());
        BoostItem.StatusItem status = (BoostItem.StatusItem) boost.getItems().get(0);
        assertEquals(boost.getString(R.string.boost_finished), status.title.toString());
        // The status card's summary is the 120 MB difference formatted by FileUtils.
        assertEquals(FileUtils.formatSize(120 * MB), status.summary.toString());

        // Robolectric never shows the window to its views: show the completion animation's
        // drawable, as the visible window does on a device, so it plays to its end.
        LottieAnimationView complete = boost.findViewById(R.id.lottie_complete);
        waitFor(() -> {
            complete.getDrawable().setVisible(true, false);
            return boost.getBoostDone();
        });
        List<Class<?>> cards = new ArrayList<>();
        for (BoostItem item : boost.getItems()) cards.add(item.getClass());
        // With the clean a minute ago, the status card is followed by storage, rate and one app
        // card, in that order.
        assertEquals(Arrays.asList(BoostItem.StatusItem.class, BoostItem.StorageItem.class,
                BoostItem.RateItem.class, BoostItem.AppItem.class), cards);
        // Once done, Back leaves without asking.
        boost.onBackPressed();
        assertTrue(boost.isFinishing());
    }

    @Test
    public void backBeforeTheEndAsksFirst() {
        BoostActivity boost = start(boostIntent());
        boost.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Before the end, Back shows a confirmation dialog and leaves the activity running.
        assertTrue(dialog.isShowing());
        assertFalse(boost.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button closes the dialog and the boost stays open.
        assertFalse(dialog.isShowing());
        assertFalse(boost.isFinishing());

        boost.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The negative button of a second dialog finishes the screen.
        assertTrue(boost.isFinishing());
    }
}
