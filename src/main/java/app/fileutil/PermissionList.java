package app.fileutil;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.R;

import java.util.Locale;

import app.billing.BillingManager;
import app.util.AppPaths;
import permission.PermissionUtils;

/**
 * Device and build facts read once, and the small helpers around permissions, messages and the
 * policy pages.
 */
public class PermissionList {
    /** The storage permissions the app asks for. */
    public static final String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final boolean isHuawei = "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    public static final boolean isChinese = Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage());
    /** Restricted builds leave out root access and the boost page. */
    public static boolean restrictedMode = false;

    /** The device has a screen lock (PIN, pattern or password) that can guard the app. */
    public static boolean isSecuritySupported() {
        android.app.KeyguardManager keyguard = (android.app.KeyguardManager)
                com.velvonor.file.explorer.FileApp.instance.getSystemService(Context.KEYGUARD_SERVICE);
        return isMarshmallowOrLater() && keyguard != null && keyguard.isDeviceSecure();
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** The app may read shared storage. */
    public static boolean hasAccess(Context context) {
        return PermissionUtils.hasStoragePermission(context);
    }

    /** Searching Android/data and Android/obb works only before Android 11. */
    public static boolean canSearchRestricted() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R;
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static void showMessage(Activity activity, int messageRes) {
        showMessage(activity, activity.getString(messageRes), Snackbar.LENGTH_SHORT, null, null);
    }

    /** A snackbar over the activity's content, with an optional action. */
    public static void showMessage(Activity activity, String message, int duration, String action,
                                   View.OnClickListener listener) {
        if (activity == null || activity.isFinishing()) return;
        View content = activity.findViewById(android.R.id.content);
        if (content == null) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            return;
        }
        Snackbar snackbar = Snackbar.make(content, message, duration);
        if (action != null && !action.isEmpty()) {
            snackbar.setAction(action, listener != null ? listener : v -> { });
        }
        snackbar.show();
    }

    /** The storage rationale as a snackbar that stays until its Grant action runs the request. */
    public static void showRationale(Activity activity, String rationale, View.OnClickListener grant) {
        showMessage(activity, rationale, Snackbar.LENGTH_INDEFINITE,
                activity.getString(com.velvonor.file.explorer.R.string.grant), grant);
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** Leaves the splash screen for the main screen. */
    public static void launchHome(Activity activity) {
        activity.startActivity(new Intent(activity, DocumentsActivity.class));
        activity.finish();
    }

    public static void openPolicy(Activity activity) {
        openUrl(activity, AppPaths.PRIVACY_POLICY_URL);
    }

    public static void openAgreement(Activity activity) {
        openUrl(activity, AppPaths.SERVICE_URL);
    }

    /** Shown after the app's name: " Pro" once the subscription is bought. */
    public static String getNameSuffix() {
        return BillingManager.INSTANCE.isProUser() ? " Pro" : "";
    }

    /** A mail to the developer, in the user's mail app. */
    public static void openFeedback(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " feedback");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // No mail app: nothing to open.
        }
    }

    private static void openUrl(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, url, Toast.LENGTH_LONG).show();
        }
    }
}
