/*
 * Tests the APK install flow. Opening sample.apk through the file runner chooser reaches
 * ApkxActivity, which shows the package name, label and version and installs through a
 * PackageInstaller session. PiConfirmActivity handles a pending-user-action report by launching
 * the confirmation once and reporting the session's result. BridgeActivity chooses between the
 * stock installer, any APK viewer and the store page. setUp copies a test resource APK into
 * emulated external storage and empties PiInstaller.results, a static store of results by session
 * id. That way results from earlier tests never count.
 */
package com.velvonor.file.explorer.apkx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.ComposeScreen;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.file.runner.FileRunnerChooserActivity;
import com.velvonor.file.explorer.provider.ExternalStorageProvider;
import com.velvonor.file.explorer.utils.BridgeActivity;
import com.velvonor.module.apkx.installer.impl.rootless.PiConfirmActivity;
import com.velvonor.module.apkx.installer.impl.rootless.PiInstaller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.util3.ViewUtils;
import model.DocumentInfo;

/** Opening an APK file: the install screen, the installer session and its confirmation, the hand-over to other installers. */
@RunWith(RobolectricTestRunner.class)
public class ApkxActivityTest extends AppHostTest {
    private Application app;
    private File apk;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        apk = new File(Environment.getExternalStorageDirectory(), "sample.apk");
        apk.getParentFile().mkdirs();
        // Copies the APK from the test classpath; REPLACE_EXISTING overwrites a copy left by an
        // earlier test.
        try (InputStream in = getClass().getResourceAsStream("/apkx/sample.apk")) {
            Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // results is static, so it must be emptied before every test.
        PiInstaller.results.clear();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 passes: each one sleeps 10 ms of real time for background work and moves the
        // main-looper clock on 20 ms so delayed posts and animations run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    private Intent nextStarted(Activity activity) {
        // Checks the activity's own starts first, then the application's, so both kinds of start
        // are caught.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null ? next : shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void anApkOpenedFromItsPageShowsWhatItIsAndInstallsThroughASession() throws Exception {
        DocumentInfo doc = DocumentInfo.fromUri(ExternalStorageProvider.getUriForPath(apk.getAbsolutePath()));
        // A plain Activity serves as the host, since the chooser is started from an activity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ViewUtils.instance.startFileRunnerChooser(host, doc, ViewUtils.instance.createViewIntent(host, doc, null, null), false);
        FileRunnerChooserActivity chooser = Robolectric.buildActivity(FileRunnerChooserActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The app's own install screen is the one handler of APKs here, so the chooser opens it directly.
        waitFor(chooser::isFinishing);
        // The chooser finishes and passes on an intent aimed at ApkxActivity, which is then built
        // with that same intent.
        Intent view = nextStarted(chooser);
        assertEquals(ApkxActivity.class.getName(), view.getComponent().getClassName());

        ApkxActivity activity = Robolectric.buildActivity(ApkxActivity.class, view).setup().get();
        // The package details appear only after the APK is parsed, so the test waits for the
        // package name before reading the other texts.
        waitFor(() -> ComposeScreen.texts(activity).contains("org.sample.app"));
        assertTrue(ComposeScreen.texts(activity).contains("Sample App"));
        assertTrue(ComposeScreen.texts(activity).contains("Version 1.2 (12)"));
        // Clicks the Compose element that shows the install label.
        ComposeScreen.click(activity, app.getString(R.string.apkx_install));
        // The host's installer takes the committed session and reports it installed.
        waitFor(() -> ComposeScreen.texts(activity).contains(app.getString(R.string.apkx_installed)));
        // Exactly one session result was recorded.
        assertEquals(1, PiInstaller.results.size());
        // The install label is gone once the screen shows the installed state.
        assertFalse(ComposeScreen.texts(activity).contains(app.getString(R.string.apkx_install)));
    }

    @Test
    public void withoutAUriItToastsAndCloses() {
        // An ACTION_VIEW intent with no data URI.
        ApkxActivity activity = Robolectric.buildActivity(ApkxActivity.class, new Intent(Intent.ACTION_VIEW)).setup().get();
        assertEquals(app.getString(R.string.invalid_uri_source), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** The installer asks the user (session 7): the report starts PiConfirmActivity with its confirmation. */
    private ActivityController<PiConfirmActivity> confirm(Intent confirmation) {
        // Builds the broadcast the installer sends: session 7, STATUS_PENDING_USER_ACTION, and the
        // confirmation as EXTRA_INTENT, limited to the app's own package.
        Intent report = new Intent(PiInstaller.ACTION_PI_EVENT).setPackage(app.getPackageName())
                .putExtra(PackageInstaller.EXTRA_SESSION_ID, 7)
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirmation);
        app.sendBroadcast(report);
        ShadowLooper.idleMainLooper();
        // The receiver starts PiConfirmActivity from the application context, so the start is read
        // from the application's shadow.
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(PiConfirmActivity.class.getName(), start.getComponent().getClassName());
        return Robolectric.buildActivity(PiConfirmActivity.class, start).setup();
    }

    @Test
    public void theConfirmationRunsOnceAndASessionLeftWithoutResultIsReportedAborted() {
        Intent confirmation = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        ActivityController<PiConfirmActivity> controller = confirm(confirmation);
        PiConfirmActivity activity = controller.get();
        // The confirmation is launched for a result and keeps its action.
        Intent launched = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(confirmation.getAction(), launched.getAction());
        // A recreated screen does not ask again.
        controller.recreate();
        // Takes every start-for-result of the recreated screen out of the queue; none of them may
        // be the confirmation.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(controller.get()).getNextStartedActivityForResult()) != null; ) {
            assertFalse(confirmation.getAction().equals(next.intent.getAction()));
        }

        // A cancelled result with no data makes the screen finish.
        shadowOf(controller.get()).receiveResult(launched, Activity.RESULT_CANCELED, null);
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        // Runs what the destroy posted, which records the session as aborted under id 7.
        ShadowLooper.idleMainLooper();
        assertEquals(Integer.valueOf(PackageInstaller.STATUS_FAILURE_ABORTED), PiInstaller.results.get(7));
    }

    @Test
    public void aConfirmationThatCannotStartFailsTheSessionWithStatus322() {
        // With checkActivities on, starting an intent that no registered activity handles throws,
        // and nothing handles CONFIRM_INSTALL here, so the launch fails.
        shadowOf(app).checkActivities(true);
        ActivityController<PiConfirmActivity> controller = confirm(new Intent("android.content.pm.action.CONFIRM_INSTALL"));
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        ShadowLooper.idleMainLooper();
        // Reported once, as -322: finishing after it reports nothing more.
        assertEquals(Integer.valueOf(-322), PiInstaller.results.get(7));
    }

    private ComponentName installActivity(String pkg, String name, String action, String mimeType) {
        // Registers a fake exported and enabled activity for a test package.
        ComponentName component = new ComponentName(pkg, name);
        ActivityInfo info = shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        info.exported = true;
        info.enabled = true;
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // With a MIME type, the filter matches that data type; without one, it matches the
            // "market" scheme, as a store's details page would.
            if (mimeType != null) filter.addDataType(mimeType);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        if (mimeType == null) filter.addDataScheme("market");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        return component;
    }

    private Intent bridge() {
        // BridgeActivity must finish at once, and the intent it started is the hand-over the test
        // inspects.
        Intent intent = new Intent(app, BridgeActivity.class).putExtra("key.action", 1).putExtra("key.file", apk.getPath());
        BridgeActivity activity = Robolectric.buildActivity(BridgeActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        return nextStarted(activity);
    }

    @Test
    public void theBridgeHandsAnApkToTheStockInstallerElseAnyViewerElseTheStorePage() {
        // Each later step adds to the package state left by the step before it, so the order of
        // the three checks matters.
        shadowOf(app).checkActivities(true);
        // Any viewer of APKs: here the app's own install screen.
        Intent any = bridge();
        // With ApkxActivity as the only APK viewer, the bridge sends an implicit intent: no
        // component, the APK MIME type, a content URI and a read grant.
        assertEquals(null, any.getComponent());
        assertEquals("application/vnd.android.package-archive", any.getType());
        assertEquals("content", any.getData().getScheme());
        assertTrue((any.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // With the app's own screen disabled, no APK viewer is left, so the bridge falls back to
        // the store details page for the app's own package.
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, ApkxActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        installActivity("org.store", "org.store.Details", Intent.ACTION_VIEW, null);
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), bridge().getData());

        installActivity("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity",
                Intent.ACTION_VIEW, "application/vnd.android.package-archive");
        // Once a stock package installer is registered, the bridge targets it by explicit
        // component.
        assertEquals("com.android.packageinstaller.PackageInstallerActivity", bridge().getComponent().getClassName());
    }
}
