/*
 * Opens ImageViewerActivity on a picture in a Pictures folder holding two small PNGs. It checks
 * the pager with its title and subtitle, the menu actions, deletion, tap-to-hide controls and the
 * all-files access request. setUp writes a.png and b.png as real 4 by 4 bitmaps. Each test opens
 * one of them through its ExternalStorageProvider URI and waits until the viewer has built the URI
 * list of the folder's images. Menu actions are judged by the intents or dialogs they produce; the
 * share and set-as test registers a chooser activity first.
 */
package com.velvonor.file.explorer.imageviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.github.piasy.biv.view.BigImageView;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.provider.ExternalStorageProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;


/** The app's own image viewer, as "open with" starts it for a picture. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerActivityTest extends AppHostTest {
    private File folder;

    @Before
    public void setUp() throws Exception {
        // Adds the storage directory to the external dirs so that provider paths under it resolve.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        folder = new File(Environment.getExternalStorageDirectory(), "Pictures");
        folder.mkdirs();
        for (String name : new String[]{"a.png", "b.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                // Writes real PNG data, 4 by 4 pixels, compressed at quality 100.
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /**
     * At most 500 rounds of a 10 ms sleep plus the main looper's due tasks; after that the assert
     * fails.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void showsThePictureAmongItsFolderImages() throws Exception {
        Uri uri = ExternalStorageProvider.getUriForPath(new File(folder, "b.png").getAbsolutePath());
        ImageViewerActivity activity = Robolectric.buildActivity(ImageViewerActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/png")).setup().get();
        // getUriList stays null until the folder's images have been gathered.
        waitFor(() -> activity.getUriList() != null);
        assertFalse(activity.isFinishing());
        assertEquals(2, activity.getUriList().size());
        assertEquals("b.png", String.valueOf(activity.getSupportActionBar().getTitle()));
        // The subtitle is the folder name, then the shown image's 1-based place over the count:
        // b.png is second of two.
        assertEquals("Pictures(2/2)", String.valueOf(activity.getSupportActionBar().getSubtitle()));
        ShadowLooper.idleMainLooper();
        // The pager rests on index 1, the place of b.png in the folder's list.
        assertEquals(1, activity.imagePager.getCurrentItem());
        // The pager's first child is its RecyclerView, whose page at position 1 is a BigImageView.
        assertTrue(((androidx.recyclerview.widget.RecyclerView) activity.imagePager.getChildAt(0))
                .getLayoutManager().findViewByPosition(1) instanceof BigImageView);
    }

    private ImageViewerActivity open(String name) throws Exception {
        Uri uri = ExternalStorageProvider.getUriForPath(new File(folder, name).getAbsolutePath());
        ImageViewerActivity activity = Robolectric.buildActivity(ImageViewerActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/png")).setup().visible().get();
        waitFor(() -> activity.getUriList() != null);
        // Runs posted work once more so the pager has placed its pages before the test touches
        // them.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The system's chooser, which the share and set-as actions hand their intents to. */
    private static void installChooser() {
        // The framework chooser's component. Registered with an ACTION_CHOOSER filter, it gives
        // the chooser intents these actions start an activity to resolve to.
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        ActivityInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(chooser);
        info.exported = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(chooser, filter);
    }

    private static Intent chosen(ImageViewerActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the action's own intent in EXTRA_INTENT; this returns that inner
        // intent.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    @Test
    public void menuSwitchesTheBackgroundAndHandsTheShownImageOn() throws Exception {
        installChooser();
        ImageViewerActivity activity = open("a.png");
        Uri shown = activity.getCurrentUri();

        shadowOf(activity).clickMenuItem(R.id.menu_mode);
        // The viewer starts on a light background; one click of menu_mode leaves it dark, and the
        // container's background becomes a TransitionDrawable.
        assertFalse(activity.getLightBackground());
        assertTrue(activity.findViewById(R.id.container).getBackground() instanceof TransitionDrawable);
        android.view.Menu menu = shadowOf(activity).getOptionsMenu();
        // onPrepareOptionsMenu is called by hand to refresh the items. After it, the mode item's
        // title is the menu_dark_bg string.
        activity.onPrepareOptionsMenu(menu);
        assertEquals(activity.getString(R.string.menu_dark_bg), String.valueOf(menu.findItem(R.id.menu_mode).getTitle()));

        shadowOf(activity).clickMenuItem(R.id.menu_set_to);
        Intent setAs = chosen(activity);
        // Set as uses ACTION_ATTACH_DATA with the shown image's URI as its data.
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertTrue(setAs.getData().toString().endsWith("a.png"));

        shadowOf(activity).clickMenuItem(R.id.menu_share);
        Intent share = chosen(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share sends the same image as the EXTRA_STREAM of an ACTION_SEND.
        assertTrue(String.valueOf(share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class)).endsWith("a.png"));

        shadowOf(activity).clickMenuItem(R.id.menu_property);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("DocumentDetailDialog") != null);
        // None of these actions moved the pager off the shown image.
        assertEquals(shown, activity.getCurrentUri());
    }

    @Test
    public void deleteAsksFirstAndClosesTheViewerWhenNoImageIsLeft() throws Exception {
        ImageViewerActivity activity = open("b.png");

        shadowOf(activity).clickMenuItem(R.id.menu_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // In this dialog, the negative button is the one that deletes.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(new File(folder, "b.png").exists());
        // The list shrinks to the remaining a.png, which becomes the shown image, with the
        // subtitle Pictures(1/1).
        assertEquals(1, activity.getUriList().size());
        assertEquals("a.png", String.valueOf(activity.getSupportActionBar().getTitle()));
        assertEquals("Pictures(1/1)", String.valueOf(activity.getSupportActionBar().getSubtitle()));
        assertFalse(activity.isFinishing());

        shadowOf(activity).clickMenuItem(R.id.menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(new File(folder, "a.png").exists());
        // Deleting the last image finishes the viewer.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTapHidesTheBarsAndTheNextShowsThem() throws Exception {
        ImageViewerActivity activity = open("a.png");
        RecyclerView pages = (RecyclerView) activity.imagePager.getChildAt(0);
        BigImageView big = (BigImageView) pages.getLayoutManager().findViewByPosition(0);
        // The viewer's tap listener sits on the view that shows the loaded picture.
        waitFor(() -> big.getMainView() != null);
        View page = big.getMainView();

        page.performClick();
        // One second of looper time lets the hiding of the bars run to its end.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(activity.getControlsVisible());
        // When hidden, both the toolbar and the bottom pager are GONE.
        assertEquals(View.GONE, activity.toolbarContainer.getVisibility());
        assertEquals(View.GONE, activity.bottomPager.getVisibility());

        page.performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(activity.getControlsVisible());
        assertEquals(View.VISIBLE, activity.toolbarContainer.getVisibility());
        // Shown again, the toolbar is back at full alpha rather than left faded.
        assertEquals(1f, activity.toolbarContainer.getAlpha(), 0f);
    }

    /** The user's answer on the system's all-files access page. */
    private static void allFilesAccess(int mode) {
        // Sets the MANAGE_EXTERNAL_STORAGE app-op for this app's uid and package, the record the
        // system page would leave.
        android.content.Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(
                android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void withoutStorageAccessItAsksAndShowsTheFolderOnceGranted() throws Exception {
        // Access starts ignored, so the viewer asks for it before it reads the folder.
        allFilesAccess(android.app.AppOpsManager.MODE_IGNORED);
        Uri uri = ExternalStorageProvider.getUriForPath(new File(folder, "b.png").getAbsolutePath());
        ImageViewerActivity activity = Robolectric.buildActivity(ImageViewerActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/png")).setup().get();
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The request is the settings page for this app's all-files access, started for a result.
        assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", ask.getAction());
        // Without access, the folder is not listed.
        assertEquals(null, activity.getUriList());

        allFilesAccess(android.app.AppOpsManager.MODE_ALLOWED);
        // Access is granted before the result is delivered, so the viewer finds it on return and
        // loads the folder.
        shadowOf(activity).receiveResult(ask, android.app.Activity.RESULT_OK, null);
        waitFor(() -> activity.getUriList() != null);
        assertEquals(2, activity.getUriList().size());
        assertEquals("Pictures(2/2)", String.valueOf(activity.getSupportActionBar().getSubtitle()));
    }
}
