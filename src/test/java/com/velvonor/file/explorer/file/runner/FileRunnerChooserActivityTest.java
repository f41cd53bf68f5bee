/*
 * Drives the Open with flow end to end. ViewUtils starts FileRunnerChooserActivity from a host
 * activity, and the test builds the chooser from that started intent. installViewer registers apps
 * with Robolectric's package manager so that queries for a MIME type find them. file writes a
 * one-byte file and wraps its provider URI as a DocumentInfo. Each test first clears the saved
 * default runners, since a saved default makes the chooser open that app without its list.
 * Outcomes are read from the apps the chooser lists, the intent it starts, and whether it
 * finishes.
 */
package com.velvonor.file.explorer.file.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.provider.ExternalStorageProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.util3.ViewUtils;
import model.DocumentInfo;

/** "Open with": the apps that view or edit a file, the saved default, the usage order and the edge cases. */
@RunWith(RobolectricTestRunner.class)
public class FileRunnerChooserActivityTest extends AppHostTest {
    private Application app;
    /** The screen that opens files, as DocumentsActivity does. */
    private Activity host;
    private File storage;

    @Before
    public void setUp() {
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        app = RuntimeEnvironment.getApplication();
        storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        RunnerDatabase.clearDefaultRunners();
        // A plain Activity is the host; only its record of started activities is read.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Up to 1000 rounds of a 10 ms sleep plus 10 ms of main-looper time, about 10 s of sleeping
     * before the assert fails.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    /** An installed app whose activity views the given type. */
    private ComponentName installViewer(String pkg, String label, String mimeType) throws Exception {
        ComponentName component = new ComponentName(pkg, pkg + ".Viewer");
        // The ActivityInfo returned is changed in place. An activity must be exported and enabled
        // for an intent from another app to resolve to it.
        ActivityInfo activity = shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        activity.exported = true;
        activity.enabled = true;
        // nonLocalizedLabel is the label the chooser lists, such as Alpha.
        activity.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(mimeType);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        return component;
    }

    private DocumentInfo file(String name) throws IOException {
        File file = new File(storage, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A single byte of content; the tests tell files apart by name and extension.
            out.write(1);
        }
        return DocumentInfo.fromUri(ExternalStorageProvider.getUriForPath(file.getAbsolutePath()));
    }

    /** Opens doc the way DocumentsActivity.openFile does and runs the chooser it starts. */
    private FileRunnerChooserActivity open(DocumentInfo doc) throws InterruptedException {
        ViewUtils helper = ViewUtils.instance;
        // The chooser is started from host rather than run, so the test reads its intent back and
        // builds the activity itself.
        helper.startFileRunnerChooser(host, doc, helper.createViewIntent(host, doc, null, null), false);
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(FileRunnerChooserActivity.class.getName(), chooser.getComponent().getClassName());
        FileRunnerChooserActivity activity = Robolectric.buildActivity(FileRunnerChooserActivity.class, chooser)
                .setup().get();
        // The chooser either finishes at once (it opened an app directly or found none) or builds
        // its adapter to show the list.
        waitFor(() -> activity.isFinishing() || activity.adapter != null);
        return activity;
    }

    private static List<String> labels(FileRunnerChooserActivity activity) {
        List<String> labels = new ArrayList<>();
        for (FileRunnerChooserActivity.AppInfo app : activity.appList) labels.add(app.label.toString());
        return labels;
    }

    /**
     * The chooser may start the chosen app from itself or through the application, so both records
     * are checked. Null means neither started anything.
     */
    private Intent started(FileRunnerChooserActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null ? next : shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void listsOwnViewerFirstThenTheAppLastUsedJustOnce() throws Exception {
        installViewer("org.alpha", "Alpha", "image/*");
        ComponentName beta = installViewer("org.beta", "Beta", "image/*");
        DocumentInfo photo = file("photo.jpg");

        FileRunnerChooserActivity first = open(photo);
        // The app's own viewer heads the list for a picture.
        assertEquals("com.velvonor.file.explorer", first.appList.get(0).component.getPackageName());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.recycler_view);
        // Measuring and laying out the list by hand gives it the view holders that the click below
        // needs.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        int betaRow = labels(first).indexOf("Beta");
        list.findViewHolderForAdapterPosition(betaRow).itemView.performClick();
        assertEquals(betaRow, first.selectedIndex);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent view = started(first);
        // The started intent targets Beta and carries the file's URI as its data.
        assertEquals(beta, view.getComponent());
        assertEquals(photo.derivedUri, view.getData());
        assertTrue(first.isFinishing());

        FileRunnerChooserActivity second = open(photo);
        // On the next open, Beta, used last time, sits at position 1, right after the app's own
        // viewer.
        assertEquals(beta, second.appList.get(1).component);
    }

    @Test
    public void alwaysSavesTheDefaultThatThenOpensDirectly() throws Exception {
        ComponentName alpha = installViewer("org.alpha", "Alpha", "application/epub+zip");
        installViewer("org.beta", "Beta", "application/epub+zip");
        DocumentInfo note = file("book.epub");

        FileRunnerChooserActivity first = open(note);
        // Only the two installed apps are offered for EPUB, with no viewer of the app's own.
        assertEquals(Arrays.asList("Alpha", "Beta"), labels(first));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The first "always" explains itself once before it opens the app.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Alpha, first in the list, is the app that opens.
        assertEquals(alpha, started(first).getComponent());

        FileRunnerChooserActivity second = open(note);
        // With Alpha saved as the default for this type, the second chooser opens it without ever
        // building its list adapter.
        waitFor(second::isFinishing);
        assertEquals(alpha, started(second).getComponent());
        assertNull(second.adapter);
    }

    @Test
    public void aSingleCandidateOpensDirectly() throws Exception {
        ComponentName alpha = installViewer("org.alpha", "Alpha", "application/epub+zip");
        FileRunnerChooserActivity chooser = open(file("single.epub"));
        waitFor(chooser::isFinishing);
        // With one matching app there is nothing to choose, so that app is started directly.
        assertEquals(alpha, started(chooser).getComponent());
    }

    @Test
    public void noCandidateToastsAndCloses() throws Exception {
        FileRunnerChooserActivity chooser = open(file("lonely.epub"));
        waitFor(chooser::isFinishing);
        // No app handles EPUB here, so the chooser shows the no-application toast and starts
        // nothing.
        assertEquals(app.getString(R.string.toast_no_application), ShadowToast.getTextOfLatestToast());
        assertNull(started(chooser));
    }
}
