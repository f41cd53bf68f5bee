/*
 * Tests the About screen reached from the main activity's menu. openAbout builds the main
 * activity, selects the About item and builds AboutActivity from the intent it started. tap clicks
 * a view and returns the data of the next started intent, or null when none started. The first
 * test checks the name, version and the URI each link starts, then closes with the back arrow. The
 * second turns on activity checking and disables the app's own link handler so no intent resolves,
 * checks the failure messages, then adds a browser and checks that rate falls back to the store's
 * web page.
 */
package com.velvonor.file.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.velvonor.file.explorer.utils.DownloaderActivity;

import app.prefs.PrefStore;
import app.util.AppPaths;

/** About, reached from the main screen's menu: name, version and the links it starts. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest extends AppHostTest {
    private ActivityController<DocumentsActivity> main;
    private ActivityController<AboutActivity> about;

    @Before
    public void setUp() {
        // Registered before any activity is built, with consent stored so the main screen opens
        // directly.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        PrefStore.putBoolean("agree_privacy_policy", true);
    }

    @After
    public void tearDown() {
        // About is destroyed before the main activity that started it.
        if (about != null) about.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
    }

    private AboutActivity openAbout() {
        main = Robolectric.buildActivity(DocumentsActivity.class).setup();
        ShadowLooper.idleMainLooper();
        main.get().onOptionsItemSelected(main.get().toolbar.getMenu().findItem(R.id.menu_about));
        // About is built from the exact intent the menu item started, not a fresh one.
        about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        return about.get();
    }

    private Uri tap(int id) {
        about.get().findViewById(id).performClick();
        Intent started = shadowOf(about.get()).getNextStartedActivity();
        // Null means the click started no activity.
        return started == null ? null : started.getData();
    }

    @Test
    public void aboutShowsNameAndVersionAndItsLinksStartTheirIntents() {
        AboutActivity activity = openAbout();
        // A user who is not pro: the plain name.
        assertEquals(activity.getString(R.string.app_name), ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertEquals("v1.5.0 - huawei", ((TextView) activity.findViewById(R.id.version)).getText().toString());

        // With no check on activities, rate opens the store's market URI directly.
        assertEquals(Uri.parse("market://details?id=com.velvonor.file.explorer"), tap(R.id.action_rate));
        assertEquals("mailto", tap(R.id.action_feedback).getScheme());
        assertEquals(Uri.parse(AppPaths.SERVICE_URL), tap(R.id.tv_tos));
        assertEquals(Uri.parse(AppPaths.PRIVACY_POLICY_URL), tap(R.id.tv_privacy));
        // No Facebook app: its web page.
        assertEquals("https://www.facebook.com/example-page", tap(R.id.facebook_home).toString());
        assertEquals("play.google.com", tap(R.id.play_home).getHost());
        // No updater is registered: the tap starts nothing.
        assertNull(tap(R.id.action_update));
        // The back arrow of a narrow screen closes About.
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNoAppForALinkRateFallsBackToTheWebAndTheOthersShowTheirMessage() throws Exception {
        openAbout();
        // From here on, starting an intent with no resolving activity fails.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The app's own link handler (the downloader) is set aside for this device with no other apps.
        RuntimeEnvironment.getApplication().getPackageManager().setComponentEnabledSetting(
                new ComponentName(RuntimeEnvironment.getApplication(), DownloaderActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        // Nothing handles any link: nothing starts and nothing crashes; the pages say so.
        assertNull(tap(R.id.action_rate));
        assertNull(tap(R.id.action_feedback));
        assertNull(tap(R.id.facebook_home));
        // The social link shows the generic failure message.
        assertEquals(about.get().getString(R.string.failed), ShadowToast.getTextOfLatestToast());
        assertNull(tap(R.id.tv_privacy));
        // The privacy link shows its URL as the toast text.
        assertEquals(AppPaths.PRIVACY_POLICY_URL, ShadowToast.getTextOfLatestToast());

        // A browser but no store: rate opens the store's web page.
        ComponentName browser = new ComponentName("org.browser", "org.browser.Main");
        // A browser matching ACTION_VIEW, CATEGORY_DEFAULT and the https scheme resolves web links
        // but not market ones.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.velvonor.file.explorer"),
                tap(R.id.action_rate));
    }
}
