package com.velvonor.file.explorer;

import android.view.animation.AnimationUtils;

import org.junit.Before;

import app.billing.BillingManager;
import app.prefs.PrefStore;

/** The host state every test of the app starts from: what outlives the test before it in this JVM. */
public abstract class AppHostTest {
    @Before
    public void resetHost() {
        // The preference store is static, so it outlives each test's application.
        PrefStore.prefs.edit().clear().commit();
        // So is the pro pref file of the static BillingManager: every test starts unpaid.
        BillingManager.INSTANCE.prefs.edit().clear().commit();
        // Robolectric resets the clock for each test but keeps the animation clock of the last one:
        // read it once, so animations and the pager's slides start from this test's time.
        AnimationUtils.currentAnimationTimeMillis();
        // Robolectric leaves the app's process name unset once the manifest's application has
        // meta-data (the cast settings); a device names it after the package, as WorkManager expects.
        android.content.pm.ApplicationInfo info = org.robolectric.RuntimeEnvironment.getApplication().getApplicationInfo();
        if (info.processName == null) info.processName = info.packageName;
    }
}
