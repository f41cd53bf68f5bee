/*
 * Posts a notification inviting the user to analyze a newly installed app. notifyNewInstalledApp
 * resolves the package's label, builds a tap action that opens a stack of activities and
 * highlights the label in the message. Where the platform has notification channels, it also makes
 * sure the channel exists, then posts under a fresh id. INSTANCE holds the notification manager
 * and the id counter that every call shares. The analytics event is logged only after notify
 * returns without throwing.
 */
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import analytics.Analytics;

import app.files.FeatureFlags;

import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.splash.SplashActivity;
import com.velvonor.lib.appinfo.NewInstalledAppAnalyzeActivity;

import java.util.concurrent.atomic.AtomicInteger;


public class NewAppNotifier {

    public static final NewAppNotifier INSTANCE = new NewAppNotifier();

    public final NotificationManagerCompat manager = NotificationManagerCompat.from(FileApp.getAppContext());
    /** Each notification gets its own id, so several new apps show side by side. */
    public final AtomicInteger ids = new AtomicInteger();

    public static void notifyNewInstalledApp(String pkgName) {
        // An empty package name or a missing PackageManager ends the call before anything is
        // built.
        if (TextUtils.isEmpty(pkgName)) return;
        final Context context = FileApp.getAppContext();
        PackageManager pm = context.getPackageManager();
        if (pm == null) return;

        String appName = null;
        try {
            // NameNotFoundException leaves appName null, and the next check turns that into a
            // silent return.
            appName = pm.getApplicationInfo(pkgName, 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        if (TextUtils.isEmpty(appName)) {
            // 找不到应用名称，不显示通知
            return;
        }

        final Intent analyzerIntent = new Intent(context, NewInstalledAppAnalyzeActivity.class);
        analyzerIntent.putExtra("args_pkg_name", pkgName);
        // getActivities starts the last intent on top and keeps the earlier ones as its back
        // stack. SplashActivity therefore shows first, then the analyzer for pkgName, then
        // DocumentsActivity.
        final PendingIntent pi = PendingIntent.getActivities(context, 1001, new Intent[]{
                new Intent(context, DocumentsActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                analyzerIntent,
                new Intent(context, SplashActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("extra.delay_finish", true)
        }, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String text = context.getString(R.string.click_analyze_new_installed_app, appName);
        final SpannableString ss = new SpannableString(text);
        // The spans cover the first occurrence of appName in the formatted text, so the string
        // resource must contain the name. With the text "Tap to analyze Foo", start is 15 and end
        // is 18.
        int start = text.indexOf(appName);
        int end = start + appName.length();
        ss.setSpan(new RelativeSizeSpan(1.2f), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ss.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        final NotificationCompat.Builder b = new NotificationCompat.Builder(context, "func_recommend");
        b.setSmallIcon(R.drawable.ic_noti_small);
        b.setTicker(context.getString(R.string.app_name));
        b.setAutoCancel(true);
        b.setShowWhen(false);
        b.setGroup("newAppInstalled");
        b.setContentTitle(context.getString(R.string.new_installed_app_analyze));
        b.setContentText(ss);
        b.setStyle(new NotificationCompat.BigTextStyle().bigText(ss));
        b.setContentIntent(pi);
        b.setWhen(System.currentTimeMillis());
        Notification notification = b.build();

        // 渠道创建失败时不再发送通知
        boolean channelReady = true;
        if (FeatureFlags.hasNotificationChannels) {
            // The channel id matches the builder's "func_recommend", and creating a channel that
            // already exists does not add a second one.
            NotificationChannel channel = new NotificationChannel("func_recommend",
                    FileApp.getAppContext().getString(R.string.func_suggest_notification),
                    NotificationManager.IMPORTANCE_HIGH);
            try {
                INSTANCE.manager.createNotificationChannel(channel);
            } catch (Exception ignored) {
                channelReady = false;
            }
        }
        boolean success = false;
        if (channelReady) {
            try {
                // incrementAndGet hands out 1, 2, 3 and so on, so calls that run at the same time
                // still get distinct ids.
                INSTANCE.manager.notify(INSTANCE.ids.incrementAndGet(), notification);
                success = true;
            } catch (Exception ignored) {
            }
        }
        if (success) {
            Analytics.logEvent("newapp_notify_show");
        }
    }
}
