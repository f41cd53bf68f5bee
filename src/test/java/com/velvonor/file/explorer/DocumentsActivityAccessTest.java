/*
 * Drives DocumentsActivity under Robolectric with shadowed system services, to check how it
 * handles storage access and the device-credential lock. Each test first sets the host state it
 * needs: the all-files app-op mode, a secure keyguard or the security_enable pref. It then starts
 * the screen through start() and checks the dialogs, started activities, snackbars and
 * content-resolver notifications that follow. Where the system would answer, the test feeds
 * activity results back itself. tearDown takes down a screen that is still alive, so it does not
 * outlast its test.
 */
package com.velvonor.file.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.UserHandle;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowLooper;


import app.prefs.PrefStore;

/** The main screen's storage access (all-files access, the tree-access result) and its app lock. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsActivityAccessTest extends AppHostTest {
    /**
     * Kept so that tests and tearDown can drive later lifecycle steps of the same screen.
     */
    private ActivityController<DocumentsActivity> controller;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        // JUnit runs the superclass @Before first, so this pref survives AppHostTest's clearing of
        // the store.
        PrefStore.putBoolean("agree_privacy_policy", true);
    }

    @After
    public void tearDown() {
        // A test that never started a screen leaves controller null, and an already destroyed
        // screen is not taken down a second time.
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
    }

    private DocumentsActivity start() {
        // setup() takes the screen through create, start and resume. The idle then lets posted
        // startup work, such as the permission dialog or the credential prompt, run before the
        // test looks.
        controller = Robolectric.buildActivity(DocumentsActivity.class).setup().visible();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** The user's answer on the system's all-files access page. */
    private void allFilesAccess(int mode) {
        // The shadowed AppOpsManager reports this mode for this uid and package. MODE_IGNORED
        // plays a refusal and MODE_ALLOWED a grant.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), mode);
    }

    private static void secureDevice() {
        ShadowKeyguardManager keyguard = shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class));
        keyguard.setIsDeviceSecure(true);
        // Sets both the global and the per-user flag, so a check through either form sees a secure
        // device.
        keyguard.setIsDeviceSecure(UserHandle.myUserId(), true);
    }

    private static String snackbarText(Activity activity) {
        // Idles first, so a snackbar posted by the result handler is attached before its text view
        // is looked up. Null means no snackbar is showing.
        ShadowLooper.idleMainLooper();
        View text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    @Test
    public void withoutAllFilesAccessTheMainScreenAsksAndAGrantRefreshesTheRoots() {
        // With access refused at start, the screen shows the missing-permission dialog.
        allFilesAccess(AppOpsManager.MODE_IGNORED);
        DocumentsActivity activity = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.missing_permission),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        // Grant opens the system's all-files access page for this app.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, request.intent.getAction());
        // The package URI names this app, so the settings page opens at its own entry.
        assertEquals("package:com.velvonor.file.explorer", request.intent.getDataString());
        assertEquals(BaseDocumentsActivity.REQUEST_STORAGE_ACCESS, request.requestCode);

        // The user allows it there and comes back: the roots are loaded anew.
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        // Clears the earlier notifications, so only those caused by this result are counted.
        resolver.getNotifiedUris().clear();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        boolean rootsNotified = false;
        for (ShadowContentResolver.NotifiedUri notified : resolver.getNotifiedUris()) {
            // Other URIs may be notified as well. Any match with the roots URI of the app's
            // external storage provider is enough.
            rootsNotified |= notified.uri.equals(DocumentsContract.buildRootsUri(
                    "com.velvonor.file.explorer.externalstorage.documents"));
        }
        assertTrue(rootsNotified);
    }

    @Test
    public void cancelLeavesTheScreenWithoutAccessAndARefusedPageRefreshesNothing() {
        allFilesAccess(AppOpsManager.MODE_IGNORED);
        DocumentsActivity activity = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button closes the dialog, starts nothing and leaves the screen open.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // Back from the settings page still without access: the roots are left as they are.
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        resolver.getNotifiedUris().clear();
        // Asks again, so that a second request for the settings page can be captured and answered.
        activity.ensureStorageAccess(true);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Access is still ignored and the result is canceled, so no URI may be notified.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(resolver.getNotifiedUris().isEmpty());
    }

    @Test
    public void treeAccessResultRefusesPrimaryStorageWithItsMessage() {
        DocumentsActivity activity = start();
        Uri primary = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:");
        // The primary volume's tree ("primary:") is refused, and the snackbar tells the user to
        // pick the external storage instead.
        activity.onActivityResult(4010, Activity.RESULT_OK, new Intent().setData(primary));
        assertEquals("Access was not granted. Choose the external storage.", snackbarText(activity));

        // A card is granted: its tree in the app's storage provider is told to reload.
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        resolver.getNotifiedUris().clear();
        // A card tree with id "1A2B-3C4D:" is notified as the app provider's tree "1A2B-3C4D", so
        // the trailing colon is dropped.
        Uri card = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "1A2B-3C4D:");
        activity.onActivityResult(4010, Activity.RESULT_OK, new Intent().setData(card));
        assertEquals("Access granted", snackbarText(activity));
        assertEquals(DocumentsContract.buildTreeDocumentUri("com.velvonor.file.explorer.externalstorage.documents",
                "1A2B-3C4D"), resolver.getNotifiedUris().get(0).uri);

        // A canceled result with no data gives the plain refusal message.
        activity.onActivityResult(4010, Activity.RESULT_CANCELED, null);
        assertEquals("Access was not granted", snackbarText(activity));
    }

    @Test
    public void withTheAppLockOnARefusedCredentialFinishesTheMainScreen() {
        secureDevice();
        // With a secure device and this pref on, start() asks for the device credential under
        // request code 1212.
        PrefStore.putBoolean("security_enable", true);
        DocumentsActivity activity = start();
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, ask.intent.getAction());
        assertEquals(1212, ask.requestCode);
        // Refusing the credential finishes the screen.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aConfirmedCredentialKeepsTheMainScreenWithoutAskingAgain() {
        secureDevice();
        PrefStore.putBoolean("security_enable", true);
        DocumentsActivity activity = start();
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertFalse(activity.isFinishing());
        // Pausing and resuming after a confirmation starts no second prompt.
        controller.pause().resume();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Without a screen lock the device has nothing to ask: no prompt, the screen stays.
        controller.pause().stop().destroy();
        // Clears the secure flags, so the device has no screen lock to confirm.
        ShadowKeyguardManager.reset();
        activity = start();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(activity.isFinishing());
    }
}
