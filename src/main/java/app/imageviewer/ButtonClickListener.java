package app.imageviewer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.imageviewer.ImageViewerActivity;

import java.io.File;
import java.util.List;

import app.progress.ProgressDialog;
import app.util2.AppUtils;
import com.velvonor.lib.appinfo.AppInfoActivity;
import app.task.BackgroundTask;
import app.tasks.TaskStore;
import model.DocumentInfo;
import permission.PermissionUtils;

/**
 * Dialog button actions; kind picks the target's type: 0 ImageViewerActivity (delete the image
 * shown), 3 ProgressDialog (cancel its task), 4 a Runnable, 5 a Fragment (ask for storage access),
 * 6 a row of the app-details screen (open the system's details page of that app).
 */
public final class ButtonClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public ButtonClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                deleteCurrentImage((ImageViewerActivity) target);
                return;
            case 3: {
                ProgressDialog progressDialog = (ProgressDialog) target;
                BackgroundTask task = TaskStore.find(progressDialog.taskId);
                if (task != null) task.cancel();
                progressDialog.dismiss();
                return;
            }
            case 4:
                if (target != null) ((Runnable) target).run();
                return;
            case 5: {
                Activity activity = ((Fragment) target).getActivity();
                if (activity != null) PermissionUtils.requestStoragePermission(activity, 0);
                return;
            }
            default: {
                // The permissions of the app shown on the app-details screen are managed on the
                // system's details page of that app.
                Context context = ((android.app.Dialog) dialog).getContext();
                while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                    context = ((ContextWrapper) context).getBaseContext();
                }
                if (context instanceof AppInfoActivity && ((AppInfoActivity) context).packageName != null) {
                    AppUtils.openAppSettings((Activity) context, ((AppInfoActivity) context).packageName, false);
                    return;
                }
                context = ((android.app.Dialog) dialog).getContext();
                try {
                    context.startActivity(new Intent(Settings.ACTION_APPLICATION_SETTINGS));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, R.string.failed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /** Deletes the shown image (its document in document mode, else the file) and drops it from the pages. */
    private static void deleteCurrentImage(ImageViewerActivity activity) {
        Uri uri = activity.getCurrentUri();
        List<Uri> uris = activity.getUriList();
        if (uri == null || uris == null) return;
        boolean deleted;
        try {
            DocumentInfo doc = activity.getUseDocumentFile() ? activity.getDocumentFile() : null;
            deleted = doc != null
                    ? DocumentsContract.deleteDocument(activity.getContentResolver(), doc.derivedUri)
                    : uri.getPath() != null && new File(uri.getPath()).delete();
        } catch (Exception e) {
            deleted = false;
        }
        if (!deleted) {
            Toast.makeText(activity, R.string.failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Drops the image from both pagers, or closes the viewer when none is left.
        new ImageListRunnable(activity, uri, 2).run();
    }
}
