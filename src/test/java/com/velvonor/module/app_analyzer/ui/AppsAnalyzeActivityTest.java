/*
 * Robolectric tests of the app analyzer, reached the way a user reaches it. setUp installs three
 * fake packages and stores the privacy agreement before the app is initialised. The helper
 * analyzeIntentFromUserApps opens the user-apps root in DocumentsActivity, waits for the apps page
 * to list them, and clicks its header row to capture the analyzer intent. The test then starts the
 * analyzer with that intent, reads its counts and rows, re-runs it for all apps through the
 * spinner, and opens and closes a row's details. waitFor polls and drains the main looper between
 * steps, and each controller kept in controllers is destroyed in tearDown.
 */
package com.velvonor.module.app_analyzer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.folder.AppsFragment;
import app.prefs.PrefStore;
import model.RootInfo;
import results.ResultHeadHolder;
import results.ResultItem;

/** The app analyzer, opened from the apps page: counts, the rows by value, re-runs and details. */
@RunWith(RobolectricTestRunner.class)
public class AppsAnalyzeActivityTest extends AppHostTest {
    /**
     * Every activity controller a test starts goes here, so tearDown can end the ones still alive
     * even when an assertion failed midway.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        // Notes targets API 33 and is enabled, maps targets 34 and is disabled, and clock is
        // flagged as a system app; the expected counts and groups below follow from these three.
        install("com.example.notes", 33, true, false);
        install("com.example.maps", 34, false, false);
        install("com.example.system.clock", 34, true, true);
        // Only notes gets an installer, so the installer row groups it alone under the store's
        // name.
        FileApp.instance.getPackageManager().setInstallerPackageName("com.example.notes", "com.example.store");
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        PrefStore.putBoolean("agree_privacy_policy", true);
        // Initialisation runs last, after the packages, storage directory and preference are in
        // place.
        FileApp.instance.init();
    }

    @After
    public void tearDown() {
        // Controllers whose activity is already destroyed are skipped, so no lifecycle step runs
        // twice.
        for (ActivityController<?> controller : controllers) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
    }

    /**
     * Builds a minimal PackageInfo with min SDK 24 and hands it to the shadow package manager; the
     * system flag is OR-ed in, so other flags stay set.
     */
    private static void install(String packageName, int targetSdk, boolean enabled, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.targetSdkVersion = targetSdk;
        info.applicationInfo.minSdkVersion = 24;
        info.applicationInfo.enabled = enabled;
        if (system) info.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        shadowOf(FileApp.instance.getPackageManager()).installPackage(info);
    }

    /**
     * Up to 500 rounds: each sleeps 10 ms so background work can move, then runs main-looper tasks
     * due within 50 ms so posted results land. It stops as soon as the condition holds, and the
     * final assert fails the test if it never did.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The first result row of that type, or null when none exists.
     */
    private static ResultItem row(AppsAnalyzeActivity activity, int type) {
        for (ResultItem item : activity.analyzeResult.first) {
            if (item.type == type) return item;
        }
        return null;
    }

    /**
     * The fragment behind the tab the view pager shows now.
     */
    private static Fragment shownPage(DocumentsActivity activity) {
        return activity.tabManager.getFragment(activity.tabManager.viewPager.getCurrentItem());
    }

    /** The user apps root, as the drawer and the Apps tile open it, then its analyze row. */
    private Intent analyzeIntentFromUserApps() throws InterruptedException {
        ActivityController<DocumentsActivity> main = Robolectric.buildActivity(DocumentsActivity.class).setup();
        controllers.add(main);
        DocumentsActivity activity = main.get();
        RootInfo userApps = null;
        // Each user-apps root found replaces the last, so the last one in the list is opened.
        for (RootInfo root : activity.roots.getRoots(RootInfo.AUTHORITY_APPS)) {
            if (root.isUserAppsRoot()) userApps = root;
        }
        activity.openRoot(userApps, true);
        waitFor(() -> shownPage(activity) instanceof AppsFragment);
        AppsFragment apps = (AppsFragment) shownPage(activity);
        // The page may appear before its list is filled, so the wait is in two steps.
        waitFor(() -> !apps.apps.isEmpty());
        // At least this app and the two enabled or disabled user packages installed here.
        assertTrue(apps.apps.size() >= 2);

        // View type 0 at position 0 is the header that starts the analyzer; it is created against
        // the fragment's root view as parent, bound, and then clicked.
        AppsFragment.ItemHolder header = apps.appsAdapter.createViewHolder((ViewGroup) apps.getView(), 0);
        apps.appsAdapter.bindViewHolder(header, 0);
        header.itemView.performClick();
        // Robolectric records the start instead of launching, so the intent can be replayed into
        // the analyzer below.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppsAnalyzeActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void userAppsAreAnalyzedAndTheSpinnerRerunsForAllApps() throws Exception {
        ActivityController<AppsAnalyzeActivity> controller =
                Robolectric.buildActivity(AppsAnalyzeActivity.class, analyzeIntentFromUserApps()).setup();
        controllers.add(controller);
        AppsAnalyzeActivity analyzer = controller.get();
        // Opened from user apps, the spinner starts on position 1; position 0, used below, is all
        // apps.
        assertEquals(1, analyzer.typeSpinner.getSelectedItemPosition());
        // Both checks are needed: the result is set before analyzing clears, or an old result
        // stays while a run is going.
        waitFor(() -> analyzer.analyzeResult != null && !analyzer.analyzing);

        // The user apps: this app and the two installed here, one of them disabled.
        int users = analyzer.analyzeResult.second.appCount;
        assertEquals(users, analyzer.analyzeResult.second.userCount);
        assertEquals(0, analyzer.analyzeResult.second.systemCount);
        assertEquals(1, analyzer.analyzeResult.second.disabledCount);
        List<Integer> types = new ArrayList<>();
        for (ResultItem item : analyzer.analyzeResult.first) types.add(item.type);
        // Seven rows in type order, 0 through 6.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6), types);
        // Row 1 groups by target API; only notes targets 33, so it is alone under that key.
        assertEquals(Collections.singletonList("com.example.notes"), row(analyzer, 1).groups.get("API 33"));
        assertEquals(Collections.singletonList("com.example.notes"), row(analyzer, 4).groups.get("com.example.store"));

        // The header shows the counts.
        ResultHeadHolder head = (ResultHeadHolder) analyzer.adapter.createViewHolder(analyzer.recyclerView, 0);
        analyzer.adapter.bindViewHolder(head, 0);
        // The header formats the count with the same string resource, so the expected text is
        // built the same way.
        assertEquals(analyzer.getString(R.string.appa_apps_count, users), head.appsCountText.getText().toString());
        assertEquals("1", head.disabledCountText.getText().toString());

        // All apps: the system one joins.
        analyzer.typeSpinner.setSelection(0);
        // Draining the looper delivers the selection to its listener, which starts the re-run.
        ShadowLooper.idleMainLooper();
        // The user-only result had no system apps, so a positive system count shows the new run
        // has finished.
        waitFor(() -> !analyzer.analyzing && analyzer.analyzeResult.second.systemCount > 0);
        assertEquals(users + analyzer.analyzeResult.second.systemCount, analyzer.analyzeResult.second.appCount);

        // A row opens its details over the list; Back closes them first.
        RecyclerView.ViewHolder target = analyzer.adapter.createViewHolder(analyzer.recyclerView, 1);
        analyzer.adapter.bindViewHolder(target, 1);
        target.itemView.performClick();
        assertEquals(1, analyzer.detailsContainer.getChildCount());
        // With details open, Back removes them and leaves the activity running.
        analyzer.onBackPressed();
        assertEquals(0, analyzer.detailsContainer.getChildCount());
        assertFalse(analyzer.isFinishing());
    }
}
