/*
 * Static helpers that each start an intent or query a system service, turning a missing handler
 * into the "failed" toast rather than a crash. matchesAnyMimeType tests a type against
 * mediaMimeTypes, archiveMimeTypes or a caller's own filters. openMarketPage tries the store app
 * first and falls back to the web page.
 */
package app.util2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.velvonor.file.explorer.R;

/** App-level helpers: clipboard, store and settings pages, installed packages, MIME type groups. */
public class AppUtils {

    public static final String[] mediaMimeTypes = {"image/*", "video/*", "audio/*"};

    public static final String[] archiveMimeTypes = {
            "application/zip", "application/x-zip-compressed", "application/rar", "application/x-rar-compressed",
            "application/x-7z-compressed", "application/x-tar", "application/gzip", "application/x-gzip",
            "application/x-bzip2", "application/x-xz", "application/java-archive"};

    /** True when mimeType matches one of the filters; a filter may end in "/*". */
    public static boolean matchesAnyMimeType(String[] filters, String mimeType) {
        if (filters == null || mimeType == null) return false;
        for (String filter : filters) {
            if (filter.equals(mimeType) || "*/*".equals(filter)) return true;
            if (filter.endsWith("/*") && mimeType.startsWith(filter.substring(0, filter.length() - 1))) return true;
        }
        return false;
    }

    public static void copyTextToClipboard(Context context, String text, boolean showToast) {
        // The clip gets an empty label.
        copyToClipboard(context, "", text, showToast);
    }

    public static void copyToClipboard(Context context, String label, String text, boolean showToast) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Without a clipboard service the call returns quietly, and no toast is shown.
        if (clipboard == null) return;
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
        if (showToast) {
            Toast.makeText(context, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
        }
    }

    /** Opens the store page of a package (or the given web address), falling back to the web page. */
    public static void openMarketPage(Context context, String packageOrUrl, String source) {
        // Anything starting with "http" (https included) is used as given; otherwise a store
        // details address is built from the package with source as the referrer.
        Uri web = packageOrUrl.startsWith("http")
                ? Uri.parse(packageOrUrl)
                : Uri.parse("https://play.google.com/store/apps/details?id=" + packageOrUrl + "&referrer=utm_source%3D" + source);
        // The id comes from the web address, so a given URL without an id parameter skips the
        // store app.
        String id = web.getQueryParameter("id");
        try {
            // Throwing here sends that case down the same web fallback as a missing store app.
            if (id == null) throw new ActivityNotFoundException();
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, web).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException ignored) {
                // The toast appears only when neither the store app nor a browser can take the
                // intent.
                Toast.makeText(context, R.string.failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** Opens the system's details page of a package. */
    public static void openAppSettings(Activity activity, String packageName, boolean newTask) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.failed, Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags of 0 ask only whether the package exists; NameNotFoundException means it is
            // not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
