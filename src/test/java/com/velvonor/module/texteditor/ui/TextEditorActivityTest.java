/*
 * Robolectric tests of the text editor activity, driven as a user drives it: through view intents,
 * the open-with chooser, the picker, the toolbar, the menu drawer, dialogs and the Compose parts
 * of the screen. Each test writes its files into the shadow external storage directory, starts the
 * editor with start or open, and waits with waitFor until the current tab's document has loaded.
 * Menu and tab-list taps first lay out their RecyclerView so its view holders exist, and dialog
 * helpers act on the latest dialog shown. Compose content is found by walking the view tree to a
 * ViewRootForTest and searching its unmerged semantics tree for texts, click actions and a text
 * field. Open and recent files are checked in RecentFilesDb, always under its lock.
 */
package com.velvonor.module.texteditor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.file.runner.FileRunnerChooserActivity;
import com.velvonor.file.explorer.picker.FileChooserActivity;
import com.velvonor.file.explorer.provider.ExternalStorageProvider;
import com.velvonor.file.explorer.splash.SplashActivity;
import com.velvonor.module.texteditor.ui.settings.TextEditorSettingsActivity;
import com.velvonor.module.texteditor.view.EditorsContainer;
import com.velvonor.module.texteditor.widget.SymbolBarLayout;
import com.velvonor.module.texteditor.widget.text.EditAreaView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.prefs.PrefStore;
import app.util3.ViewUtils;
import model.DocumentInfo;
import unnamed.AppPrefs;
import unnamed.EditorTab;
import unnamed.EditorThemes;
import unnamed.MenuListAdapter;
import unnamed.RecentFilesDb;

/** The text editor as the open-with chooser and its own menus reach it, on text files made here. */
@RunWith(RobolectricTestRunner.class)
public class TextEditorActivityTest extends AppHostTest {
    /**
     * The shadow external storage directory, set before each test; every file the tests make lives
     * here.
     */
    private File storage;

    @Before
    public void setUp() {
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        // Agreed by default so most tests open the editor directly; the first test clears it to
        // see the privacy step.
        PrefStore.putBoolean("agree_privacy_policy", true);
    }

    /**
     * Creates or overwrites the file with exactly these bytes and returns it.
     */
    private File write(String name, byte[] bytes) throws Exception {
        File file = new File(storage, name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private File write(String name, String text) throws Exception {
        return write(name, text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Up to 500 rounds of a 10 ms sleep and 20 ms of main-looper time; it stops early once the
     * condition holds and fails the test if it never does.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * A view intent for the file's provider URI with type text/plain, aimed straight at the editor
     * class rather than resolved.
     */
    private static Intent view(File file) {
        return new Intent(Intent.ACTION_VIEW)
                .setDataAndType(ExternalStorageProvider.getUriForPath(file.getAbsolutePath()), "text/plain")
                .setClass(FileApp.instance, TextEditorActivity.class);
    }

    /**
     * setup runs create, start and resume; the controller is dropped, so these activities are
     * never destroyed by the test.
     */
    private static TextEditorActivity start(Intent intent) {
        return Robolectric.buildActivity(TextEditorActivity.class, intent).setup().get();
    }

    /** The editor on file, once its text is in. */
    private static TextEditorActivity open(File file) throws Exception {
        // Loaded alone is not enough, because the editor can show another tab, such as a new one,
        // loaded before the file's tab is current; the path check waits for the file itself.
        TextEditorActivity editor = start(view(file));
        waitFor(() -> loaded(editor) && file.getPath().equals(tab(editor).getFilePath()));
        return editor;
    }

    private static EditorTab tab(TextEditorActivity editor) {
        return editor.getCurrentEditor();
    }

    /**
     * tabManager is null until the editor is built, as during the privacy step, so it is checked
     * before the current tab is read.
     */
    private static boolean loaded(TextEditorActivity editor) {
        EditorTab tab = editor.tabManager == null ? null : tab(editor);
        return tab != null && tab.document != null && tab.document.loaded;
    }

    private static String text(TextEditorActivity editor) {
        return tab(editor).editArea.getText().toString();
    }

    /**
     * An exact 1080 by 1920 measure and layout makes a RecyclerView create its view holders;
     * without it, findViewHolderForAdapterPosition returns null.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Taps an item of the menu drawer, as the More button shows it. */
    private static void menu(TextEditorActivity editor, int itemId) {
        // Adapter position i shows menu item i, so the id is matched on the menu and the click
        // goes to the holder at the same position; an unknown id fails the test.
        RecyclerView list = editor.getViewBinding().menuRecyclerView;
        layout(list);
        MenuListAdapter adapter = (MenuListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.menu.getItem(i).getItemId() == itemId) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no menu item " + itemId);
    }

    /** Taps an item of the toolbar. */
    private static void toolbar(TextEditorActivity editor, int itemId) {
        // Runs the toolbar item's action as a tap would, then drains the looper so its effects are
        // visible.
        editor.getViewBinding().toolbar.getMenu().performIdentifierAction(itemId, 0);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The most recent dialog, cast to the appcompat AlertDialog the editor shows.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * which is one of the DialogInterface.BUTTON_* constants.
     */
    private static void button(int which) {
        dialog().getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * A list-item click with no view, passing the position as both position and id.
     */
    private static void choose(int position) {
        dialog().getListView().performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The string form of each list item, in adapter order.
     */
    private static List<String> items(AlertDialog dialog) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            items.add(dialog.getListView().getAdapter().getItem(i).toString());
        }
        return items;
    }

    // Compose content, read and tapped through its semantics.

    private static ViewRootForTest composeRoot(View view) {
        // Depth-first, in child order; the first Compose root found is returned, or null when the
        // tree has none.
        if (view instanceof ViewRootForTest) {
            return (ViewRootForTest) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewRootForTest found = composeRoot(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Preorder: the node, then each child's subtree.
     */
    private static void nodes(SemanticsNode node, List<SemanticsNode> all) {
        all.add(node);
        for (SemanticsNode child : node.getChildren()) {
            nodes(child, all);
        }
    }

    /**
     * An empty list when the view holds no Compose content.
     */
    private static List<SemanticsNode> nodes(View root) {
        List<SemanticsNode> all = new ArrayList<>();
        ViewRootForTest compose = composeRoot(root);
        if (compose != null) {
            // The unmerged tree keeps each node's own text and actions apart instead of folding
            // them into their parents.
            nodes(compose.getSemanticsOwner().getUnmergedRootSemanticsNode(), all);
        }
        return all;
    }

    /**
     * The texts of the node and all its descendants, so a clickable counts as showing the text of
     * any node beneath it.
     */
    private static List<String> texts(SemanticsNode node) {
        List<SemanticsNode> all = new ArrayList<>();
        nodes(node, all);
        List<String> texts = new ArrayList<>();
        for (SemanticsNode each : all) {
            if (each.getConfig().contains(SemanticsProperties.INSTANCE.getText())) {
                for (AnnotatedString text : each.getConfig().get(SemanticsProperties.INSTANCE.getText())) {
                    texts.add(text.getText());
                }
            }
        }
        return texts;
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (SemanticsNode node : nodes(root)) {
            if (node.getConfig().contains(SemanticsProperties.INSTANCE.getText())) {
                for (AnnotatedString text : node.getConfig().get(SemanticsProperties.INSTANCE.getText())) {
                    texts.add(text.getText());
                }
            }
        }
        return texts;
    }

    /** Taps the clickable that shows text. */
    private static void tap(View root, String text) {
        // The first clickable in preorder whose subtree shows exactly this text is tapped; the
        // failure message lists every text shown, to see what was there instead.
        for (SemanticsNode node : nodes(root)) {
            if (node.getConfig().contains(SemanticsActions.INSTANCE.getOnClick()) && texts(node).contains(text)) {
                node.getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("nothing to tap shows " + text + " in " + texts(root));
    }

    /** Types text into the text field. */
    private static void type(View root, String text) {
        // The first node that accepts text gets it all at once, with no spans; there is no looper
        // drain, so callers wait for the effect.
        for (SemanticsNode node : nodes(root)) {
            if (node.getConfig().contains(SemanticsActions.INSTANCE.getSetText())) {
                node.getConfig().get(SemanticsActions.INSTANCE.getSetText()).getAction()
                        .invoke(new AnnotatedString(text, Collections.emptyList(), Collections.emptyList()));
                return;
            }
        }
        throw new AssertionError("no text field");
    }

    @Test
    public void aTextFileOnADirectoryPageOpensInTheEditorAfterThePrivacyStepAndSaves() throws Exception {
        // Without the agreement the editor sends the user to the privacy step first.
        PrefStore.putBoolean("agree_privacy_policy", false);
        File note = write("note.txt", "hello\nworld\n");
        // The directory page opens a file through the open-with chooser; the editor is the app's own text handler.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DocumentInfo doc = DocumentInfo.fromUri(ExternalStorageProvider.getUriForPath(note.getAbsolutePath()));
        ViewUtils helper = ViewUtils.instance;
        helper.startFileRunnerChooser(host, doc, helper.createViewIntent(host, doc, null, null), false);
        FileRunnerChooserActivity chooser = Robolectric.buildActivity(FileRunnerChooserActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The chooser finishes itself once it has started the editor.
        waitFor(chooser::isFinishing);
        Intent started = shadowOf(chooser).getNextStartedActivity();
        assertEquals(TextEditorActivity.class.getName(), started.getComponent().getClassName());

        TextEditorActivity editor = start(started);
        // The privacy step comes first; the editor is built once it is agreed.
        Intent privacy = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(SplashActivity.class.getName(), privacy.getComponent().getClassName());
        assertNull(editor.tabManager);
        // The agreement is stored before the result is delivered, as the splash screen would do.
        PrefStore.putBoolean("agree_privacy_policy", true);
        shadowOf(editor).receiveResult(privacy, Activity.RESULT_OK, null);
        waitFor(() -> loaded(editor));
        assertEquals("hello\nworld\n", text(editor));
        assertEquals(note.getPath(), tab(editor).getFilePath());
        assertEquals(note.getPath(), editor.getViewBinding().fileNameText.getText().toString());

        EditAreaView area = tab(editor).editArea;
        // The cursor goes to the end before the insert, and the edit marks the history modified.
        area.setSelection(area.length());
        area.getText().insert(area.length(), "again\n");
        assertTrue(tab(editor).document.content.history.modified);
        // Save writes the text back to the same file and clears the modified mark.
        toolbar(editor, R.id.m_save);
        assertEquals("hello\nworld\nagain\n", read(note));
        assertFalse(tab(editor).document.content.history.modified);
    }

    @Test
    public void newAndOpenThroughTheAppsPicker() throws Exception {
        File todo = write("todo.txt", "milk");
        // The app is initialised here, before the picker is used.
        FileApp.instance.init();
        // With no data the editor starts on one new, numbered tab, with no file behind it.
        TextEditorActivity editor = start(new Intent(Intent.ACTION_MAIN).setClass(FileApp.instance, TextEditorActivity.class));
        EditorsContainer tabs = editor.getViewBinding().tabPager;
        assertEquals(1, tabs.getCount());
        assertEquals(editor.getString(R.string.te_new_filename, 1), tab(editor).fileInfo.title);

        // Each new tab takes the next number.
        editor.getDrawerBinding().menuNew.performClick();
        assertEquals(2, tabs.getCount());
        assertEquals(editor.getString(R.string.te_new_filename, 2), tab(editor).fileInfo.title);

        editor.getDrawerBinding().menuOpen.performClick();
        // Open starts the picker for a result, limited to text types.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals("com.velvonor.file.explorer.PICK_FILE", pick.getAction());
        assertEquals("text/*", pick.getType());
        // The app's picker answers the path the editor asks for.
        ActivityController<FileChooserActivity> pickerController =
                Robolectric.buildActivity(FileChooserActivity.class, new Intent(pick).setClass(FileApp.instance, FileChooserActivity.class)).setup();
        FileChooserActivity picker = pickerController.get();
        waitFor(() -> picker.adapter != null && picker.adapter.getItemCount() > 0);
        int row = -1;
        // The last row whose display name matches wins; row stays -1 if none does.
        for (int i = 0; i < picker.adapter.getItemCount(); i++) {
            if ("todo.txt".equals(DocumentInfo.getString(picker.adapter.getCursor(i), "_display_name"))) {
                row = i;
            }
        }
        RecyclerView list = picker.binding.h;
        layout(list);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        ShadowLooper.idleMainLooper();
        // The positive button confirms the picked file and sets the result.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent answer = shadowOf(picker).getResultIntent();
        assertEquals(todo.getPath(), answer.getStringExtra("key.return_path"));
        pickerController.pause().stop().destroy();

        // Delivering the picker's answer opens the file in a third tab.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, answer);
        waitFor(() -> loaded(editor));
        assertEquals(3, tabs.getCount());
        assertEquals("milk", text(editor));
        // A file already open only comes to the front.
        tabs.setCurrentPosition(0);
        // The same path again: the tab count stays 3 and the existing tab, at position 2, becomes
        // current.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, answer);
        assertEquals(3, tabs.getCount());
        assertEquals(2, tabs.getCurrentPosition());
    }

    @Test
    public void openFilesComeBackOnTheNextStartWhenRemembered() throws Exception {
        File a = write("a.txt", "first");
        File b = write("b.txt", "second");
        File c = write("c.txt", "third");
        // The controller is kept so the editor can be destroyed before the next start.
        ActivityController<TextEditorActivity> controller = Robolectric.buildActivity(TextEditorActivity.class, view(a)).setup();
        TextEditorActivity editor = controller.get();
        waitFor(() -> loaded(editor));
        for (File file : new File[]{b, c}) {
            editor.openFile(file.getPath(), 0, 0);
        }
        EditorsContainer tabs = editor.getViewBinding().tabPager;
        // The editor starts with a new tab, then the files.
        waitFor(() -> loaded(editor) && tabs.getCount() == 4);
        RecentFilesDb db = RecentFilesDb.getInstance(editor);
        // Rows with flag 1 are the open files; there are three, one each for a, b and c.
        waitFor(() -> recentOpen(db) == 3);
        // b's tab is closed: it is not reopened.
        layout(editor.getDrawerBinding().tabList);
        // Drawer row 2 is b, after the new tab and a; its close button removes both the tab and
        // its open flag.
        editor.getDrawerBinding().tabList.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.close).performClick();
        assertEquals(3, tabs.getCount());
        waitFor(() -> recentOpen(db) == 2);

        // Back asks once more, then closes the editor.
        editor.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(editor.getString(R.string.te_press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        editor.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(editor.isFinishing());
        controller.pause().stop().destroy();

        TextEditorActivity next = start(new Intent(Intent.ACTION_MAIN).setClass(FileApp.instance, TextEditorActivity.class));
        EditorsContainer restored = next.getViewBinding().tabPager;
        // Only a and c return, and no new tab is added; the last file, c, is current.
        assertEquals(2, restored.getCount());
        assertEquals(a.getPath(), ((EditorTab) restored.editors.get(0)).getFilePath());
        assertEquals(c.getPath(), tab(next).getFilePath());
        waitFor(() -> loaded(next));
        assertEquals("third", text(next));

        // commit writes the preference before the next start reads it.
        AppPrefs.INSTANCE.preferences.edit().putBoolean("pref_remember_last_opened_files", false).commit();
        TextEditorActivity forgetful = start(new Intent(Intent.ACTION_MAIN).setClass(FileApp.instance, TextEditorActivity.class));
        // Not remembering, the editor starts with one new tab and no file.
        assertEquals(1, forgetful.getViewBinding().tabPager.getCount());
        assertNull(tab(forgetful).getFilePath());
    }

    @Test
    public void theThirtyNewestOfMoreRecentFilesComeBack() throws Exception {
        RecentFilesDb db = RecentFilesDb.getInstance(FileApp.instance);
        // The rows are written directly under the database lock, each with flag 1 and with i as
        // the value that orders them, so 31.txt is the newest.
        synchronized (db.lock) {
            for (int i = 1; i <= 31; i++) {
                db.getWritableDatabase().execSQL("INSERT INTO recent_files VALUES (?, ?, NULL, 0, 0, 1)",
                        new Object[]{write(i + ".txt", "").getPath(), i});
            }
        }
        TextEditorActivity editor = start(new Intent(Intent.ACTION_MAIN).setClass(FileApp.instance, TextEditorActivity.class));
        EditorsContainer restored = editor.getViewBinding().tabPager;
        // Of 31 open rows, 30 return; the oldest, 1.txt, is left out, 2.txt comes first and 31.txt
        // is current.
        assertEquals(30, restored.getCount());
        assertEquals(new File(storage, "2.txt").getPath(), ((EditorTab) restored.editors.get(0)).getFilePath());
        assertEquals(new File(storage, "31.txt").getPath(), tab(editor).getFilePath());
    }

    /**
     * The number of rows in recent_files with flag 1, read under the database lock.
     */
    private static long recentOpen(RecentFilesDb db) {
        synchronized (db.lock) {
            return android.database.DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "recent_files", "flag = 1", null);
        }
    }

    @Test
    public void aFileSavedAsAnotherComesBackOnlyUnderItsNewName() throws Exception {
        File a = write("a.txt", "first");
        File copy = new File(storage, "copy.txt");
        ActivityController<TextEditorActivity> controller = Robolectric.buildActivity(TextEditorActivity.class, view(a)).setup();
        TextEditorActivity editor = controller.get();
        waitFor(() -> loaded(editor) && a.getPath().equals(tab(editor).getFilePath()));
        RecentFilesDb db = RecentFilesDb.getInstance(editor);
        waitFor(() -> recentOpen(db) == 1);
        // Save as starts the picker for a result; the answer is delivered by hand with the copy's
        // path.
        menu(editor, R.id.m_save_as);
        Intent save = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(save, Activity.RESULT_OK, new Intent().putExtra("key.return_path", copy.getPath()));
        assertEquals(copy.getPath(), tab(editor).getFilePath());
        // There is still exactly one open row, and it belongs to the copy, so a's row no longer
        // counts as open.
        waitFor(() -> recentOpen(db) == 1 && android.database.DatabaseUtils.queryNumEntries(db.getReadableDatabase(),
                "recent_files", "path = ?", new String[]{copy.getPath()}) == 1);
        controller.pause().stop().destroy();

        TextEditorActivity next = start(new Intent(Intent.ACTION_MAIN).setClass(FileApp.instance, TextEditorActivity.class));
        EditorsContainer restored = next.getViewBinding().tabPager;
        // Only the copy comes back.
        assertEquals(1, restored.getCount());
        assertEquals(copy.getPath(), tab(next).getFilePath());
    }

    @Test
    public void saveAsWritesANewFileAndRefusesAnExistingOneAndSaveAllSavesTheChangedFiles() throws Exception {
        File existing = write("taken.txt", "keep me");
        TextEditorActivity editor = start(new Intent(Intent.ACTION_MAIN).setClass(FileApp.instance, TextEditorActivity.class));
        // The new tab gets text but has no file behind it.
        tab(editor).editArea.getText().append("draft");
        // Save of a new tab goes to the picker in save mode, with the tab's name.
        toolbar(editor, R.id.m_save);
        Intent save = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals("com.velvonor.file.explorer.SAVE_FILE", save.getAction());
        assertEquals(tab(editor).fileInfo.title, save.getStringExtra("key.name"));
        assertTrue(save.getBooleanExtra("key.return_path", false));

        // A path that already exists is refused with a toast; the file keeps its text and the tab
        // stays without a path.
        shadowOf(editor).receiveResult(save, Activity.RESULT_OK, new Intent().putExtra("key.return_path", existing.getPath()));
        assertEquals(editor.getString(R.string.file_already_exists), ShadowToast.getTextOfLatestToast());
        assertEquals("keep me", read(existing));
        assertNull(tab(editor).getFilePath());

        File fresh = new File(storage, "fresh.txt");
        // A free path is written, and the tab takes that file's name and path and clears its
        // modified mark.
        shadowOf(editor).receiveResult(save, Activity.RESULT_OK, new Intent().putExtra("key.return_path", fresh.getPath()));
        assertEquals("draft", read(fresh));
        assertEquals("fresh.txt", tab(editor).fileInfo.title);
        assertEquals(fresh.getPath(), tab(editor).getFilePath());
        assertFalse(tab(editor).document.content.history.modified);

        // Save all: every changed tab that has a file; a new tab is left alone.
        File other = write("other.txt", "x");
        editor.openFile(other.getPath(), 0, 0);
        waitFor(() -> loaded(editor) && other.getPath().equals(tab(editor).getFilePath()));
        tab(editor).editArea.getText().append("y");
        ((EditorTab) editor.getViewBinding().tabPager.editors.get(0)).editArea.getText().append("!");
        editor.getDrawerBinding().menuNew.performClick();
        // This new tab has changes but no file.
        tab(editor).editArea.getText().append("new");
        menu(editor, R.id.m_save_all);
        assertEquals("xy", read(other));
        assertEquals("draft!", read(fresh));
        assertEquals(editor.getString(R.string.te_saved), ShadowToast.getTextOfLatestToast());
        // No picker opens, so save all did not ask for a path for the new tab.
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
    }

    @Test
    public void closingAnEditedTabAsksToSaveIt() throws Exception {
        File note = write("note.txt", "a");
        File other = write("other.txt", "b");
        TextEditorActivity editor = open(note);
        editor.openFile(other.getPath(), 0, 0);
        waitFor(() -> loaded(editor) && other.getPath().equals(tab(editor).getFilePath()));
        EditorsContainer tabs = editor.getViewBinding().tabPager;
        RecyclerView list = editor.getDrawerBinding().tabList;

        // The editor starts with a new tab, then the files. Cancel keeps the tab; Save saves and closes it.
        assertEquals(3, tabs.getCount());
        tabs.setCurrentPosition(1);
        tab(editor).editArea.getText().append("1");
        layout(list);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.close).performClick();
        assertEquals(editor.getString(R.string.te_confirm_save),
                ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Neutral is Cancel: the dialog closes and the tab stays.
        button(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(3, tabs.getCount());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.close).performClick();
        // Positive saves "a" plus the appended "1", then closes the tab.
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("a1", read(note));
        assertEquals(2, tabs.getCount());
        // The next tab takes the closed one's place and shows.
        assertEquals(other.getPath(), tab(editor).getFilePath());
        assertEquals(View.VISIBLE, tab(editor).editorView.getVisibility());

        // No: closed unsaved.
        tabs.setCurrentPosition(1);
        tab(editor).editArea.getText().append("2");
        layout(list);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.close).performClick();
        // Negative closes the tab without writing, so the file keeps its old text.
        button(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("b", read(other));
        assertEquals(1, tabs.getCount());

        // The last tab closed leaves a new one.
        EditorTab last = tab(editor);
        layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.close).performClick();
        assertEquals(1, tabs.getCount());
        // Closing the only tab replaces it with a new tab, a different object.
        assertTrue(last != tab(editor));
    }

    @Test
    public void goToLineFindUndoAndLineEndings() throws Exception {
        // Four lines end in a newline, so the editor counts five, the fifth empty.
        File lines = write("lines.txt", "one\ntwo\nthree\ntwo\n");
        TextEditorActivity editor = open(lines);
        EditAreaView area = tab(editor).editArea;

        menu(editor, R.id.m_goto_line);
        ((EditText) dialog().findViewById(R.id.input)).setText("3");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, tab(editor).cursorLine);
        assertEquals("3:1", editor.getViewBinding().cursorText.getText().toString());
        // A line past the end goes to the last line.
        menu(editor, R.id.m_goto_line);
        ((EditText) dialog().findViewById(R.id.input)).setText("99");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(5, tab(editor).cursorLine);

        // Find: the bar shows, the matches are counted, Next selects the following one.
        area.setSelection(0);
        menu(editor, R.id.m_find);
        View bar = editor.getViewBinding().searchActionBar;
        assertEquals(View.VISIBLE, bar.getVisibility());
        waitFor(() -> !nodes(bar).isEmpty());
        type(bar, "two");
        waitFor(() -> editor.getSearchState().total == 2);
        // The first match starts after "one\n", at offset 4.
        assertEquals(4, area.getSelectionStart());
        // The counter shows the current match, counted from 1, over the total.
        waitFor(() -> texts(bar).contains("1/2"));
        tap(bar, editor.getString(R.string.te_find_next));
        assertEquals(1, editor.getSearchState().current);
        // current counts from 0; the second "two" starts after "one\ntwo\nthree\n", 4 + 4 + 6 =
        // 14.
        assertEquals(14, area.getSelectionStart());
        // An edit drops the matches, so Next selects no offset past the shortened text.
        tap(bar, editor.getString(R.string.te_find_next));
        // The delete keeps only "one\ntwo\n", eight characters; the Next tap after it must not
        // select an offset beyond them.
        area.getText().delete(8, area.length());
        tap(bar, editor.getString(R.string.te_find_next));
        // Undo puts the deleted text back before the bar is closed.
        toolbar(editor, R.id.m_undo);
        tap(bar, editor.getString(R.string.te_close));
        assertNull(editor.getSearchState());
        assertEquals(View.GONE, bar.getVisibility());

        // Undo and redo from the toolbar.
        area.setSelection(0);
        area.getText().insert(0, "zero\n");
        toolbar(editor, R.id.m_undo);
        assertEquals("one\ntwo\nthree\ntwo\n", text(editor));
        toolbar(editor, R.id.m_redo);
        assertEquals("zero\none\ntwo\nthree\ntwo\n", text(editor));

        // Line endings: Windows (CRLF) is written on the next save.
        menu(editor, R.id.m_wrap);
        // Item 1 of the line-ending list is Windows; the choice takes effect when confirmed.
        choose(1);
        button(DialogInterface.BUTTON_POSITIVE);
        toolbar(editor, R.id.m_save);
        // Every "\n" is written as "\r\n".
        assertEquals("zero\r\none\r\ntwo\r\nthree\r\ntwo\r\n", read(lines));
    }

    @Test
    public void highlightThemeReadOnlyAndReopenWithAnEncoding() throws Exception {
        // The file is written as UTF-8, so é takes two bytes.
        File code = write("code.py", "x = \"café\" + 1\n");
        TextEditorActivity editor = open(code);
        EditAreaView area = tab(editor).editArea;
        TextView mode = editor.getViewBinding().modeText;
        // The .py name selects the Python mode, which adds highlight spans to the text.
        assertEquals("Python", mode.getText().toString());
        assertTrue(area.getText().getSpans(0, area.length(), EditAreaView.HighlightSpan.class).length > 0);

        // Highlight language: the list checks the current one; Text turns highlighting off.
        menu(editor, R.id.m_highlight);
        List<String> languages = items(dialog());
        assertEquals(141, languages.size());
        // The dialog opens with the current language checked.
        assertEquals(languages.indexOf("Python"), dialog().getListView().getCheckedItemPosition());
        choose(languages.indexOf("Text"));
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Text", mode.getText().toString());
        // Text mode leaves no highlight spans.
        assertEquals(0, area.getText().getSpans(0, area.length(), EditAreaView.HighlightSpan.class).length);

        // Theme: stored, and every tab takes it.
        menu(editor, R.id.m_theme);
        assertTrue(items(dialog()).contains("Monokai (" + editor.getString(R.string.te_dark) + ")"));
        // Tapping a theme stores its index at once, with no confirm button, and the tab's
        // background takes that theme's color.
        choose(2);
        assertEquals(2, PrefStore.prefs.getInt("pref_current_theme", -1));
        assertEquals(EditorThemes.LIST[2].background, ((android.graphics.drawable.ColorDrawable) area.getBackground()).getColor());

        // Read-only: no edit is taken, and the symbol bar goes.
        SymbolBarLayout symbols = editor.getViewBinding().symbolBar;
        assertEquals(View.VISIBLE, symbols.getVisibility());
        menu(editor, R.id.m_readonly);
        assertTrue(AppPrefs.INSTANCE.isReadonly());
        assertEquals(View.GONE, symbols.getVisibility());
        String before = text(editor);
        area.getText().insert(0, "typed");
        // In read-only mode the insert is dropped and nothing is marked modified.
        assertEquals(before, text(editor));
        assertFalse(tab(editor).document.content.history.modified);
        // A second tap turns read-only off; edits go through and the symbol bar returns.
        menu(editor, R.id.m_readonly);
        area.getText().insert(0, "#");
        assertEquals("#" + before, text(editor));
        assertEquals(View.VISIBLE, symbols.getVisibility());

        // Reopen with an encoding: the file is read again in the one picked.
        assertEquals("UTF-8", editor.getViewBinding().encodingText.getText().toString());
        menu(editor, R.id.m_encoding);
        AlertDialog encodings = dialog();
        // The encoding list is Compose content inside the dialog, read through the dialog window's
        // view tree.
        View list = encodings.getWindow().getDecorView();
        waitFor(() -> texts(list).contains("ISO-8859-1"));
        // The current encoding is marked with a check after two spaces.
        assertTrue(texts(list).contains("UTF-8  ✓"));
        // Tapping an encoding closes the dialog and starts a reload of the file.
        tap(list, "ISO-8859-1");
        assertFalse(encodings.isShowing());
        waitFor(() -> loaded(editor) && "ISO-8859-1".equals(tab(editor).document.encoding));
        // Read as ISO-8859-1, the two UTF-8 bytes of é become two characters, Ã and ©.
        assertEquals("x = \"cafÃ©\" + 1\n", text(editor));
        assertEquals("ISO-8859-1", editor.getViewBinding().encodingText.getText().toString());
    }

    @Test
    public void theSymbolBarInsertsItsSymbolAtTheCursor() throws Exception {
        File file = write("ab.txt", "ab");
        TextEditorActivity plain = open(file);
        // The default symbols, one button each.
        assertEquals(AppPrefs.DEFAULT_SYMBOLS.split("\n").length, plain.getViewBinding().symbolBar.getChildCount());

        // In the Java source "\\t" and "\\n" are a backslash and a letter; the bar must turn them
        // into a tab and a newline.
        AppPrefs.INSTANCE.preferences.edit().putString("pref_symbol", "{\n\\t\n\\n").commit();
        TextEditorActivity editor = open(file);
        SymbolBarLayout bar = editor.getViewBinding().symbolBar;
        // Three lines give three buttons.
        assertEquals(3, bar.getChildCount());
        // The cursor sits between a and b, and each insert moves it past the inserted text, so the
        // three symbols come out in order.
        tab(editor).editArea.setSelection(1);
        bar.getChildAt(0).performClick();
        bar.getChildAt(1).performClick();
        bar.getChildAt(2).performClick();
        assertEquals("a{\t\nb", text(editor));
    }

    @Test
    public void settingsEditTheEditorsPreferences() throws Exception {
        TextEditorActivity editor = open(write("code.py", "n = 1\n"));
        menu(editor, R.id.m_settings);
        // Settings opens as a separate activity; the recorded intent is replayed into it.
        Intent settingsIntent = shadowOf(editor).getNextStartedActivity();
        assertEquals(TextEditorSettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());
        TextEditorSettingsActivity settings = Robolectric.buildActivity(TextEditorSettingsActivity.class, settingsIntent).setup().get();
        View screen = settings.getWindow().getDecorView();
        // 14 sp shows once the settings screen has drawn its current values.
        waitFor(() -> texts(screen).contains("14 sp"));

        tap(screen, settings.getString(R.string.te_font_size));
        List<String> sizes = items(dialog());
        // One entry per size from 9 to 32 sp, 24 in all.
        assertEquals(24, sizes.size());
        assertEquals("9 sp", sizes.get(0));
        assertEquals("32 sp", sizes.get(23));
        choose(sizes.indexOf("20 sp"));
        // Picking a size stores its number as a string, without the unit.
        assertEquals("20", PrefStore.prefs.getString("pref_font_size", null));

        tap(screen, settings.getString(R.string.te_cursor_width));
        // Six width choices.
        assertEquals(6, items(dialog()).size());
        choose(items(dialog()).indexOf("3 sp"));
        assertEquals("3", PrefStore.prefs.getString("pref_cursor_width", null));

        // Symbols: one a line, trimmed, blank lines dropped.
        tap(screen, settings.getString(R.string.te_symbols));
        // Each line is trimmed and empty lines are dropped: " a ", "", " b " are stored as "a\nb".
        findEditText(dialog().getWindow().getDecorView()).setText(" a \n\n b ");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("a\nb", PrefStore.prefs.getString("pref_symbol", null));

        // Highlighting: the open editor follows at once.
        assertTrue(tab(editor).editArea.highlightEnabled);
        tap(screen, settings.getString(R.string.te_enable_highlight));
        assertFalse(PrefStore.prefs.getBoolean("pref_enable_highlight", true));
        // The open tab stops highlighting at once, without a restart.
        assertFalse(tab(editor).editArea.highlightEnabled);

        tap(screen, settings.getString(R.string.te_remember_files));
        assertFalse(PrefStore.prefs.getBoolean("pref_remember_last_opened_files", true));
        // The font size summary now shows the value picked above.
        waitFor(() -> texts(screen).contains("20 sp"));
    }

    private static EditText findEditText(View view) {
        // Depth-first, in child order: the first EditText found, or null when there is none.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
