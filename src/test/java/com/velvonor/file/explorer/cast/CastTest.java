/*
 * Checks the app's cast setup with no cast device present: the options provider named in the
 * manifest, the expanded controls screen, and the queue root's page in the main screen. A cast
 * session's media client is set directly on the app's castHelper, which is app-wide state, so
 * tearDown clears it and destroys any main screen a test left open. setUp registers the storage
 * root and sets the privacy agreement flag before calling init for each test.
 */
package com.velvonor.file.explorer.cast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.concurrent.TimeUnit;

import app.folder.QueueFragment;
import app.prefs.PrefStore;

/** Casting with no cast device: the app's cast settings, the controls screen and the queue page. */
@RunWith(RobolectricTestRunner.class)
public class CastTest extends AppHostTest {
    private ActivityController<DocumentsActivity> controller;

    @Before
    public void setUp() {
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        PrefStore.putBoolean("agree_privacy_policy", true);
        FileApp.instance.init();
    }

    @After
    public void tearDown() {
        // Clearing the client keeps a queue set by one test from reaching the next, since
        // castHelper lives on the app instance.
        FileApp.instance.castHelper.remoteMediaClient = null;
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
    }

    @Test
    public void theManifestNamesTheCastSettingsWhichOpenTheControlsScreen() throws Exception {
        // GET_META_DATA is needed for metaData to be filled in.
        ApplicationInfo info = FileApp.instance.getPackageManager().getApplicationInfo(
                FileApp.instance.getPackageName(), PackageManager.GET_META_DATA);
        String name = info.metaData.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME");
        // The provider class is loaded by the name in the manifest and built with its no-argument
        // constructor.
        CastOptions options = ((OptionsProvider) Class.forName(name).getDeclaredConstructor().newInstance())
                .getCastOptions(FileApp.instance);
        assertEquals("CC1AD845", options.getReceiverApplicationId());
        // Both the expanded controller and the notification's tap target are the controls screen.
        assertEquals(ExpandedControlsActivity.class.getName(),
                options.getCastMediaOptions().getExpandedControllerActivityClassName());
        assertEquals(ExpandedControlsActivity.class.getName(),
                options.getCastMediaOptions().getNotificationOptions().getTargetActivityClassName());
        // The notification has four actions, and those at indices 1 and 3 are the ones shown in
        // its compact view.
        assertEquals(4, options.getCastMediaOptions().getNotificationOptions().getActions().size());
        assertArrayEquals(new int[]{1, 3}, options.getCastMediaOptions().getNotificationOptions().getCompatActionIndices());
    }

    @Test
    public void theControlsScreenHasItsCastButtonHiddenWithNoDevice() {
        // visible() attaches the window, so the options menu is created and can be read back.
        ExpandedControlsActivity activity = Robolectric.buildActivity(ExpandedControlsActivity.class).setup().visible().get();
        assertFalse(activity.isFinishing());
        assertNotNull(((ImageView) activity.findViewById(R.id.background_place_holder_image_view)).getDrawable());
        Menu menu = shadowOf(activity).getOptionsMenu();
        MenuItem cast = menu.findItem(R.id.casty_media_route_menu_item);
        assertTrue(MenuItemCompat.getActionProvider(cast) instanceof CastActionProvider);
        // With no cast device found, the route item stays hidden.
        assertFalse(cast.isVisible());
    }

    @Test
    public void theQueuePageCountsTheQueueAndItsItemMenuDeletes() throws Exception {
        controller = Robolectric.buildActivity(DocumentsActivity.class, new Intent(FileApp.instance, DocumentsActivity.class)).setup();
        DocumentsActivity activity = controller.get();
        // Opening the queue root puts a QueueFragment on the tab manager's current page; a second
        // of main-looper time lets it load.
        activity.openRoot(activity.roots.queueRoot, true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        QueueFragment empty = (QueueFragment) activity.tabManager.getFragment(activity.tabManager.viewPager.getCurrentItem());
        // With no client set, the subtitle is empty and the page shows the queue_empty text.
        assertEquals("", String.valueOf(activity.getSupportActionBar().getSubtitle()));
        assertEquals(activity.getString(R.string.queue_empty), empty.getView().<android.widget.TextView>findViewById(android.R.id.empty).getText().toString());
        // The first screen is destroyed before a client is set, so the second screen is built with
        // the two-item queue in place.
        controller.pause().stop().destroy();

        // A cast session whose receiver holds two items.
        RemoteMediaClient client = new RemoteMediaClient();
        // Loads both items starting at index 0 at position 0; the subtitle then counts them as 2
        // items.
        client.queueLoad(new MediaQueueItem[]{item(1, "One"), item(2, "Two")}, 0, 0, null);
        FileApp.instance.castHelper.remoteMediaClient = client;
        controller = Robolectric.buildActivity(DocumentsActivity.class, new Intent(FileApp.instance, DocumentsActivity.class)).setup();
        activity = controller.get();
        activity.openRoot(activity.roots.queueRoot, true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        QueueFragment queue = (QueueFragment) activity.tabManager.getFragment(activity.tabManager.viewPager.getCurrentItem());
        assertEquals("2 items", String.valueOf(activity.getSupportActionBar().getSubtitle()));

        RecyclerView list = queue.getView().findViewById(R.id.recyclerview);
        // The RecyclerView is measured and laid out by hand so its first row gets a view holder;
        // without layout the lookup finds none.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_popup).performClick();
        ShadowPopupMenu.getLatestPopupMenu();
        // Invokes the popup's item listener directly with its delete item, as a click on that item
        // would.
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener()
                .onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.action_delete));
        ShadowLooper.idleMainLooper();
        // Deleting row 0 removes the item with id 1, leaving the item with id 2 first, and the
        // subtitle turns singular.
        assertEquals(1, client.getMediaQueue().getItemCount());
        assertEquals(2, client.getMediaQueue().getItemAtIndex(0).getItemId());
        assertEquals("1 item", String.valueOf(activity.getSupportActionBar().getSubtitle()));
    }

    private static MediaQueueItem item(int id, String title) {
        // Builds a queue item with the given id and a MediaInfo whose content id ends in that id
        // and whose metadata holds the title.
        MediaMetadata metadata = new MediaMetadata();
        metadata.putString(MediaMetadata.KEY_TITLE, title);
        return new MediaQueueItem(id, new MediaInfo("content://media/" + id, metadata));
    }
}
