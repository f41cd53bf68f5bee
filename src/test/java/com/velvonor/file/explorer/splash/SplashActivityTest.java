/*
 * Walks the splash screen through three paths. On a first run, agreeing to the privacy policy
 * stores the agreement and starts the main screen, which opens on its first tab with the home
 * page. On a first run where the user exits, the splash closes without starting anything. On a
 * later run, with the agreement already stored, the privacy step is skipped and the main screen is
 * still started.
 */
package com.velvonor.file.explorer.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.folder.HomeFragment;
import app.prefs.AppSettings;
import app.prefs.PrefStore;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppHostTest {

    @Before
    public void firstRun() {
        // The host's primary storage volume, which Environment.isExternalStorageManager() reads.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    @Test
    public void firstRunAgreeReachesHomePage() {
        // setup() brings the splash to resumed with no agreement stored, so the privacy step is
        // shown.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(AppSettings.isPrivacyAgreed());

        splash.findViewById(R.id.button).performClick();
        // Advances the main looper's clock by six seconds, so delayed work posted by the splash
        // runs inside the test.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);

        assertTrue(PrefStore.getBoolean("agree_privacy_policy", false));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DocumentsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The main screen is built from the very intent the splash started, so any extras it
        // carried reach it.
        DocumentsActivity main = Robolectric.buildActivity(DocumentsActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(0, main.tabManager.viewPager.getCurrentItem());
        assertTrue(main.tabManager.getFragment(0) instanceof HomeFragment);
    }

    @Test
    public void exitAtPrivacyStepFinishes() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        splash.findViewById(R.id.action_exit).performClick();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);

        assertTrue(splash.isFinishing());
        // No next activity is recorded, so exit started nothing.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(AppSettings.isPrivacyAgreed());
    }

    @Test
    public void laterRunSkipsPrivacyStep() {
        PrefStore.putBoolean("agree_privacy_policy", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // There is no agree button, because the privacy step was never shown.
        assertNull(splash.findViewById(R.id.button));
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(DocumentsActivity.class.getName(), next.getComponent().getClassName());
    }
}
