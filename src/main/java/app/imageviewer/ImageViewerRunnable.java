/*
 * Performs a small image-viewer action chosen by kind: 0 loads the image the activity was opened
 * with, 1 hides the progress bar, and any other kind shows a short failure toast.
 */
package app.imageviewer;

import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.imageviewer.ImageViewerActivity;

import java.util.Objects;

import permission.PermissionUtils;

public final class ImageViewerRunnable implements Runnable {
    public final int kind;public final ImageViewerActivity activity;

    public ImageViewerRunnable(ImageViewerActivity imageViewerActivity, int kind) {
        this.kind = kind;
        this.activity = imageViewerActivity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ImageViewerActivity viewer = this.activity;
                // Without storage permission nothing loads here; the intent's data must be
                // non-null, or requireNonNull throws.
                if (PermissionUtils.hasStoragePermission(viewer)) {
                    Uri data = viewer.getIntent().getData();
                    Objects.requireNonNull(data);
                    viewer.loadImage(data);
                    return;
                }
                return;
            case 1:
                ImageViewerActivity progressActivity = this.activity;
                ProgressBar progressBar = (ProgressBar) progressActivity.findViewById(R.id.progress);
                // ImageListRunnable posts this after both its fallback path and its directory
                // path, so the spinner clears either way.
                progressBar.setVisibility(View.GONE);
                return;
            default:
                ImageViewerActivity imageViewerActivity = this.activity;
                Toast.makeText(imageViewerActivity, R.string.failed, Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
