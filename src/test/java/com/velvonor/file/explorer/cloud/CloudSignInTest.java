/*
 * Drives the cloud sign-in activity under Robolectric against a LocalCloudDrive server, which is
 * started before each test and stopped after it. Each test starts JalteTiaSignInActivity with a
 * cloud_fs extra naming the file system. It then feeds the activity's WebView client page-start
 * events by hand, as if the browser had navigated there. A real sign-in takes its redirect from
 * the server's authorize page, fetched without following redirects. The outcome is checked three
 * ways: the activity's result, the user the registry stored, and the roots the app lists.
 */
package com.velvonor.file.explorer.cloud;

import static app.folder.ConnectionsPage.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.FileApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cloud.weldelia.DropboxStorage;
import jaltetia.JalteTiaRegistry;
import jaltetia.JalteTiaUser;
import model.RootInfo;
import onedrive.OneDriveClient;

/** Signing in to a cloud drive: the sign-in screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CloudSignInTest extends AppHostTest {
    private LocalCloudDrive drive;

    @Before
    public void setUp() throws Exception {
        // A new drive for each test, for the user Ada with a capacity of 1 << 20 bytes
        // (1,048,576). Constructing it also stores the server URL in the preference the clients
        // read, so it has to run before any activity starts.
        drive = new LocalCloudDrive("Ada", 1 << 20);
    }

    @After
    public void tearDown() {
        drive.stop();
    }

    /**
     * Runs the sign-in activity for the file system named fsName through setup, so by the time it
     * returns, its first page has been loaded into webView.
     */
    private static JalteTiaSignInActivity start(String fsName) {
        Intent intent = new Intent(FileApp.instance, JalteTiaSignInActivity.class).putExtra("cloud_fs", fsName);
        return Robolectric.buildActivity(JalteTiaSignInActivity.class, intent).setup().get();
    }

    /** The page's browser reaches url, as it does when the sign-in page redirects. */
    private static void reach(JalteTiaSignInActivity activity, String url) {
        // Calls the activity's own WebViewClient directly, because Robolectric's WebView does not
        // navigate on its own.
        shadowOf(activity.webView).getWebViewClient().onPageStarted(activity.webView, url, null);
    }

    @Test
    public void theSignInPageGivesACodeThatSignsInAndTheDriveBecomesARoot() throws Exception {
        JalteTiaSignInActivity activity = start(DropboxStorage.NAME);
        String page = shadowOf(activity.webView).getLastLoadedUrl();
        // The first page is the local server's authorize endpoint, which shows the client was
        // pointed at this drive. The URL is the message if the check fails.
        assertTrue(page, page.startsWith(drive.server.url() + "/oauth2/authorize?"));

        // Pages on the way are not the answer; the redirect to the app's address is.
        reach(activity, drive.server.url() + "/oauth2/authorize");
        assertFalse(activity.isFinishing());
        // redirectOf fetches that authorize page without following redirects and returns its
        // Location header: the app's redirect address, carrying a code the server issued.
        reach(activity, LocalCloudDrive.redirectOf(page));
        // The activity finishes only once the code has been exchanged, so the test waits for that
        // rather than expecting it at once.
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(RootInfo.AUTHORITY_CLOUD,
                shadowOf(activity).getResultIntent().getStringExtra(CloudConst.KEY_CLOUD_PATH));
        // loadUser looks the account up by the server's account id, under which a successful
        // exchange stored the user.
        JalteTiaUser user = JalteTiaRegistry.getFileSystem(DropboxStorage.NAME).loadUser(drive.server.accountId);
        assertEquals("Ada", user.userName);
        // The new account appears as a cloud root titled with the file system name, with the user
        // name as its summary.
        assertTrue(FileApp.app.contentNotifier.getRoots(RootInfo.AUTHORITY_CLOUD).stream()
                .anyMatch(root -> "Ada".equals(root.summary) && DropboxStorage.NAME.equals(root.title)));
    }

    @Test
    public void anErrorRedirectOrACodeTheServerNeverGaveFailsTheSignIn() throws Exception {
        JalteTiaSignInActivity refused = start(DropboxStorage.NAME);
        // An error query on the redirect address ends the sign-in at once, without waiting.
        reach(refused, DropboxStorage.REDIRECT_URI + "?error=access_denied&error_description=No");
        assertTrue(refused.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());

        // OneDrive's authorize path differs from Dropbox's, yet it is also served by the local
        // drive.
        JalteTiaSignInActivity forged = start(OneDriveClient.NAME);
        assertTrue(shadowOf(forged.webView).getLastLoadedUrl()
                .startsWith(drive.server.url() + "/common/oauth2/v2.0/authorize?"));
        // A code the server never issued still reaches the exchange step; the exchange fails and
        // the activity cancels.
        reach(forged, OneDriveClient.REDIRECT_URI + "?code=made-up");
        waitFor(forged::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(forged).getResultCode());

        // Neither failure leaves a stored user for the account under either file system.
        assertNull(JalteTiaRegistry.getFileSystem(DropboxStorage.NAME).loadUser(drive.server.accountId));
        assertNull(JalteTiaRegistry.getFileSystem(OneDriveClient.NAME).loadUser(drive.server.accountId));
    }
}
