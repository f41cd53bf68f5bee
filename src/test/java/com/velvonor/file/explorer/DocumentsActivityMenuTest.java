package com.velvonor.file.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.folder.ConnectionsFragment;
import app.folder.HomeFragment;
import app.folder.StorageCleanFragment;
import app.prefs.PrefStore;
import app.ui.SettingsFragment;
import app.ui.actions.HomeItem;
import com.velvonor.file.explorer.adapter.HomeAdapter;
import com.velvonor.file.explorer.setting.SettingsActivity;
import fragment.DirectoryFragment;
import fragment.RootsAdapter;
import model.RootsGroup;

/**
 * The main screen's roots drawer, Home page, toolbar menu and create button, through DocumentsActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentsActivityMenuTest extends AppHostTest {

    @Before
    public void setUp() {
        PrefStore.putBoolean("agree_privacy_policy", true);
        // The host's primary storage volume, which Environment.isExternalStorageManager() reads.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    private org.robolectric.android.controller.ActivityController<DocumentsActivity> controller;

    /** Ends the screen, so its pages stop their watchers and listeners before the next test. */
    @org.junit.After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
            idle();
        }
    }

    private DocumentsActivity start() {
        controller = Robolectric.buildActivity(DocumentsActivity.class).setup().visible();
        idle();
        return controller.get();
    }

    /** Runs the main looper while the background loads (roots, root lookups) post back to it. */
    private static void idle() {
        for (int i = 0; i < 10; i++) {
            // Frame by frame, as a device draws, so a page scroll and the layout it waits for alternate.
            for (int frame = 0; frame < 12; frame++) {
                ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (a background lookup may take a while). */
    private static void idleUntil(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
        }
        idle();
    }

    /** Opens primary storage as the code does after a tap: looked up off the main thread. */
    private static void openPrimaryStorage(DocumentsActivity activity) {
        activity.openRoot(activity.roots.getPrimaryRoot(), true);
        awaitLookup();
        idleUntil(() -> activity.tabManager.fragment instanceof DirectoryFragment);
    }

    /** Gives the root lookup time to finish on its thread before its result is run on the main one. */
    private static void awaitLookup() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Lets the drawer slide: DrawerLayout moves its drawers while it draws. */
    private static void settle(DocumentsActivity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            decor.draw(new Canvas(bitmap));
        }
        idle();
    }

    private static int flatPosition(ExpandableListView list, int group, int child) {
        return list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
    }

    private static int groupOf(SettingsFragment drawer, int type) {
        for (int i = 0; i < drawer.adapter.getGroupCount(); i++) {
            if (drawer.adapter.getGroupId(i) == type) return i;
        }
        return -1;
    }

    private static void tapChild(ExpandableListView list, int group, int child) {
        int flat = flatPosition(list, group, child);
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
    }

    private static HomeAdapter.ItemHolder homeItem(HomeFragment home, String title) {
        for (int i = 0; i < home.homeAdapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = home.recyclerView.findViewHolderForAdapterPosition(i);
            if (holder instanceof HomeAdapter.ItemHolder
                    && title.equals(((HomeAdapter.ItemHolder) holder).item.root.title)) {
                return (HomeAdapter.ItemHolder) holder;
            }
        }
        throw new AssertionError("no home item " + title);
    }

    private static View navigationButton(DocumentsActivity activity) {
        ArrayList<View> found = new ArrayList<>();
        activity.toolbar.findViewsWithText(found, activity.toolbar.getNavigationContentDescription(),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    private static Menu toolbarMenu(DocumentsActivity activity) {
        Menu menu = activity.toolbar.getMenu();
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    @Test
    public void drawerGroupsRootsAndATapOpensOneHighlightsItAndCloses() {
        DocumentsActivity activity = start();
        SettingsFragment drawer = (SettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.container_roots);
        // The groups as DocumentsAcViewModel builds them from the roots cache, each expanded.
        List<String> titles = new ArrayList<>();
        for (RootsGroup group : drawer.adapter.groups) titles.add(group.title);
        assertEquals(activity.getString(R.string.group_storage), titles.get(0));
        assertTrue(titles.contains(activity.getString(R.string.group_transfer)));
        assertTrue(titles.contains(activity.getString(R.string.group_network_cloud)));
        int storage = groupOf(drawer, 0);
        assertEquals(activity.roots.getPrimaryRoot(),
                ((RootsAdapter.RootItem) drawer.adapter.getChild(storage, 0)).root);
        assertTrue(drawer.listView.isGroupExpanded(storage));

        // The hamburger opens the drawer.
        navigationButton(activity).performClick();
        settle(activity);
        assertTrue(activity.isDrawerOpen());

        // A tap on Transfer opens its page, highlights the row and closes the drawer.
        int transfer = groupOf(drawer, 2);
        tapChild(drawer.listView, transfer, 0);
        settle(activity);
        assertFalse(activity.isDrawerOpen());
        assertEquals(flatPosition(drawer.listView, transfer, 0), drawer.listView.getCheckedItemPosition());
        assertEquals(1, activity.tabManager.viewPager.getCurrentItem());
        assertEquals("app.folder.TransferFragment", activity.tabManager.entries.get(1).clsName);
        // The transfer page offers no grid or list.
        assertFalse(toolbarMenu(activity).findItem(R.id.menu_grid).isVisible());
    }

    @Test
    public void homeShowsStorageCardAndToolsTapOpensLongPressOffersActions() {
        DocumentsActivity activity = start();
        HomeFragment home = (HomeFragment) activity.tabManager.getFragment(0);
        // The primary storage card first, then the tiles the roots cache has.
        HomeItem first = home.homeAdapter.items.get(0);
        assertEquals(HomeItem.TYPE_STORAGE, first.type);
        assertEquals(activity.roots.getPrimaryRoot(), first.root);
        HomeAdapter.ItemHolder connections = homeItem(home, activity.getString(R.string.root_connections));
        assertEquals(HomeItem.TYPE_ITEM, connections.item.type);
        homeItem(home, activity.getString(R.string.root_transfer));

        // A tap opens the item: Connections gets its own page.
        connections.itemView.performClick();
        idle();
        assertTrue(activity.tabManager.fragment instanceof ConnectionsFragment);

        // A long press on the storage card offers open and clean; clean opens the clean page.
        activity.tabManager.viewPager.setCurrentItem(0, false);
        idle();
        HomeAdapter.StorageHolder card = (HomeAdapter.StorageHolder) homeItem(home, first.root.title);
        assertTrue(card.itemView.performLongClick());
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(2, popup.getMenu().size());
        assertEquals(activity.getString(R.string.menu_open), popup.getMenu().getItem(0).getTitle().toString());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(1));
        idle();
        assertEquals(StorageCleanFragment.class.getName(),
                activity.tabManager.entries.get(activity.tabManager.viewPager.getCurrentItem()).clsName);
    }

    @Test
    public void storageCardUsageBarFillsToTheUsedShare() {
        DocumentsActivity activity = start();
        HomeFragment home = (HomeFragment) activity.tabManager.getFragment(0);
        HomeAdapter.StorageHolder card = (HomeAdapter.StorageHolder) home.recyclerView.findViewHolderForAdapterPosition(0);
        java.io.File volume = new java.io.File(card.item.root.path);
        int used = (int) ((volume.getTotalSpace() - volume.getUsableSpace()) * 100.0 / volume.getTotalSpace());
        // ProgressTimerTask posts one step every 15 ms until the bar shows the used share.
        long end = System.currentTimeMillis() + 10_000;
        while (card.progress.getProgress() < used && System.currentTimeMillis() < end) {
            idle();
        }
        ShadowLooper.idleMainLooper();
        assertEquals(used, card.progress.getProgress());
    }

    @Test
    public void toolbarMenuSearchesAndOpensSettingsAboutExit() {
        DocumentsActivity activity = start();
        Menu menu = toolbarMenu(activity);
        // Home: search, but no sort and no grid/list.
        assertTrue(menu.findItem(R.id.menu_search).isVisible());
        assertFalse(menu.findItem(R.id.menu_sort).isVisible());
        assertFalse(menu.findItem(R.id.menu_grid).isVisible());
        assertFalse(menu.findItem(R.id.menu_create_dir).isVisible());

        // Search expands and collapses; the user's collapse clears the query.
        MenuItem search = menu.findItem(R.id.menu_search);
        search.expandActionView();
        assertTrue(activity.searchExpanded);
        activity.displayState.currentSearch = "abc";
        search.collapseActionView();
        assertFalse(activity.searchExpanded);
        assertNull(activity.displayState.currentSearch);

        // Settings and About open their screens; Exit ends the process.
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_settings));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_about));
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_exit));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void createButtonShowsOnConnectionsAndItsItemsReachThePage() {
        DocumentsActivity activity = start();
        // Home can't create anything: no button.
        assertEquals(View.GONE, activity.fabMenu.getVisibility());

        // Connections: ftp, smb, webdav; smb opens the connection dialog for that protocol.
        activity.openRoot(activity.roots.connectionsRoot, false);
        idle();
        assertTrue(activity.tabManager.fragment instanceof ConnectionsFragment);
        assertEquals(View.VISIBLE, activity.fabMenu.getVisibility());
        activity.fabMenu.mainButton.performClick();
        assertEquals(3, activity.fabMenu.itemsLayout.getChildCount());
        activity.fabMenu.itemsLayout.getChildAt(1).performClick();
        idle();
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("create_connection");
        network.Connection connection = dialog.requireArguments().getParcelable("connection");
        assertEquals("smb", connection.scheme);
        dialog.dismiss();

        // Back on Home the button hides again.
        activity.tabManager.viewPager.setCurrentItem(0, false);
        idle();
        assertEquals(View.GONE, activity.fabMenu.getVisibility());
    }

    @Test
    public void folderPageOffersCreateButtonSortAndViewMode() {
        DocumentsActivity activity = start();
        openPrimaryStorage(activity);
        Menu menu;
        // A writable folder: new folder and new file; a tap goes through the page to the create dialog.
        assertTrue(activity.tabManager.fragment instanceof DirectoryFragment);
        assertEquals(View.VISIBLE, activity.fabMenu.getVisibility());
        activity.fabMenu.mainButton.performClick();
        assertTrue(activity.fabMenu.expanded);
        assertEquals(2, activity.fabMenu.itemsLayout.getChildCount());
        activity.fabMenu.itemsLayout.getChildAt(0).performClick();
        idle();
        assertFalse(activity.fabMenu.expanded);
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("create_directory");
        assertTrue(dialog instanceof app.folder.CreateDirDialog);
        dialog.dismiss();
        // Not while a search runs.
        activity.displayState.currentSearch = "abc";
        activity.updateFabState();
        assertEquals(View.GONE, activity.fabMenu.getVisibility());
        activity.displayState.currentSearch = null;


        // In a folder: sort by date and size, then grid and back to list, stored in the prefs.
        menu = toolbarMenu(activity);
        assertTrue(menu.findItem(R.id.menu_sort).isVisible());
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_sort_date));
        assertEquals(1, PrefStore.getInt("file_sort_mode", 0));
        assertEquals(1, activity.displayState.sortMode);
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_sort_size));
        assertEquals(2, PrefStore.getInt("file_sort_mode", 0));
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_sort_name));
        assertEquals(0, activity.displayState.sortMode);
        assertTrue(menu.findItem(R.id.menu_grid).isVisible());
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_grid));
        assertEquals(1, PrefStore.getInt("file_view_mode", 0));
        menu = toolbarMenu(activity);
        assertFalse(menu.findItem(R.id.menu_grid).isVisible());
        assertTrue(menu.findItem(R.id.menu_list).isVisible());
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_list));
        assertEquals(0, activity.displayState.viewMode);

        // On TV there is no create button: the menu offers the create items instead.
        FileApp.tvMode = true;
        try {
            activity.updateFabState();
            assertEquals(View.GONE, activity.fabMenu.getVisibility());
            menu = toolbarMenu(activity);
            assertTrue(menu.findItem(R.id.menu_create_dir).isVisible());
            assertTrue(menu.findItem(R.id.menu_create_file).isVisible());
            activity.onOptionsItemSelected(menu.findItem(R.id.menu_create_file));
            idle();
            assertTrue(activity.getSupportFragmentManager().findFragmentByTag("create_file")
                    instanceof app.folder.CreateFileDialog);
        } finally {
            FileApp.tvMode = false;
        }
    }
}
