/*
 * Drives the explorer's directory page under Robolectric to check file operations end to end, on
 * real files under an "ops-test" folder in the emulated external storage. Each test opens the main
 * activity on a folder through openPage, then fires menu actions, dialogs or tasks and checks both
 * what the page lists and what is on disk. Background work is awaited with waitFor, which polls a
 * condition while running the main looper so that results posted back from worker threads are
 * applied. Some state is static and shared across tests, such as the task store, the analyzer host
 * state, toasts and the clipboard, so tests reset or clean up what they touch. The activity built
 * by openPage is kept in fields so tearDown can destroy it.
 */
package app.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.provider.ExternalStorageProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import fragment.DirectoryFragment;
import model.DocumentInfo;

/** Create, rename, copy/move, delete, details/checksum and bookmarks, as the directory page runs them. */
@RunWith(RobolectricTestRunner.class)
public class FileOperationsTest extends AppHostTest {
    /**
     * Set only by openPage, so it stays null in a test that never opens a page; tearDown checks
     * for that.
     */
    private ActivityController<DocumentsActivity> controller;
    private DocumentsActivity activity;
    /**
     * The base folder for every test, created in setUp; tests build their source, target and
     * bookmark folders beneath it.
     */
    private File dir;

    @Before
    public void setUp() {
        // Registers the emulated external storage directory with Robolectric so that files written
        // under it are real files on disk.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        dir = new File(Environment.getExternalStorageDirectory(), "ops-test");
        // The result of mkdirs is ignored, so a folder that already exists is fine.
        dir.mkdirs();
    }

    @After
    public void tearDown() {
        // The activity is torn down only if a test opened one and it is not already destroyed;
        // pause and stop run first so the lifecycle steps stay in order.
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
    }

    /**
     * Polls up to 1000 times with a 10 ms sleep, so about ten seconds plus looper time. Each pass
     * idles the main looper so work posted from background threads runs. The condition is checked
     * once more after the loop, and the assert fails the test if it never became true.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Parent folders are made first, so a path such as src/a.txt needs no separate mkdirs. The
     * text is written as UTF-8 and replaces any existing content. The same File is returned so
     * callers can keep it.
     */
    static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    /**
     * Builds the DocumentInfo from the storage provider's URI for the path, without a content
     * resolver; aFailedCopyShowsTheErrorAndRetries uses the resolver overload instead.
     */
    static DocumentInfo doc(File file) {
        return DocumentInfo.fromUri(ExternalStorageProvider.getUriForPath(file.getAbsolutePath()));
    }

    /** The main screen with a directory page on folder, its list loaded. */
    private DirectoryFragment openPage(File folder) throws Exception {
        // setup runs create, start and resume, and visible attaches the window so that views get
        // laid out and can be clicked.
        controller = Robolectric.buildActivity(DocumentsActivity.class).setup().visible();
        ShadowLooper.idleMainLooper();
        activity = controller.get();
        // The roots load asynchronously, and openRootOrDocument needs a primary root that is not
        // null.
        waitFor(() -> activity.roots.getPrimaryRoot() != null);
        activity.openRootOrDocument(activity.roots.getPrimaryRoot(), doc(folder));
        ShadowLooper.idleMainLooper();
        // Waits until a page with a view exists and is also the tab manager's current fragment, so
        // a page that is not being shown is never returned.
        waitFor(() -> page(activity) != null && activity.tabManager.fragment == page(activity));
        DirectoryFragment page = page(activity);
        // Only the view is awaited here. Tests that need particular rows wait for them with
        // waitForRow.
        waitFor(() -> page.getView() != null);
        return page;
    }

    /**
     * Returns the first DirectoryFragment with a view among the activity's top-level fragments, or
     * null, which waitFor treats as not ready yet.
     */
    private static DirectoryFragment page(DocumentsActivity activity) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DirectoryFragment && f.getView() != null) return (DirectoryFragment) f;
        }
        return null;
    }

    /**
     * Reads the adapter's items, not the RecyclerView, so rows do not need to be laid out; the
     * order follows the adapter.
     */
    private static List<String> names(DirectoryFragment page) {
        List<String> names = new ArrayList<>();
        for (DocumentInfo d : page.adapter.items) names.add(d.displayName);
        return names;
    }

    /** Taps the folder row named name and waits for its list. */
    private static void openRow(DirectoryFragment page, String name) throws Exception {
        // The row has to be loaded into the adapter before it can be opened.
        waitForRow(page, name);
        // A copy is iterated so that the loop is unaffected if opening the document changes the
        // adapter's list.
        for (DocumentInfo d : new ArrayList<>(page.adapter.items)) {
            if (name.equals(d.displayName)) page.openDocument(d);
        }
        ShadowLooper.idleMainLooper();
        // Done when the opened folder is on top of the page's stack and its own name has left the
        // list, meaning the child listing has replaced the parent's. For example, opening "dst"
        // from ops-test pushes dst and removes the "dst" row. A folder that contains an entry with
        // its own name would never meet this condition.
        waitFor(() -> name.equals(page.stack.peek().displayName) && !names(page).contains(name));
    }

    private static void waitForRow(DirectoryFragment page, String name) throws Exception {
        waitFor(() -> names(page).contains(name));
    }

    /**
     * Returns null when no snackbar text view is found, so the comparisons fail instead of
     * throwing.
     */
    private static String snackbarText(DocumentsActivity activity) {
        return findText(activity.findViewById(com.google.android.material.R.id.snackbar_text));
    }

    private static String findText(View view) {
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    private static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ShadowDialog returns the last dialog shown; anything other than an AppCompat AlertDialog
        // fails here.
        assertTrue(dialog instanceof AlertDialog);
        return (AlertDialog) dialog;
    }

    private void clickOk(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the looper so the button's handler, and whatever it posts, has run before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }

    // 5. Create

    @Test
    public void createFolderFromMenuShowsItInTheList() throws Exception {
        DirectoryFragment page = openPage(dir);
        // A fake menu item feeds the action straight to the activity's handler. The looper is
        // idled before reading the dialog so that it has been shown.
        activity.handleMenuAction(new RoboMenuItem(R.id.menu_create_dir));
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = latestAlert();
        ((EditText) dialog.findViewById(R.id.name)).setText("Photos");
        clickOk(dialog);

        // The row appears only after the folder is created and the list reloads. isDirectory then
        // checks that a folder was made, not a file.
        waitForRow(page, "Photos");
        assertTrue(new File(dir, "Photos").isDirectory());
        assertEquals(activity.getString(R.string.create_some_successful, "Photos"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void createFolderWithEmptyNameShowsTheError() throws Exception {
        openPage(dir);
        activity.handleMenuAction(new RoboMenuItem(R.id.menu_create_dir));
        ShadowLooper.idleMainLooper();
        clickOk(latestAlert());
        // Advances the main looper clock by a second so that work posted with a delay runs before
        // the snackbar is read.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        assertEquals(activity.getString(R.string.create_error), snackbarText(activity));
        // A rejected name creates nothing at all, so ops-test has no entries.
        assertEquals(0, dir.list().length);
    }

    @Test
    public void createFileNamesItAndListsIt() throws Exception {
        DirectoryFragment page = openPage(dir);
        activity.handleMenuAction(new RoboMenuItem(R.id.menu_create_file));
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = latestAlert();
        ((EditText) dialog.findViewById(R.id.name)).setText("notes.txt");
        clickOk(dialog);

        waitForRow(page, "notes.txt");
        // isFile tells this result apart from the create-folder menu's.
        assertTrue(new File(dir, "notes.txt").isFile());
    }

    // 6. Rename

    @Test
    public void renameOneFromTheRowMenu() throws Exception {
        write(new File(dir, "a.txt"), "a");
        DirectoryFragment page = openPage(dir);
        waitForRow(page, "a.txt");
        // Only a.txt is in the folder, so the selection holds one document.
        ArrayList<DocumentInfo> docs = new ArrayList<>(page.adapter.items);
        page.handleMenuAction(new RoboMenuItem(R.id.menu_rename), docs);
        AlertDialog dialog = latestAlert();
        // The name field in this dialog is looked up with no id of its own: it is the first child
        // of AppCompat's custom panel.
        EditText name = (EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        name.setText("b.txt");
        clickOk(dialog);

        waitForRow(page, "b.txt");
        assertFalse(new File(dir, "a.txt").exists());
        assertEquals(activity.getString(R.string.rename_successful), ShadowToast.getTextOfLatestToast());
    }
    @Test
    public void batchRenameReplaceAppendAndNumberWithPreview() throws Exception {
        write(new File(dir, "img_a.jpg"), "a");
        write(new File(dir, "img_b.jpg"), "b");
        DirectoryFragment page = openPage(dir);
        // Both files have to be loaded so the selection passed on the next step holds two
        // documents.
        waitFor(() -> page.adapter.items.size() == 2);
        page.handleMenuAction(new RoboMenuItem(R.id.menu_rename), new ArrayList<>(page.adapter.items));
        AlertDialog dialog = latestAlert();
        TextView preview = dialog.findViewById(R.id.tv_example);
        android.widget.Spinner type = dialog.findViewById(R.id.spinner_rename_type);

        // Replace: the preview shows the first file's new name.
        ((EditText) dialog.findViewById(R.id.input_replace_from)).setText("img_");
        ((EditText) dialog.findViewById(R.id.input_replace_to)).setText("photo_");
        // Only the first selected file is previewed: img_a.jpg with "img_" replaced by "photo_"
        // gives photo_a.jpg.
        assertEquals("photo_a.jpg", preview.getText().toString());
        // Append at the end.
        type.setSelection(1);
        ((android.widget.RadioGroup) dialog.findViewById(R.id.rg_append_pos)).check(R.id.rb_append_end);
        ((EditText) dialog.findViewById(R.id.input_append_text)).setText("_x");
        // Spinner index 1 is append mode; "_x" goes in front of the extension, so img_a.jpg
        // becomes img_a_x.jpg.
        assertEquals("img_a_x.jpg", preview.getText().toString());
        // Number from 5 at the end; the second file gets 6.
        type.setSelection(2);
        ((android.widget.RadioGroup) dialog.findViewById(R.id.rg_format_pos)).check(R.id.rb_format_end);
        ((EditText) dialog.findViewById(R.id.input_custom_format)).setText("pic");
        ((EditText) dialog.findViewById(R.id.input_format_number)).setText("5");
        // Spinner index 2 replaces the base name with the text plus the starting number and keeps
        // the extension: "pic" and 5 give pic5.jpg.
        assertEquals("pic5.jpg", preview.getText().toString());

        clickOk(dialog);
        // Waiting for pic6.jpg and then asserting pic5.jpg checks that both renames ran, not just
        // the first.
        waitFor(() -> new File(dir, "pic6.jpg").exists());
        assertTrue(new File(dir, "pic5.jpg").exists());
        waitForRow(page, "pic5.jpg");
        // The count toast is formatted with 2 and 2 for two files selected and renamed.
        assertEquals(activity.getString(R.string.renamed_count, 2, 2), ShadowToast.getTextOfLatestToast());
    }

    // 7. Copy and move

    private MoveFragment startPaste(DirectoryFragment page, int action) {
        // Every loaded item becomes the selection. Idling the looper lets the paste panel's
        // fragment transaction commit before it is looked up in the activity's fragment manager.
        page.handleMenuAction(new RoboMenuItem(action), new ArrayList<>(page.adapter.items));
        ShadowLooper.idleMainLooper();
        MoveFragment panel = MoveFragment.findMoveFragment(activity.getSupportFragmentManager());
        assertNotNull(panel);
        return panel;
    }

    @Test
    public void copyPastesIntoTheChosenFolderThenToastsAndNotifies() throws Exception {
        File src = new File(dir, "src");
        write(new File(src, "a.txt"), "hello");
        File dst = new File(dir, "dst");
        dst.mkdirs();
        DirectoryFragment page = openPage(src);
        waitForRow(page, "a.txt");
        MoveFragment panel = startPaste(page, R.id.menu_copy);

        // The panel stays open while the page moves to ops-test and then into dst, and its path
        // follows the folder the page shows.
        page.openDocument(doc(dir));
        openRow(page, "dst");
        // dst is not inside the copied selection, so the panel shows its absolute path and enables
        // the confirm button.
        assertEquals(dst.getAbsolutePath(), panel.pathView.getText().toString());
        assertTrue(panel.confirmButton.isEnabled());
        panel.confirmButton.performClick();

        // Waits for the copied file and also for an empty task store, so the task has finished and
        // left the store before its toast and notification are checked.
        waitFor(() -> new File(dst, "a.txt").isFile() && app.tasks.TaskStore.list().isEmpty());
        ShadowLooper.idleMainLooper();
        // A copy leaves the source in place, unlike the cut test below.
        assertTrue(new File(src, "a.txt").isFile());
        assertEquals(activity.getString(R.string.copy_successful), ShadowToast.getTextOfLatestToast());
        android.app.NotificationManager nm = (android.app.NotificationManager)
                activity.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The last notification posted is the one for this copy, and its title must be the success
        // text.
        List<android.app.Notification> shown = org.robolectric.Shadows.shadowOf(nm).getAllNotifications();
        assertEquals(activity.getString(R.string.copy_successful),
                shown.get(shown.size() - 1).extras.getString(android.app.Notification.EXTRA_TITLE));
        // The pasted panel closed.
        assertNull(MoveFragment.findMoveFragment(activity.getSupportFragmentManager()));
    }

    @Test
    public void cutMovesAndANameClashGetsANumber() throws Exception {
        File src = new File(dir, "src");
        write(new File(src, "a.txt"), "new");
        File dst = new File(dir, "dst");
        write(new File(dst, "a.txt"), "old");
        DirectoryFragment page = openPage(src);
        waitForRow(page, "a.txt");
        MoveFragment panel = startPaste(page, R.id.menu_cut);
        // Opens dst directly from its document rather than tapping rows as the copy test does.
        page.openDocument(doc(dst));
        ShadowLooper.idleMainLooper();
        panel.confirmButton.performClick();

        // dst already holds a.txt, so the moved file lands as "a (1).txt" instead of replacing it.
        waitFor(() -> new File(dst, "a (1).txt").isFile() && app.tasks.TaskStore.list().isEmpty());
        ShadowLooper.idleMainLooper();
        assertFalse(new File(src, "a.txt").exists());
        // The existing a.txt keeps its "old" content, which shows that the clash did not overwrite
        // it.
        assertEquals("old", new String(java.nio.file.Files.readAllBytes(new File(dst, "a.txt").toPath())));
        assertEquals(activity.getString(R.string.cut_successful), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFolderCannotBePastedIntoItself() throws Throwable {
        File folder = new File(dir, "folder");
        new File(folder, "sub").mkdirs();
        DirectoryFragment page = openPage(dir);
        waitForRow(page, "folder");
        MoveFragment panel = startPaste(page, R.id.menu_copy);
        openRow(page, "folder");
        openRow(page, "sub");
        // With the page inside folder/sub, the target is within the copied folder, so the path
        // view shows the refusal text and confirm is disabled.
        assertEquals(activity.getString(R.string.cant_copy_dir_to_self_sub_dir), panel.pathView.getText().toString());
        assertFalse(panel.confirmButton.isEnabled());
        // A sibling whose name only starts with the folder's takes the paste.
        File sibling = new File(dir, "folder2");
        sibling.mkdirs();
        // The path of folder2 begins with the text of folder's path but is not beneath it, so a
        // check done on plain string prefixes would refuse it.
        page.openDocument(doc(sibling));
        ShadowLooper.idleMainLooper();
        assertEquals(sibling.getAbsolutePath(), panel.pathView.getText().toString());
        assertTrue(panel.confirmButton.isEnabled());
        // The task refuses it too, before anything is counted or copied.
        app.task.CopyTask task = new app.task.CopyTask(new app.task.CopyTask.TaskParams(
                doc(new File(folder, "sub")), java.util.Collections.singletonList(doc(folder)), false, null));
        // doInBackground runs synchronously on the test thread. fail() throws an AssertionError,
        // which the catch below also takes, so it is the instanceof check that makes a missing
        // exception fail the test.
        try {
            task.doInBackground();
            org.junit.Assert.fail();
        } catch (Throwable expected) {
            assertTrue(expected instanceof IllegalStateException);
        }
        // The sibling takes the copy too.
        assertEquals(Boolean.TRUE, new app.task.CopyTask(new app.task.CopyTask.TaskParams(
                doc(sibling), java.util.Collections.singletonList(doc(folder)), false, null)).doInBackground());
        // The copy recreates folder, with its sub folder, under the sibling.
        assertTrue(new File(sibling, "folder/sub").isDirectory());
    }

    @Test
    public void progressDialogShowsTheStepAndHidingMakesAFloatingCard() throws Exception {
        File src = new File(dir, "src");
        write(new File(src, "a.txt"), "hello");
        DirectoryFragment page = openPage(dir);
        // The task is built but never started. Adding it to the store under its taskId is what the
        // dialog, the floating card and the cancel below are keyed by.
        app.task.CopyTask task = new app.task.CopyTask(new app.task.CopyTask.TaskParams(
                doc(dir), java.util.Collections.singletonList(doc(new File(src, "a.txt"))), false, null));
        app.tasks.TaskStore.add(task);
        app.progress.ProgressInfo info = task.progress;
        // The progress fields are filled by hand so the texts can be checked against known
        // numbers: 1000 of 4000 bytes and 500 of 2000 are both 25%.
        info.status = 1;
        info.totalLength = 4000;
        info.totalProgress = 1000;
        info.totalCount = 4;
        info.currentCount = 1;
        info.currentName = "a.txt";
        info.currentLength = 2000;
        info.currentProgress = 500;
        info.speed = 100;
        // 3725 seconds is 1 h 2 min 5 s, which is shown as 01:02:05; a speed of 100 shows as
        // "100B/s".
        info.leftTime = 3725;
        app.progress.ProgressDialog dialog = app.progress.ProgressDialog.showDialog(activity, task.getTitle(), task.taskId, info);
        ShadowLooper.idleMainLooper();

        assertEquals(activity.getString(R.string.name) + ": a.txt", dialog.taskNameText.getText().toString());
        // From is the source file's parent folder and To is the target folder, each with a
        // trailing slash.
        assertEquals(activity.getString(R.string.from) + ": " + src.getAbsolutePath() + "/", dialog.fromText.getText().toString());
        assertEquals(activity.getString(R.string.to) + ": " + dir.getAbsolutePath() + "/", dialog.toText.getText().toString());
        assertEquals("25%", dialog.totalPercentText.getText().toString());
        assertEquals("25%", dialog.currentPercentText.getText().toString());
        assertEquals(activity.getString(R.string.left_time) + ": 01:02:05", dialog.leftTimeText.getText().toString());
        assertEquals("100B/s", dialog.speedText.getText().toString());

        // Hide: the running task goes on as a floating card; a drag moves it, a tap opens it.
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Hiding keeps the task going: the manager holds one card per task id, and the floating
        // view must be attached to a parent.
        app.floating.FloatingTaskManager manager = app.floating.FloatingTaskManager.getInstance();
        app.floating.TaskProgressView card = manager.taskViews.get(task.taskId);
        assertNotNull(card);
        assertNotNull(manager.floatingView.getParent());
        app.floating.DraggableCardView floating = manager.floatingView;
        // The down event at (100,100) and the move to (100,160) make a 60-pixel vertical drag,
        // which has to move the card off the origin.
        floating.onInterceptTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        floating.onTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 100, 160, 0));
        assertTrue(floating.getY() != 0 || floating.getX() != 0);
        card.performClick();
        ShadowLooper.idleMainLooper();
        // Robolectric records started activities without launching them, so the test builds
        // ShowDialogActivity itself from the recorded intent.
        android.content.Intent open = org.robolectric.Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(com.velvonor.file.explorer.ui.dialog.ShowDialogActivity.class.getName(), open.getComponent().getClassName());
        com.velvonor.file.explorer.ui.dialog.ShowDialogActivity reopened =
                Robolectric.buildActivity(com.velvonor.file.explorer.ui.dialog.ShowDialogActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        // The reopened activity must show the progress dialog again for the same task id.
        app.progress.ProgressDialog again = app.progress.ProgressDialog.findDialog(reopened, task.taskId);
        assertNotNull(again);

        // Cancel stops the task.
        ((AlertDialog) again.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(task.isCancelled());
        // The task is removed from the static store so that later tests, which wait for an empty
        // store, are not held up by it.
        app.tasks.TaskStore.remove(task.taskId);
    }

    @Test
    public void aFailedCopyShowsTheErrorAndRetries() throws Exception {
        File a = write(new File(dir, "a.txt"), "hello");
        openPage(dir);
        // A file as the target offers no create, so the task fails before copying.
        File notAFolder = write(new File(dir, "b.txt"), "b");
        // The resolver overload fills the document from the provider, unlike doc(), so the target
        // carries the file's real flags.
        DocumentInfo target = DocumentInfo.fromUri(activity.getContentResolver(),
                ExternalStorageProvider.getUriForPath(notAFolder.getAbsolutePath()));
        app.task.CopyTask task = new app.task.CopyTask(new app.task.CopyTask.TaskParams(
                target, java.util.Collections.singletonList(doc(a)), false, null));
        // start runs the task on a background thread, unlike the direct doInBackground calls
        // above, and the dialog shows up on its own.
        task.start();
        waitFor(() -> {
            app.progress.ProgressDialog d = app.progress.ProgressDialog.findDialog(activity, task.taskId);
            // A failure shows up as the left-time text switching to the failed string.
            return d != null && d.leftTimeText != null
                    && activity.getString(R.string.failed).contentEquals(d.leftTimeText.getText());
        });
        app.progress.ProgressDialog dialog = app.progress.ProgressDialog.findDialog(activity, task.taskId);
        // The provider's error message is passed through to the dialog's message text.
        assertTrue(dialog.messageText.getText().toString().contains("not support op[create]"));
        android.widget.Button retry = ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.action_retry), retry.getText().toString());

        retry.performClick();
        ShadowLooper.idleMainLooper();
        // The retry is a new task with the same files, shown in a dialog of its own.
        waitFor(() -> {
            for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // The retry is recognised by a progress dialog with a larger taskId, which depends
                // on new task ids growing.
                if (f instanceof app.progress.ProgressDialog && ((app.progress.ProgressDialog) f).taskId > task.taskId) return true;
            }
            return false;
        });
    }

    // 8. Delete

    @Test
    public void deleteShowsCountedProgressThenRemovesTheEntries() throws Exception {
        File a = write(new File(dir, "a.log"), "a");
        File b = write(new File(dir, "b.log"), "b");
        openPage(dir);
        // A fresh analyzer state pointing at this activity replaces whatever an earlier test left
        // there before the dialog is built.
        app.analyze.AnalyzeHost.state = new app.analyze.AnalyzeHost.AnalyzeState();
        app.analyze.AnalyzeHost.state.context = activity;
        List<app.scan.FileEntry> items = new ArrayList<>();
        for (File f : new File[]{a, b}) items.add(new app.scan.FileEntry(f.getName(), f.getAbsolutePath(), false, 0));
        java.util.Set<app.scan.FileEntry> selected = new java.util.HashSet<>(items);
        // A stub adapter: only getItemCount is real and no views are ever created, which is enough
        // for the request to hold.
        androidx.recyclerview.widget.RecyclerView.Adapter<?> adapter = new androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
            public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p, int t) { return null; }
            public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder h, int i) { }
            public int getItemCount() { return items.size(); }
        };
        app.fileops.DeleteProgressDialog dialog = new app.fileops.DeleteProgressDialog(activity);
        // The request is given the full list, the selected set and the adapter; deleted entries
        // are later found removed from the list.
        dialog.listener = new app.fileops.DeleteProgressDialog.DeleteRequest(items, selected, adapter, null);
        dialog.show();
        TextView count = dialog.progressDialog.findViewById(R.id.tv_progress);

        // Done when the list is empty and the progress dialog has closed. By then the counter
        // reads "2/2", two of two deleted.
        waitFor(() -> items.isEmpty() && !dialog.progressDialog.isShowing());
        assertEquals("2/2", count.getText().toString());
        assertFalse(a.exists());
        assertFalse(b.exists());
        // The completion toast is formatted with 2 and 0.
        assertEquals(activity.getString(R.string.fa_delete_complete_msg, 2, 0), ShadowToast.getTextOfLatestToast());
    }

    // 9. Details and checksum

    @Test
    public void detailsShowSizeDatePathAndCopyThePath() throws Exception {
        File a = write(new File(dir, "a.txt"), "hello");
        DirectoryFragment page = openPage(dir);
        waitForRow(page, "a.txt");
        page.handleMenuAction(new RoboMenuItem(R.id.menu_info), new ArrayList<>(page.adapter.items));
        ShadowLooper.idleMainLooper();
        // The details dialog is found by its tag in the page's parent fragment manager, not in the
        // activity's.
        DocumentDetailDialog details = (DocumentDetailDialog) page.getParentFragmentManager().findFragmentByTag("DocumentDetailDialog");
        View content = details.contentView;
        assertEquals(a.getAbsolutePath(), ((TextView) content.findViewById(R.id.path)).getText().toString());
        // "hello" is five bytes in UTF-8, so the size text ends with "(5 B)".
        assertTrue(((TextView) content.findViewById(R.id.size)).getText().toString().endsWith("(5 B)"));
        assertFalse(((TextView) content.findViewById(R.id.modified)).getText().toString().isEmpty());
        // Tapping the path copies it to the clipboard.
        content.findViewById(R.id.path).performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals(a.getAbsolutePath(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The analyzer's plain details dialog copies the path with its button.
        app.analyze.AnalyzeHost.state = new app.analyze.AnalyzeHost.AnalyzeState();
        app.analyze.AnalyzeHost.state.context = activity;
        app.fileops.FileDetailDialog.showFileDetails(a, activity);
        // The clipboard is cleared first, so the next assertion passes only if the button copied
        // the path again.
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("", ""));
        clickOk(latestAlert());
        assertEquals(a.getAbsolutePath(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void checksumSavesMd5AndSha1IntoTheFolder() throws Exception {
        write(new File(dir, "a.txt"), "hello");
        DirectoryFragment page = openPage(dir);
        waitForRow(page, "a.txt");
        page.handleMenuAction(new RoboMenuItem(R.id.menu_info), new ArrayList<>(page.adapter.items));
        ShadowLooper.idleMainLooper();
        DocumentDetailDialog details = (DocumentDetailDialog) page.getParentFragmentManager().findFragmentByTag("DocumentDetailDialog");
        details.contentView.findViewById(R.id.checksum).performClick();
        ShadowLooper.idleMainLooper();
        CheckSumFragment checksum = null;
        // Keeps the last CheckSumFragment found among the activity's fragments.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CheckSumFragment) checksum = (CheckSumFragment) f;
        }
        assertNotNull(checksum);
        // A copy that the lambda can capture, because checksum is reassigned in the loop.
        CheckSumFragment shown = checksum;
        // Only sha1Value is awaited; md5 is asserted right after, so both must be set by then.
        waitFor(() -> shown.sha1Value != null);
        assertEquals("5d41402abc4b2a76b9719d911017c592", shown.md5Value);
        assertEquals("aaf4c61ddcc5e8a2dabede0f3b482cd9aea9434d", shown.sha1Value);
        assertEquals("5d41402abc4b2a76b9719d911017c592", shown.md5View.getText().toString());

        ((AlertDialog) shown.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The result is written next to the file under its name plus ".checksum".
        File saved = new File(dir, "a.txt.checksum");
        // The task toasts once the text is written.
        waitFor(() -> activity.getString(R.string.create_some_successful, "a.txt.checksum")
                .equals(ShadowToast.getTextOfLatestToast()));
        String text = new String(java.nio.file.Files.readAllBytes(saved.toPath()), "UTF-8");
        assertTrue(text.contains("md5: 5d41402abc4b2a76b9719d911017c592"));
        assertTrue(text.contains("sha1: aaf4c61ddcc5e8a2dabede0f3b482cd9aea9434d"));
    }

    // 11. Bookmarks

    /** The titles of the roots the drawer lists in its bookmark group (type 6). */
    private static List<String> drawerTitles(DocumentsActivity activity) {
        // Only settings-list fragments whose adapter is already built are scanned; any others are
        // skipped.
        List<String> titles = new ArrayList<>();
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof BaseSettingsFragment) || ((BaseSettingsFragment) f).adapter == null) continue;
            for (model.RootsGroup group : ((BaseSettingsFragment) f).adapter.groups) {
                if (group.type != 6) continue;
                for (Object item : group.item) {
                    if (item instanceof fragment.RootsAdapter.RootItem) titles.add(((fragment.RootsAdapter.RootItem) item).root.title);
                }
            }
        }
        return titles;
    }

    @Test
    public void bookmarksShowInTheDrawerAndRemovingOneDeletesIt() throws Exception {
        // The bookmark row is inserted through the provider with a title, a path, a root id of
        // "bookmark:" plus the path, and the external storage authority.
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("title", "Ops");
        values.put("path", dir.getAbsolutePath());
        values.put("root_id", "bookmark:" + dir.getAbsolutePath());
        values.put("authority", "com.velvonor.file.explorer.externalstorage.documents");
        FileApp.instance.getContentResolver().insert(com.velvonor.file.explorer.provider.ExplorerProvider.bookmarksUri(), values);
        openPage(dir);
        // Refreshing the roots makes the drawer read the new bookmark.
        activity.refreshRoots();
        waitFor(() -> drawerTitles(activity).contains("Ops"));
        // Home's favourites tile opens the list of bookmarked folders.
        HomeFragment home = (HomeFragment) activity.tabManager.getFragment(0);
        // The home page sits at tab 0; it shows a bookmark-folder tile once the bookmark is
        // loaded.
        waitFor(() -> home.homeAdapter.items.stream().anyMatch(item -> item.root.isBookmarkFolder()));
        model.RootInfo favorites = activity.roots.getFavoriteRoot();
        // The new page's index is the entry count before opening: with two entries, last is 2, and
        // after opening the count is 3 and the page sits at index 2.
        int last = activity.tabManager.entries.size();
        activity.openRoot(favorites, true);
        waitFor(() -> activity.tabManager.entries.size() == last + 1);
        waitFor(() -> activity.tabManager.fragment == activity.tabManager.getFragment(last));
        BaseFileListFragment favoritesPage = (BaseFileListFragment) activity.tabManager.getFragment(last);
        waitFor(() -> favoritesPage.adapter.items.size() == 1);
        // The only bookmark is ops-test, so the favourites list holds just that path.
        assertEquals(dir.getAbsolutePath(), favoritesPage.adapter.items.get(0).path);

        // The listener is called directly, with no dialog, to remove the bookmark for this path
        // and title.
        new BookmarkDialogListener(activity, dir.getAbsolutePath(), "Ops", 1).onClick(null, 0);
        // Snackbars queue behind one another; time lets an earlier one give way.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // "Bookmark removed" is compared as a literal string, not read from resources.
        assertEquals("Bookmark removed", snackbarText(activity));
        // The provider query must now return no bookmark rows; try-with-resources closes the
        // cursor.
        try (android.database.Cursor c = FileApp.instance.getContentResolver().query(
                com.velvonor.file.explorer.provider.ExplorerProvider.bookmarksUri(), null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        // The drawer drops the title once its roots reload.
        waitFor(() -> !drawerTitles(activity).contains("Ops"));
    }
}
