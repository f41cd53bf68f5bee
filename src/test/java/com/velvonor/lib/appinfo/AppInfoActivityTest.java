/*
 * Exercises the app details screen against a package that setUp installs in Robolectric's package
 * manager, backed by a real APK copied from test resources so its resources, icon and manifest can
 * be read. Each test enters through NewInstalledAppAnalyzeActivity via open, which clicks a
 * button, starts AppInfoActivity with the resulting intent and waits for its loading. The tests
 * then reach into its tabs, pager, menu handler and dialogs. tabView, rowWithText and clipboard
 * turn on-screen state into values to compare, and waitFor bridges background work and the main
 * looper.
 */
package com.velvonor.lib.appinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.info.ActivitiesTab;
import app.info.PermissionSection;
import app.ui2.AppExporter;

/** App details of an installed package: its tabs, their rows, the menu's system pages and exports. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoActivityTest extends AppHostTest {
    /**
     * This package name is used for the installed package, its activities' class names and every
     * file name the exports produce.
     */
    private static final String PKG = "org.sample.app";
    private Context app;
    /**
     * Copy of the sample APK in the app's files directory; the installed package points at it and
     * the export test compares against it.
     */
    private File apk;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Registers the external storage directory with Robolectric's environment shadow before
        // the screen reads storage paths.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        apk = new File(app.getFilesDir(), "sample.apk");
        // REPLACE_EXISTING lets setUp run before every test without failing on the copy left by
        // the previous one.
        try (InputStream in = getClass().getResourceAsStream("/apkx/sample.apk")) {
            Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = PKG;
        // Both source paths point at the copied APK, so anything reading the package's code path
        // reads that file.
        info.sourceDir = info.publicSourceDir = apk.getPath();
        info.nonLocalizedLabel = "Sample App";
        info.enabled = true;
        info.targetSdkVersion = 34;
        info.minSdkVersion = 21;
        PackageInfo pi = new PackageInfo();
        pi.packageName = PKG;
        pi.versionName = "1.2";
        // versionName 1.2 is the suffix the export tests expect in every exported file name.
        pi.setLongVersionCode(12);
        pi.applicationInfo = info;
        // One exported and one unexported activity give the Activities tab one row that may launch
        // and one that may not.
        pi.activities = new ActivityInfo[]{activity(info, ".Main", true), activity(info, ".Hidden", false)};
        pi.requestedPermissions = new String[]{"android.permission.CAMERA"};
        // This array runs parallel to requestedPermissions: index 0, CAMERA, is marked granted.
        pi.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(pi);
        // The installed package's resources come from its APK, as the system loads them.
        AssetManager assets = AssetManager.class.newInstance();
        // addAssetPath is invoked reflectively on a fresh AssetManager, loading the APK so that
        // the Resources built next hold the package's own strings and drawables.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        // Registered under PKG so the shadow package manager answers resource lookups for that
        // package with these Resources rather than the test app's.
        ShadowPackageManager.resources.put(PKG, new Resources(assets, app.getResources().getDisplayMetrics(),
                app.getResources().getConfiguration()));
    }

    /**
     * Names are made absolute by prefixing the package: ".Main" becomes "org.sample.app.Main",
     * which the launch test compares against.
     */
    private static ActivityInfo activity(ApplicationInfo app, String name, boolean exported) {
        ActivityInfo a = new ActivityInfo();
        a.packageName = app.packageName;
        a.name = app.packageName + name;
        a.applicationInfo = app;
        a.exported = exported;
        a.enabled = true;
        return a;
    }

    /**
     * Runs up to 500 rounds; each sleeps 10 ms so background threads progress, then runs
     * main-looper tasks due within 20 ms so their posted results land. The final assert fails the
     * test if the condition never held, after about five seconds of sleeping.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The details of PKG as the new-app screen opens them: its details button, or its permissions button (index 9). */
    private AppInfoActivity open(int button) throws InterruptedException {
        NewInstalledAppAnalyzeActivity newApp = Robolectric.buildActivity(NewInstalledAppAnalyzeActivity.class,
                new Intent().putExtra("args_pkg_name", PKG)).setup().get();
        // The click starts the next screen through startActivity. Robolectric records that intent
        // instead of launching it, so the intent is taken from the shadow and the details activity
        // is built from it by hand.
        newApp.findViewById(button).performClick();
        Intent intent = shadowOf(newApp).getNextStartedActivity();
        AppInfoActivity activity = Robolectric.buildActivity(AppInfoActivity.class, intent).setup().visible().get();
        // The package loads in the background; general becoming non-null marks the load done, and
        // the extra idle runs what was posted after it.
        waitFor(() -> activity.general != null);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static View tabView(AppInfoActivity activity, int position) {
        // Switching without smooth scroll and then idling lets the pager create the page's
        // fragment before its view is read.
        activity.pager.setCurrentItem(position, false);
        ShadowLooper.idleMainLooper();
        Fragment fragment = activity.tabs.get(position).createFragment();
        View view = fragment.getView();
        // RecyclerView lays out no rows until it is measured and laid out. A fixed 1080 × 4000
        // area gives it room for the rows, so findViewHolderForAdapterPosition can find them.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
        return view;
    }

    /**
     * Does a depth-first search for the first TextView whose whole text equals text, and returns
     * null when none matches.
     */
    private static View rowWithText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = rowWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Returns the text of the first item of the primary clip, read after a copy action has set
     * one.
     */
    private static String clipboard(Context context) {
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString();
    }

    /**
     * Only groups with content become tabs: General, Activities and Required permissions. Entering
     * through the permissions button selects the last of them, position 2, while the details
     * button leaves the pager at 0.
     */
    @Test
    public void showsTheFilledGroupsAsTabsAndIndexNineSelectsRequestedPermissions() throws Exception {
        AppInfoActivity activity = open(R.id.btn_permissions);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < activity.tabs.size(); i++) names.add(activity.tabs.get(i).getName());
        assertEquals(Arrays.asList("General", "Activities", "Required permissions"), names);
        assertEquals(2, activity.pager.getCurrentItem());
        assertEquals("Sample App", activity.getTitle().toString());

        AppInfoActivity details = open(R.id.btn_details);
        assertEquals(0, details.pager.getCurrentItem());
    }

    /**
     * The package-name row is the parent of the TextView showing PKG. A tap opens a dialog titled
     * with the field name and value that explains the field, and a long press puts the bare value
     * on the clipboard.
     */
    @Test
    public void aTapExplainsAFieldAndALongPressCopiesIt() throws Exception {
        AppInfoActivity activity = open(R.id.btn_details);
        View row = (View) rowWithText(tabView(activity, 0), PKG).getParent();
        row.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Package name: " + PKG, ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(app.getString(R.string.appi_package_name_description),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        row.performLongClick();
        assertEquals(PKG, clipboard(app));
    }

    /**
     * Position 1 is the Activities tab. Each row's launch button must be enabled exactly when its
     * activity is .Main, the exported one, and clicking it starts that component.
     */
    @Test
    public void launchesOnlyAnExportedActivity() throws Exception {
        AppInfoActivity activity = open(R.id.btn_details);
        RecyclerView list = (RecyclerView) tabView(activity, 1);
        ActivitiesTab tab = (ActivitiesTab) activity.tabs.get(1);
        View mainLaunch = null;
        for (int i = 0; i < tab.activities.size(); i++) {
            View launch = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.launch);
            boolean main = tab.activities.get(i).component.getClassName().endsWith(".Main");
            // An unexported activity (.Hidden) cannot be started by another app.
            assertEquals(main, launch.isEnabled());
            if (main) mainLaunch = launch;
        }
        // mainLaunch was set inside the loop when the .Main row was reached.
        mainLaunch.performClick();
        assertEquals(new ComponentName(PKG, PKG + ".Main"), shadowOf(activity).getNextStartedActivity().getComponent());
    }

    /**
     * Tapping the first permission row's status opens a dialog whose positive button sends the
     * user to the system's application details page for PKG.
     */
    @Test
    public void managesARequestedPermissionOnTheSystemPage() throws Exception {
        AppInfoActivity activity = open(R.id.btn_permissions);
        RecyclerView list = (RecyclerView) tabView(activity, 2);
        assertTrue(activity.tabs.get(2) instanceof PermissionSection);
        ((View) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.status).getParent()).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets any step the button posted run before the started intent is read.
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + PKG), settings.getData());
    }

    /**
     * The platform declares CAMERA as dangerous with the instant flag, and the row shows the flags
     * joined by " | ".
     */
    @Test
    public void showsARequestedPermissionsProtectionLevelAsThePlatformDeclaresIt() throws Exception {
        AppInfoActivity activity = open(R.id.btn_permissions);
        RecyclerView list = (RecyclerView) tabView(activity, 2);
        TextView level = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.protection_level);
        assertEquals("dangerous | instant", level.getText().toString());
    }

    /**
     * Menu ids 1, 6 and 7 open the app details settings, the market page for PKG and the uninstall
     * request; the recorded intents show each one.
     */
    @Test
    public void opensTheSystemPagesAndToastsWhereNothingHandlesThem() throws Exception {
        AppInfoActivity activity = open(R.id.btn_details);
        activity.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.onOptionsItemSelected(new RoboMenuItem(6));
        assertEquals(Uri.parse("market://details?id=" + PKG), shadowOf(activity).getNextStartedActivity().getData());
        activity.onOptionsItemSelected(new RoboMenuItem(7));
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(Uri.parse("package:" + PKG), delete.getData());

        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no activity handles, so the second uninstall request fails and the screen shows its
        // failure toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.onOptionsItemSelected(new RoboMenuItem(7));
        assertEquals(app.getString(R.string.appi_failed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Menu id 3 exports the APK behind the exportDialog progress dialog, which becomes null once
     * the copy ends.
     */
    @Test
    public void exportsTheApkUnderProgressThenCopiesAndSharesItsPath() throws Exception {
        AppInfoActivity activity = open(R.id.btn_details);
        activity.onOptionsItemSelected(new RoboMenuItem(3));
        AlertDialog progress = activity.exportDialog;
        assertNotNull(progress);
        waitFor(() -> activity.exportDialog == null);
        // The export is named PKG_versionName.apk, here org.sample.app_1.2.apk, under the
        // exporter's APK directory.
        File exported = new File(AppExporter.apkDir, PKG + "_1.2.apk");
        assertTrue(Arrays.equals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(exported.toPath())));
        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.appi_has_been_exported_to, exported.getPath()),
                ((TextView) result.findViewById(android.R.id.message)).getText().toString());
        // Negative copies the path, and neutral shares the file through a chooser wrapping an
        // ACTION_SEND with a content URI. Neither one closes the result dialog.
        result.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(exported.getPath(), clipboard(app));
        result.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/vnd.android.package-archive", share.getType());
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        assertTrue(result.isShowing());
    }

    /**
     * Menu id 5 writes the icon to PKG_1.2.png in the exporter's icon directory. The wait needs
     * both the result dialog showing and the file present.
     */
    @Test
    public void savesTheIconAsPng() throws Exception {
        AppInfoActivity activity = open(R.id.btn_details);
        activity.onOptionsItemSelected(new RoboMenuItem(5));
        File icon = new File(AppExporter.iconDir, PKG + "_1.2.png");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && icon.exists());
        byte[] png = Files.readAllBytes(icon.toPath());
        // A PNG file begins with the byte 0x89 followed by "PNG".
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(icon.getPath(), clipboard(app));
    }

    /**
     * Menu id 4 starts ManifestActivity with the file name as an extra. That screen decodes the
     * APK's manifest, shows it in a WebView indented by two spaces per level, and hides its
     * progress bar when done.
     */
    @Test
    public void showsTheDecodedManifestIndentedThenSavesCopiesAndSharesIt() throws Exception {
        AppInfoActivity activity = open(R.id.btn_details);
        activity.onOptionsItemSelected(new RoboMenuItem(4));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PKG + "_1.2.xml", intent.getStringExtra("fileName"));
        ManifestActivity screen = Robolectric.buildActivity(ManifestActivity.class, intent).setup().get();
        waitFor(() -> screen.manifest != null);
        String shown = shadowOf(screen.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("<manifest versionCode=\"12\" versionName=\"1.2\"")
                && shown.contains("\n  <uses-permission name=\"android.permission.CAMERA\"/>"));
        assertEquals(View.GONE, screen.progressBar.getVisibility());

        // Its menu id 1 saves the shown text to the manifest directory; the saved UTF-8 content
        // must equal exactly what the WebView was given.
        screen.onOptionsItemSelected(new RoboMenuItem(1));
        File saved = new File(AppExporter.manifestDir, PKG + "_1.2.xml");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(shown, new String(Files.readAllBytes(saved.toPath()), java.nio.charset.StandardCharsets.UTF_8));
        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        result.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(saved.getPath(), clipboard(app));
        result.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The manifest is shared as text/xml through a chooser, with the inner intent in
        // EXTRA_INTENT.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/xml", share.getType());
    }
}
