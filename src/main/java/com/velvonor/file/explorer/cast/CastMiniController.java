/*
 * Cast mini-controller fragment that, once its view is created, tints the progress bar's progress
 * drawable with the accent color from AppSettings.
 */
package com.velvonor.file.explorer.cast;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.cast.framework.media.widget.MiniControllerFragment;
import com.velvonor.file.explorer.R;

import app.prefs.AppSettings;

import app.util3.ViewUtils;

public class CastMiniController extends MiniControllerFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        int accentColor = AppSettings.getAccentColor();

        ProgressBar pb = view.findViewById(R.id.progressBar);
        ViewUtils.tintDrawable(pb.getProgressDrawable(), accentColor);
    }
}
