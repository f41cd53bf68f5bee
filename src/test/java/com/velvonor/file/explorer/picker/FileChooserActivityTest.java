/*
 * Drives FileChooserActivity under Robolectric against a small primary external storage built in
 * setUp: a Documents/Old folder and three small files at the root. Each test builds the activity
 * from an intent and, through start, waits until the breadcrumb names a folder and the adapter
 * holds rows. It then acts through the views a user touches: list rows via tap, the latest
 * dialog's positive button, and breadcrumb items. Results are read back from the Robolectric
 * shadow as a result code and an intent whose URIs docUri builds. The controller field is shared
 * with tearDown, which closes whatever activity a test left open.
 */
package com.velvonor.file.explorer.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.provider.ExternalStorageProvider;
import com.velvonor.file.explorer.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import actions.ChooserActions;
import app.prefs.PrefStore;
import model.DocumentInfo;

/** The file picker as other apps and the app itself start it: browse, check, confirm, and what it answers. */
@RunWith(RobolectricTestRunner.class)
public class FileChooserActivityTest extends AppHostTest {
    /**
     * Set by start or directly by a test; tearDown reads it to close the activity, so a test that
     * builds the activity itself must also assign it here.
     */
    private ActivityController<FileChooserActivity> controller;
    private File storage;

    @Before
    public void setUp() throws Exception {
        // Registers the external storage path with Robolectric so it counts as a mounted volume;
        // everything below is created under it.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        storage = Environment.getExternalStorageDirectory();
        // mkdirs creates both levels, so opening Documents shows the Old child that
        // aFolderOpensInFileModeAndConfirmStaysRefused waits for.
        new File(storage, "Documents/Old").mkdirs();
        write(new File(storage, "notes.txt"));
        write(new File(storage, "todo.txt"));
        write(new File(storage, "photo.png"));
        // Marked as agreed so the picker goes straight to browsing; privacyStepComesFirst turns
        // this back off before building its own activity.
        PrefStore.putBoolean("agree_privacy_policy", true);
        FileApp.instance.init();
    }

    @After
    public void tearDown() {
        // The guard covers tests that never built an activity and activities that are already
        // destroyed.
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
    }

    /**
     * Every file gets the same four bytes of text; tests tell files apart only by name.
     */
    private static void write(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("text".getBytes());
        }
    }

    /**
     * Polls up to 1000 times, 10 ms apart (about 10 seconds), draining the main looper after each
     * sleep so posted results reach the views; the final assert fails the test if the condition
     * never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private FileChooserActivity start(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(FileChooserActivity.class, intent).setup();
        FileChooserActivity picker = controller.get();
        // Loading finishes asynchronously, so start returns only once the breadcrumb shows a
        // folder name and at least one row is bound.
        waitFor(() -> currentFolder(picker) != null && picker.adapter.getItemCount() > 0);
        return picker;
    }

    /** The last breadcrumb item: the name of the folder shown. */
    private static String currentFolder(FileChooserActivity picker) {
        // Each child is cast to TextView; an empty layout gives null, which start and the waits
        // treat as not loaded yet.
        android.widget.LinearLayout items = picker.binding.c.stackLayout;
        int count = items.getChildCount();
        return count == 0 ? null : ((android.widget.TextView) items.getChildAt(count - 1)).getText().toString();
    }

    /**
     * Reads the display name column of each adapter row in adapter order, so indexOf on the result
     * is the adapter position that tap needs.
     */
    private static List<String> names(FileChooserActivity picker) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < picker.adapter.getItemCount(); i++) {
            Cursor c = picker.adapter.getCursor(i);
            names.add(DocumentInfo.getString(c, DocumentsContract.Document.COLUMN_DISPLAY_NAME));
        }
        return names;
    }

    /** Taps the row of the named document, as a user does. */
    private static void tap(FileChooserActivity picker, String name) throws Exception {
        int position = names(picker).indexOf(name);
        assertTrue(name, position >= 0);
        // A RecyclerView binds no view holders until it is measured and laid out; the fixed 1080
        // by 1600 box gives the rows room, so findViewHolderForAdapterPosition returns the tapped
        // row's holder.
        RecyclerView list = picker.binding.h;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Drains the work the click posted to the main looper before the caller asserts on checked
        // state or buttons.
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog dialog() {
        // The confirm button lives on an AlertDialog; getLatestDialog returns the most recently
        // shown dialog, and the cast fails if that dialog is of another type.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static Uri docUri(String relativePath) {
        // Builds the URI the picker should answer with: the primary volume's document id is the
        // path relative to the storage root after the "primary:" prefix, so docUri("notes.txt")
        // names the root's notes.txt.
        return DocumentsContract.buildDocumentUri(ExternalStorageProvider.AUTHORITY, "primary:" + relativePath);
    }

    @Test
    public void anotherAppGetsAFileOfItsType() throws Exception {
        Intent get = new Intent(Intent.ACTION_GET_CONTENT).setType("text/plain")
                .addCategory(Intent.CATEGORY_OPENABLE);
        // Resolving the implicit intent checks the manifest: an openable text/plain GET_CONTENT
        // must land on FileChooserActivity, and the test then starts it explicitly by that
        // resolved name.
        ResolveInfo handler = FileApp.instance.getPackageManager().resolveActivity(get, 0);
        assertEquals(FileChooserActivity.class.getName(), handler.activityInfo.name);

        FileChooserActivity picker = start(get.setClassName(FileApp.instance, handler.activityInfo.name));
        // Folders and the files of the asked type only.
        List<String> shown = names(picker);
        assertTrue(shown.contains("Documents"));
        assertTrue(shown.contains("notes.txt"));
        assertFalse(shown.contains("photo.png"));
        // Nothing is checked yet, so confirm stays disabled until a file row is tapped.
        assertFalse(dialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());

        tap(picker, "notes.txt");
        assertTrue(dialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Confirm answers RESULT_OK with the single chosen document's URI as the intent data, and
        // finishes the picker.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(docUri("notes.txt"), shadowOf(picker).getResultIntent().getData());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void severalFilesComeBackInTheStream() throws Exception {
        // With EXTRA_ALLOW_MULTIPLE, a second tap adds to the checked set instead of replacing the
        // first.
        FileChooserActivity picker = start(new Intent(Intent.ACTION_GET_CONTENT).setType("text/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true).setClass(FileApp.instance, FileChooserActivity.class));
        tap(picker, "notes.txt");
        tap(picker, "todo.txt");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Several documents come back as an EXTRA_STREAM list, not as getData; the check looks for
        // both URIs without depending on their order.
        ArrayList<Uri> stream = shadowOf(picker).getResultIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, stream.size());
        assertTrue(stream.contains(docUri("notes.txt")) && stream.contains(docUri("todo.txt")));
    }

    @Test
    public void aFolderOpensInFileModeAndConfirmStaysRefused() throws Exception {
        // The app's own ACTION_CHOOSE picks a file, so tapping a folder navigates into it instead
        // of checking it.
        FileChooserActivity picker = start(new Intent(ChooserActions.ACTION_CHOOSE)
                .setClass(FileApp.instance, FileChooserActivity.class));
        tap(picker, "Documents");
        // Navigation is asynchronous too: wait until the breadcrumb's last item reads Documents
        // and the Old subfolder is listed.
        waitFor(() -> "Documents".equals(currentFolder(picker)) && names(picker).contains("Old"));
        // A folder is opened, not checked: file mode has nothing to answer yet.
        assertEquals(0, picker.choiceHelper.getCheckedCount());
        assertFalse(dialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());

        // The breadcrumb's item before the last goes back up to the storage root.
        android.widget.LinearLayout items = picker.binding.c.stackLayout;
        // getChildCount() - 2 is the item before the current folder, here the storage root;
        // tapping it reloads the root, where notes.txt is listed again.
        items.getChildAt(items.getChildCount() - 2).performClick();
        waitFor(() -> names(picker).contains("notes.txt"));
    }

    @Test
    public void saveModeAnswersTheFolderAndTheName() throws Exception {
        // ACTION_SAVE picks a destination folder; the key.name extra carries the file name the
        // caller proposes.
        FileChooserActivity picker = start(new Intent(ChooserActions.ACTION_SAVE).putExtra("key.name", "report.txt")
                .setClass(FileApp.instance, FileChooserActivity.class));
        // Picking a folder: files are not listed, and the current folder can be confirmed.
        assertFalse(names(picker).contains("notes.txt"));
        tap(picker, "Documents");
        waitFor(() -> "Documents".equals(currentFolder(picker)));
        // In save mode confirm is enabled with nothing checked, because the answer is the folder
        // now shown.
        assertTrue(dialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent result = shadowOf(picker).getResultIntent();
        // The folder comes back as the data URI, and the proposed name comes back unchanged under
        // the same key.
        assertEquals(docUri("Documents"), result.getData());
        assertEquals("report.txt", result.getStringExtra("key.name"));
    }

    @Test
    public void privacyStepComesFirst() {
        // Overrides the agreement set in setUp, and builds the activity without start, because no
        // list is expected while the privacy step is pending.
        PrefStore.putBoolean("agree_privacy_policy", false);
        controller = Robolectric.buildActivity(FileChooserActivity.class, new Intent(Intent.ACTION_GET_CONTENT)
                .setType("*/*").setClass(FileApp.instance, FileChooserActivity.class)).setup();
        FileChooserActivity picker = controller.get();

        // The privacy step is SplashActivity started for a result with extra.delay_finish set, and
        // no picker dialog is shown before it returns.
        Intent privacy = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(SplashActivity.class.getName(), privacy.getComponent().getClassName());
        assertTrue(privacy.getBooleanExtra("extra.delay_finish", false));
        assertNull(ShadowDialog.getLatestDialog());

        // The user left the privacy step without agreeing: the picker closes.
        shadowOf(picker).receiveResult(privacy, Activity.RESULT_CANCELED, null);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aTypeThatIsAFolderIsRefused() {
        // A directory MIME type is refused: the picker shows a toast and finishes during setup,
        // before any list loads.
        controller = Robolectric.buildActivity(FileChooserActivity.class, new Intent(Intent.ACTION_GET_CONTENT)
                .setType(DocumentsContract.Document.MIME_TYPE_DIR)
                .setClass(FileApp.instance, FileChooserActivity.class)).setup();
        assertTrue(controller.get().isFinishing());
        assertNotNull(org.robolectric.shadows.ShadowToast.getLatestToast());
    }
}
