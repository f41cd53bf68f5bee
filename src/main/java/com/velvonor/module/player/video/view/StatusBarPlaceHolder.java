/*
 * A view that reserves vertical space the height of the status bar, collapsing to zero height in
 * landscape and in layout-editor previews.
 */
package com.velvonor.module.player.video.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import styles.DimenUtils;

public final class StatusBarPlaceHolder extends View {
    public StatusBarPlaceHolder(Context context, AttributeSet set) {
        super(context, set);
    }

    // Takes up the status bar height, or nothing in landscape.
    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        if (!isInEditMode()) {
            int orientation = getResources().getConfiguration().orientation;
            int height = 0;
            // Any orientation other than landscape, including portrait and undefined, gets the
            // status bar height.
            if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                Context context = getContext();
                height = DimenUtils.getStatusBarHeight(context);
            }
            // Both specs are ignored, so the width is always zero and the parent cannot shrink the
            // height.
            setMeasuredDimension(0, height);
        } else {
            // Edit mode skips the status bar height lookup entirely.
            setMeasuredDimension(0, 0);
        }
    }
}
