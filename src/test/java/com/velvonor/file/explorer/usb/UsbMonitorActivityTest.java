/*
 * Checks the USB attach path end to end. The manifest routes ACTION_USB_DEVICE_ATTACHED to
 * UsbMonitorActivity, which finishes at once and forwards an intent with its own action to
 * DocumentsActivity. The already running main screen, given that intent, reloads its roots. A
 * bookmarked folder inserted after the first load is the root that must appear only after that
 * reload.
 */
package com.velvonor.file.explorer.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.usb.UsbManager;
import android.os.Environment;

import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.provider.ExplorerProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import app.prefs.PrefStore;
import model.RootInfo;

/** A USB device attached: the system starts UsbMonitorActivity, which hands on to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class UsbMonitorActivityTest extends AppHostTest {

    /**
     * Looks through the roots the app's content notifier currently holds, matching on title alone.
     */
    private static boolean hasRootTitled(String title) {
        for (RootInfo root : FileApp.app.contentNotifier.getRoots()) {
            if (title.equals(root.title)) return true;
        }
        return false;
    }

    @Test
    public void attachedDeviceRefreshesTheMainScreensRoots() {
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        PrefStore.putBoolean("agree_privacy_policy", true);
        FileApp.instance.init();
        ActivityController<DocumentsActivity> main = Robolectric.buildActivity(DocumentsActivity.class).setup();
        ShadowLooper.idleMainLooper();

        // A root added since the roots were loaded (here a bookmarked folder) shows only after a reload.
        File volume = new File(Environment.getExternalStorageDirectory(), "UsbDrive");
        volume.mkdirs();
        ContentValues values = new ContentValues();
        values.put("title", "UsbDrive");
        values.put("path", volume.getAbsolutePath());
        // Inserted through the app's provider after the roots were loaded; the assert below shows
        // the loaded list does not pick it up by itself.
        FileApp.instance.getContentResolver().insert(ExplorerProvider.bookmarksUri(), values);
        assertFalse(hasRootTitled("UsbDrive"));

        Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).setPackage(FileApp.instance.getPackageName());
        // Resolves through the manifest, so the check fails if the attach filter sits on another
        // activity.
        ResolveInfo handler = FileApp.instance.getPackageManager().resolveActivity(attached, 0);
        assertEquals(UsbMonitorActivity.class.getName(), handler.activityInfo.name);
        UsbMonitorActivity monitor = Robolectric.buildActivity(UsbMonitorActivity.class, attached).setup().get();
        // The start was recorded on the monitor activity; taking it lets the test hand that same
        // intent to the main screen.
        Intent next = shadowOf(monitor).getNextStartedActivity();
        assertTrue(monitor.isFinishing());
        assertEquals(DocumentsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.velvonor.file.explorer.Action.UsbDeviceAttached", next.getAction());

        // The running main screen is brought to the front with the intent, and reloads its roots.
        main.newIntent(next);
        ShadowLooper.idleMainLooper();
        assertTrue(hasRootTitled("UsbDrive"));
        main.pause().stop().destroy();
    }
}
