/*
 * Full-screen Cast controls screen that recolors the library's layout after it is built. It shows
 * a white placeholder image and tints the loading spinner and seek-bar progress with the accent
 * color. It adds a cast route button to its menu, and its window-focus override has an empty body.
 */
package com.velvonor.file.explorer.cast;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;
import com.velvonor.file.explorer.R;

import app.prefs.AppSettings;

import app.util3.ViewUtils;

public class ExpandedControlsActivity extends ExpandedControllerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // If the library setup throws, the user sees a failure toast and the activity closes
        // before any of the view lookups below run.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            Toast.makeText(this, R.string.bu_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsSystemWindows(true);

        ImageView imageView = findViewById(R.id.background_place_holder_image_view);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_root_image);
        ViewUtils.tintDrawable(drawable, Color.WHITE);
        imageView.setImageDrawable(drawable);

        int defColor;
        defColor = AppSettings.getAccentColor();

        ProgressBar pb = findViewById(R.id.loading_indicator);
        int color = AppSettings.getAccentColor();
        ViewUtils.tintDrawable(pb.getIndeterminateDrawable(), color);

        SeekBar sb = findViewById(R.id.seek_bar);
        // Expects the seek bar's progress drawable to be a LayerDrawable with a layer tagged
        // android.R.id.progress. Only that layer is tinted, so the track keeps its color.
        LayerDrawable ld = (LayerDrawable) sb.getProgressDrawable();
        Drawable progressDrawable = ld.findDrawableByLayerId(android.R.id.progress);
        ViewUtils.tintDrawable(progressDrawable, defColor);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_cast, menu);

        // Connects the menu_cast item to the Cast route picker; returning true lets the menu show.
        CastButtonFactory.setUpMediaRouteButton(
                this,
                menu, R.id.casty_media_route_menu_item);
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Deliberately skips the inherited handling
    }
}
