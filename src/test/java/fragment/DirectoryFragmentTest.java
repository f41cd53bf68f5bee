/*
 * Robolectric tests drive the directory page of the main screen against a real folder of three
 * entries under emulated primary storage. Each test first calls openFolder, which starts the
 * activity, opens the folder in a new tab, forces a layout so the tab's page is created and waits
 * until its adapter lists the folder. The tests then act through rows, menus, prefs or files on
 * disk and poll with waitFor, because listing and thumbnails finish on background threads.
 * tearDown destroys the activity the test built and removes the folder.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.file.runner.FileRunnerChooserActivity;
import com.velvonor.file.explorer.provider.ExternalStorageProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.prefs.PrefStore;
import app.toolbar.BottomToolsController;
import model.DocumentInfo;

/** The directory page: listing a folder of shared storage, walking it, opening, selecting and sharing its files. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DirectoryFragmentTest extends AppHostTest {
    private ActivityController<DocumentsActivity> controller;
    private DocumentsActivity activity;
    private File folder;

    @Before
    public void setUp() throws IOException {
        // Registers the primary storage path with Robolectric, so it exists and is reported as
        // external storage before any file is written under it.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        // The folder's name is what the breadcrumb test searches for among the address bar
        // segments and checks on the stack's top entry.
        folder = new File(Environment.getExternalStorageDirectory(), "browse-test");
        // Removes anything left from an earlier run, so the listing holds just Sub, a.txt and
        // b.txt plus whatever a test adds.
        delete(folder);
        new File(folder, "Sub").mkdirs();
        write(new File(folder, "Sub/inner.txt"), "in");
        write(new File(folder, "a.txt"), "hello");
        write(new File(folder, "b.txt"), "a longer text file");
        // The system's share sheet, which answers ACTION_CHOOSER on a device.
        ComponentName sheet = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        // Robolectric's package manager knows no activities at first, so the share sheet is
        // registered with an ACTION_CHOOSER filter and a lookup for a handler of the chooser
        // intent finds one.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(sheet);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(sheet, filter);
    }

    @After
    public void tearDown() {
        // A test that never reached openFolder leaves controller null, and an activity already
        // destroyed is not driven through its lifecycle a second time.
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
        delete(folder);
    }

    /**
     * The test text is plain ASCII, so its byte count equals its length; "hello" gives the 5 bytes
     * that the size column is checked against.
     */
    private static void write(File file, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
    }

    /**
     * Deletes depth first, because File.delete fails on a folder that still has children;
     * listFiles gives null for a plain file or a missing path, which ends the recursion and lets
     * setUp call this before the folder exists.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    /** Waits for work on the app's background executors and the main-thread results it posts. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 2000 rounds: the sleep gives background threads time to run, and idling the main
        // looper runs what they posted; the final assert fails the test if the condition never
        // became true after about 20 seconds of sleeping.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The same provider URI is used to open the folder and to build the URIs expected in the share
     * and open intents.
     */
    private static DocumentInfo doc(File file) {
        return DocumentInfo.fromUri(ExternalStorageProvider.getUriForPath(file.getAbsolutePath()));
    }

    /** Starts the main screen and opens the test folder of primary storage in a directory page. */
    private DirectoryFragment openFolder() throws InterruptedException {
        // setup() runs the activity through create, start and resume, and visible() attaches its
        // window so views can be measured.
        controller = Robolectric.buildActivity(DocumentsActivity.class,
                new Intent(FileApp.instance, DocumentsActivity.class)).setup().visible();
        // Runs the main-thread work that startup posted before the roots are read.
        ShadowLooper.idleMainLooper();
        activity = controller.get();
        activity.openRootOrDocument(activity.roots.getPrimaryRoot(), doc(folder));
        // The new tab's page is made on the pager's next layout pass.
        View decor = activity.getWindow().getDecorView();
        // Measures the whole window at a fixed 1080 by 1920 with EXACTLY, so the pager gets a
        // nonzero size to lay out the tab's page.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        waitFor(() -> activity.tabManager.getFragment(activity.tabManager.viewPager.getCurrentItem())
                instanceof DirectoryFragment);
        DirectoryFragment page = (DirectoryFragment) activity.tabManager.getFragment(
                activity.tabManager.viewPager.getCurrentItem());
        // containsAll rather than equals, so tests that add a file before opening still pass here
        // and wait for the full count themselves.
        waitFor(() -> names(page).containsAll(Arrays.asList("Sub", "a.txt", "b.txt")));
        return page;
    }

    private static List<String> names(DirectoryFragment page) {
        List<String> names = new ArrayList<>();
        // Reads the adapter's data, not the views, so the result does not depend on which rows
        // have been laid out.
        for (DocumentInfo doc : page.adapter.items) names.add(doc.displayName);
        return names;
    }

    private static View row(DirectoryFragment page, String name) {
        RecyclerView list = page.getRecyclerView();
        // Lays the list out before looking up a holder, because findViewHolderForAdapterPosition
        // only returns holders for positions bound in the last layout; the few test rows all fit
        // in 1920 pixels.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < page.adapter.items.size(); i++) {
            if (name.equals(page.adapter.items.get(i).displayName)) {
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        // No item with that display name was found.
        throw new AssertionError(name);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsFoldersFirstWithNameSizeDateAndThumbnails() throws Exception {
        // An 8 by 8 bitmap saved as PNG gives a real image file for the thumbnail loader to
        // decode.
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(folder, "c.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DirectoryFragment page = openFolder();
        // openFolder only waits for the three entries made in setUp, so the fourth file is awaited
        // here.
        waitFor(() -> names(page).size() == 4);
        assertEquals(Arrays.asList("Sub", "a.txt", "b.txt", "c.png"), names(page));

        View file = row(page, "a.txt");
        assertEquals("a.txt", text(file, R.id.title));
        assertEquals(Formatter.formatShortFileSize(activity, 5), text(file, R.id.size));
        assertFalse(text(file, R.id.date).isEmpty());
        // A folder row shows an empty size, while a file row shows its size formatted for the
        // activity's locale.
        assertEquals("", text(row(page, "Sub"), R.id.size));

        ImageView thumb = row(page, "c.png").findViewById(R.id.icon_thumb);
        // The thumbnail is loaded off the main thread, so the check polls until a bitmap drawable
        // is set.
        waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void tapOnAFolderOpensItAndBackGoesUp() throws Exception {
        DirectoryFragment page = openFolder();
        row(page, "Sub").performClick();
        waitFor(() -> names(page).equals(Arrays.asList("inner.txt")));
        // Entering Sub pushes a second entry onto the page's stack.
        assertEquals(2, page.stack.size());

        // Back pops the stack to the first folder and reloads its three entries; the tab manager
        // still has two entries afterwards.
        activity.onBackPressed();
        waitFor(() -> names(page).size() == 3);
        assertEquals(1, page.stack.size());
        assertEquals(2, activity.tabManager.entries.size());
    }

    @Test
    public void breadcrumbJumpsToAParent() throws Exception {
        DirectoryFragment page = openFolder();
        row(page, "Sub").performClick();
        waitFor(() -> names(page).equals(Arrays.asList("inner.txt")));

        View parent = null;
        // Every segment is checked, and the last one whose text matches is kept.
        for (int i = 0; i < page.addressbar.stackLayout.getChildCount(); i++) {
            View segment = page.addressbar.stackLayout.getChildAt(i);
            if ("browse-test".contentEquals(((TextView) segment).getText())) parent = segment;
        }
        assertNotNull(parent);
        parent.performClick();
        waitFor(() -> names(page).size() == 3);
        assertEquals(1, page.stack.size());
        assertEquals("browse-test", page.stack.peek().displayName);
    }

    @Test
    public void pullToRefreshReloadsTheFolder() throws Exception {
        DirectoryFragment page = openFolder();
        page.watchFolder(null);
        write(new File(folder, "new.txt"), "new");
        SwipeRefreshLayout swipe = page.swipeRefresh;
        // SwipeRefreshLayout keeps its listener in the private field mListener, so it is read by
        // reflection and called directly instead of faking a pull gesture.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is turned on first, so the final isRefreshing check shows that the page
        // turns it off once the reload is done.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> names(page).contains("new.txt"));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void sortAndViewModeFollowThePrefs() throws Exception {
        DirectoryFragment page = openFolder();
        PrefStore.putInt("file_sort_mode", 2);
        // Only the two files swap places after the pref is written; the folder stays first and the
        // page reorders without being reopened.
        waitFor(() -> names(page).equals(Arrays.asList("Sub", "b.txt", "a.txt")));

        PrefStore.putInt("file_view_mode", 1);
        // The view pref swaps the list's layout manager and also sets the adapter's grid flag.
        waitFor(() -> page.getRecyclerView().getLayoutManager() instanceof GridLayoutManager);
        assertTrue(page.adapter.grid);
    }

    @Test
    public void folderChangedOnDiskRefreshesThePage() throws Exception {
        DirectoryFragment page = openFolder();
        write(new File(folder, "arrived.txt"), "x");
        waitFor(() -> names(page).contains("arrived.txt"));
        new File(folder, "a.txt").delete();
        waitFor(() -> !names(page).contains("a.txt"));
    }

    @Test
    public void rowPopupOffersItsActionsAndSharesTheFile() throws Exception {
        DirectoryFragment page = openFolder();
        // Tapping a row's overflow button shows a popup window, which Robolectric records as the
        // latest one.
        row(page, "a.txt").findViewById(R.id.button_popup).performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = findList(window.getContentView());
        List<Integer> ids = new ArrayList<>();
        int share = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            ids.add(((MenuItem) menu.getAdapter().getItem(i)).getItemId());
            // The share item's position is noted so it can be clicked through the list below.
            if (ids.get(i) == R.id.menu_share) share = i;
        }
        assertTrue(ids.containsAll(Arrays.asList(R.id.menu_copy, R.id.menu_cut, R.id.menu_rename, R.id.menu_info)));
        // A single row's menu offers actions on that file but no select-all.
        assertFalse(ids.contains(R.id.menu_select_all));

        menu.performItemClick(null, share, 0);
        // The share action starts a chooser that wraps the real ACTION_SEND intent in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(doc(new File(folder, "a.txt")).derivedUri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Depth-first search of the popup's view tree, returning the first ListView met or null if
     * there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    @Test
    public void tapOnAFileOpensTheRunnerChooser() throws Exception {
        DirectoryFragment page = openFolder();
        row(page, "a.txt").performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileRunnerChooserActivity.class.getName(), chooser.getComponent().getClassName());
        assertEquals("txt", chooser.getStringExtra("key_extension"));
        // The default passed here is true, so the assertion only passes if the flag was explicitly
        // put as false.
        assertFalse(chooser.getBooleanExtra("key_force_mime_type", true));
        Intent view = chooser.getParcelableExtra("key_starter");
        assertEquals(doc(new File(folder, "a.txt")).derivedUri, view.getData());
        assertEquals("text/plain", view.getType());
    }

    @Test
    public void anUnknownTypeFirstAsksWhatToOpenItAs() throws Exception {
        // An extension with no known type, written before opening so it is in the first listing.
        write(new File(folder, "data.qqq"), "?");
        DirectoryFragment page = openFolder();
        waitFor(() -> names(page).contains("data.qqq"));
        row(page, "data.qqq").performClick();
        // No activity is started until a type is picked from the dialog.
        assertNull(shadowOf(activity).getNextStartedActivity());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String[] types = activity.getResources().getStringArray(R.array.open_as);
        // The dialog offers one choice per entry of the open_as array.
        assertEquals(types.length, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog.getListView()).performItemClick(0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileRunnerChooserActivity.class.getName(), chooser.getComponent().getClassName());
        // The default here is false, so this proves that choosing a type sets the flag to true.
        assertTrue(chooser.getBooleanExtra("key_force_mime_type", false));
    }

    @Test
    public void longPressSelectsAndTheBarsOfferSelectAllThatSurvivesARefresh() throws Exception {
        DirectoryFragment page = openFolder();
        // A long press starts selection with that row as the only selected item.
        row(page, "a.txt").performLongClick();
        assertEquals(1, page.selectionHelper.selectedCount);
        BottomToolsController bars = activity.backPressHandler;
        assertEquals(View.VISIBLE, bars.toolbar.getVisibility());
        assertNotNull(bars.toolbar.getMenu().findItem(R.id.menu_copy));
        assertEquals(View.VISIBLE, bars.actionModeContainer.actionModeToolbar.getVisibility());

        // The top bar's select-all mirrors the bottom menu's.
        assertTrue(bars.actionModeContainer.actionModeToolbar.getMenu().performIdentifierAction(1, 0));
        // Select-all covers all three entries, the folder included.
        assertEquals(3, page.selectionHelper.selectedCount);

        // This name sorts ahead of a.txt and b.txt, so both move down one row when the list
        // reloads.
        write(new File(folder, "0-first.txt"), "moves the rows down");
        page.onContentLoaded();
        waitFor(() -> names(page).size() == 4);
        // The count stays 3 and the selected names stay the same after the reload, so the new file
        // at the former position of a.txt is not picked up.
        assertEquals(3, page.selectionHelper.selectedCount);
        List<String> selected = new ArrayList<>();
        for (DocumentInfo doc : page.getSelectedDocuments()) selected.add(doc.displayName);
        assertEquals(Arrays.asList("Sub", "a.txt", "b.txt"), selected);
    }

    @Test
    public void sharingTheSelectionSendsFilesOnlyWithTheirCommonType() throws Exception {
        DirectoryFragment page = openFolder();
        // The long press starts selection, after which plain clicks on other rows add them instead
        // of opening them.
        row(page, "Sub").performLongClick();
        row(page, "a.txt").performClick();
        row(page, "b.txt").performClick();
        assertEquals(3, page.selectionHelper.selectedCount);

        assertTrue(activity.backPressHandler.toolbar.getMenu().performIdentifierAction(R.id.menu_share, 0));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The folder is left out, so two streams go out in one ACTION_SEND_MULTIPLE, typed
        // text/plain because both files share that type.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("text/plain", send.getType());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Arrays.asList(doc(new File(folder, "a.txt")).derivedUri, doc(new File(folder, "b.txt")).derivedUri),
                streams);
        // Sharing ends the selection.
        assertEquals(0, page.selectionHelper.selectedCount);
    }
}
