package com.velvonor.file.explorer;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.annotation.NonNull;

import app.ui.BaseActivity;
import model.DocumentInfo;
import model.RootInfo;
import permission.PermissionUtils;

/**
 * The screen that browses roots and documents: what its pages and dialogs ask of it, and the
 * storage access it needs. A grant of access reloads the roots.
 */
public abstract class BaseDocumentsActivity extends BaseActivity {
    public static final int REQUEST_STORAGE_ACCESS = 4011;

    public abstract void refreshRoots();

    public abstract boolean isActionMode();

    public abstract void setActionMode(boolean actionMode);

    public abstract DocumentInfo getCurrentDocument();

    public abstract RootInfo getCurrentRootInfo();

    public abstract DisplayState getDisplayState();

    public abstract void handleResolveInfo(ResolveInfo info);

    public abstract void openRoot(RootInfo root, boolean closeDrawer);

    public abstract void updateActionState();

    public abstract void onSearchChanged(boolean inSearch);

    /**
     * Asks for storage access when it is missing: with the explaining dialog when the user should
     * be told why (or when asked to), else with the request itself.
     */
    public void ensureStorageAccess(boolean showDialog) {
        if (PermissionUtils.hasStoragePermission(this)) {
            return;
        }
        if (showDialog || PermissionUtils.shouldShowRationale(this)) {
            PermissionUtils.showPermissionDialog(this, REQUEST_STORAGE_ACCESS);
        } else {
            PermissionUtils.requestStoragePermission(this, REQUEST_STORAGE_ACCESS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE_ACCESS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            refreshRoots();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The all-files access settings page answers here; its result code says nothing, so the
        // grant is read again.
        if (requestCode == REQUEST_STORAGE_ACCESS && PermissionUtils.hasStoragePermission(this)) {
            refreshRoots();
        }
    }
}
