/*
 * Checks that an install broadcast for a new package posts one notification, in the func_recommend
 * channel, offering analysis of that app. It also checks that tapping the notification opens an
 * analysis screen showing the app's label, version and permission count, whose details button
 * opens the full app info. A second test sends a replacing install and expects no notification at
 * all.
 */
package notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.TextView;

import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;
import com.velvonor.lib.appinfo.AppInfoActivity;
import com.velvonor.lib.appinfo.NewInstalledAppAnalyzeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.prefs.PrefStore;

/** A newly installed app is offered for analysis in a notification, whose tap shows the analysis. */
@RunWith(RobolectricTestRunner.class)
public class NewAppNotifierTest extends AppHostTest {

    @Before
    public void setUp() {
        // The app has started: its roots are loaded, so the apps provider listens for installs.
        PrefStore.putBoolean("agree_privacy_policy", true);
        // Must run before any broadcast is sent, so the install listener is registered when the
        // broadcast arrives.
        FileApp.instance.init();
    }

    @Test
    public void anInstalledAppIsOfferedAndItsAnalysisOpensFromTheNotification() {
        Context context = FileApp.instance;
        // Two requested permissions give the permission count of "2" checked on the analysis
        // screen. The label and version name are what its title and version fields show.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.notes";
        info.versionName = "2.1";
        info.requestedPermissions = new String[]{"android.permission.CAMERA", "android.permission.INTERNET"};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Notes";
        info.applicationInfo.targetSdkVersion = 34;
        // Registers the package with the shadow package manager, so lookups by name during the
        // analysis succeed.
        shadowOf(context.getPackageManager()).installPackage(info);
        // The apps provider hears the install, as the system announces it.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        // Broadcast delivery and anything it posts run on the main looper, so this drains it
        // before the notification is checked.
        ShadowLooper.idleMainLooper();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("func_recommend", notification.getChannelId());
        assertEquals(context.getString(R.string.click_analyze_new_installed_app, "Notes"),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The tap opens the analysis of that app above the main screen.
        Intent analyze = shadowOf(notification.contentIntent).getSavedIntents()[1];
        assertEquals(NewInstalledAppAnalyzeActivity.class.getName(), analyze.getComponent().getClassName());
        ActivityController<NewInstalledAppAnalyzeActivity> controller =
                Robolectric.buildActivity(NewInstalledAppAnalyzeActivity.class, analyze).setup();
        NewInstalledAppAnalyzeActivity activity = controller.get();
        assertEquals("Notes", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("2.1", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.permission_count)).getText().toString());
        // Its details button opens the app's full details.
        activity.findViewById(R.id.btn_details).performClick();
        // Returns the intent started by the details click. The app's package travels in the "pkg"
        // extra.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppInfoActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("com.example.notes", details.getStringExtra("pkg"));
        controller.pause().stop().destroy();
    }

    @Test
    public void anUpdateIsNotOffered() {
        Context context = FileApp.instance;
        // EXTRA_REPLACING set to true marks the broadcast as an update of an installed package,
        // here the app's own, and an update gets no notification.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + context.getPackageName()))
                .putExtra(Intent.EXTRA_REPLACING, true));
        ShadowLooper.idleMainLooper();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
