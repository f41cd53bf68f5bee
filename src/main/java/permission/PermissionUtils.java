/*
 * Checks and requests storage access by one of two routes, chosen by
 * FeatureFlags.isAllFilesAccessSupported: the all-files-access system setting, or the runtime
 * WRITE_EXTERNAL_STORAGE permission. showPermissionDialog explains the need in a dialog that
 * cannot be cancelled. Its grant button carries a UiActionRunnable built from the activity and the
 * request code.
 */
package permission;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velvonor.file.explorer.R;

import app.files.FeatureFlags;
import app.folder.ActionClickListener;
import app.imageviewer.ButtonClickListener;
import app.imageviewer.UiActionRunnable;
import app.util2.AppUtils;

public class PermissionUtils {

    /**
     * ActivityCompat.requestPermissions takes an array. Its first entry is also the one
     * hasStoragePermission checks.
     */
    public static final String[] STORAGE_PERMISSIONS = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static boolean hasStoragePermission(Context context) {
        if (FeatureFlags.isAllFilesAccessSupported) {
            // Under all-files access the runtime permission is not consulted; only the special
            // setting counts.
            return Environment.isExternalStorageManager();
        }
        return ContextCompat.checkSelfPermission(context, STORAGE_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestStoragePermission(Activity activity, int requestCode) {
        if (FeatureFlags.isAllFilesAccessSupported) {
            String name = "android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION";
            Uri data = Uri.parse("package:com.velvonor.file.explorer");
            // The intent names this app's package, so the settings screen opens on this app's own
            // toggle. The result comes back to the activity under requestCode.
            Intent intent = new Intent(name, data);
            try {
                activity.startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
                // If no activity handles that action, the app's general settings page opens
                // instead.
                AppUtils.openAppSettings(activity, "com.velvonor.file.explorer", false);
            }
        } else {
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, requestCode);
        }
    }

    public static boolean shouldShowRationale(Activity activity) {
        // With all-files access, the explanation always counts as needed.
        if (FeatureFlags.isAllFilesAccessSupported) return true;
        for (String permission : STORAGE_PERMISSIONS) {
            // Below API 23 permissions are granted at install, so this check gives false there.
            if (Build.VERSION.SDK_INT >= 23 ? activity.shouldShowRequestPermissionRationale(permission) : false) {
                return true;
            }
        }
        return false;
    }

    public static void showPermissionDialog(Activity activity, int requestCode) {
        // grantAction is null when the runtime permission is in use and the system reports that no
        // rationale should be shown. In that case ActionClickListener receives null.
        UiActionRunnable grantAction = FeatureFlags.isAllFilesAccessSupported || shouldShowRationale(activity)
                ? new UiActionRunnable(activity, requestCode, 2)
                : null;
        // 点击取消: the dialog is already closed by then, and the screen carries on without access.
        Runnable dismissAction = () -> {
        };

        int flag = MessageDialogFragment.DEFAULT_FLAG;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.missing_permission)
                .setMessage(R.string.fun_require_storage_permission_desc)
                .setPositiveButton(R.string.grant, new ActionClickListener(grantAction, activity, 4))
                .setNegativeButton(android.R.string.cancel, new ButtonClickListener(dismissAction, 4))
                .setOnCancelListener(new RunOnCancel(dismissAction))
                .setCancelable(false)
                .show();
    }
}
