/*
 * Carries an untyped target and an int value to one of four UI actions picked by kind, casting the
 * target to the type that action needs, so a mismatched target throws ClassCastException. Kind 0
 * moves the image pager to position value. Kind 1 refreshes one clean-result row. Kind 2 requests
 * storage permission with value as the request code. Any other kind resets the app analysis screen
 * and shows progress out of value.
 */
package app.imageviewer;

import android.app.Activity;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.velvonor.file.explorer.imageviewer.ImageViewerActivity;
import com.velvonor.module.app_analyzer.ui.AppsAnalyzeActivity;

import app.clean.CleanResultAdapter;
import permission.PermissionUtils;

public final class UiActionRunnable implements Runnable {
    public final int kind;public final Object target;public final int value;

    public UiActionRunnable(Object obj, int value, int kind) {
        this.kind = kind;
        this.target = obj;
        this.value = value;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                if (kind != 2) {
                    AppsAnalyzeActivity appsAnalyzeActivity = (AppsAnalyzeActivity) this.target;
                    appsAnalyzeActivity.analyzeResult = null;
                    appsAnalyzeActivity.adapter.notifyDataSetChanged();
                    appsAnalyzeActivity.findViewById(com.velvonor.file.explorer.R.id.progressBar).setVisibility(View.VISIBLE);
                    appsAnalyzeActivity.progressText.setText("0/" + this.value);
                    return;
                }
                PermissionUtils.requestStoragePermission((Activity) this.target, this.value);
                return;
            }
            CleanResultAdapter cleanResultAdapter = (CleanResultAdapter) this.target;
            // The payload lets the adapter rebind just part of the row at position value instead
            // of the whole item.
            Integer payload = 0;
            cleanResultAdapter.notifyItemRangeChanged(this.value, 1, payload);
            return;
        }
        ImageViewerActivity imageViewerActivity = (ImageViewerActivity) this.target;
        ViewPager2 viewPager2 = imageViewerActivity.imagePager;
        // Passing false skips the smooth scroll animation.
        viewPager2.setCurrentItem(this.value, false);
    }
}
