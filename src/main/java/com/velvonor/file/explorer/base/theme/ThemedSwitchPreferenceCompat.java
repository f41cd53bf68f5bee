/*
 * Tints the switch of a preference with themeColor each time its view is bound. It keeps the stock
 * look when themeColor is 0 or the widget is not a SwitchCompat.
 */
package com.velvonor.file.explorer.base.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreferenceCompat;

/**
 * A switch preference whose switch, when on, takes themeColor (0 keeps the theme's color).
 */
public class ThemedSwitchPreferenceCompat extends SwitchPreferenceCompat {
    public int themeColor;

    public ThemedSwitchPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View view = holder.findViewById(androidx.preference.R.id.switchWidget);
        if (themeColor != 0 && view instanceof SwitchCompat) {
            // The first matching state wins, so a checked switch takes the first color and every
            // other state takes the catch-all empty set.
            int[][] states = {{android.R.attr.state_checked}, {}};
            SwitchCompat switchView = (SwitchCompat) view;
            switchView.setThumbTintList(new ColorStateList(states, new int[]{themeColor, Color.LTGRAY}));
            // The checked track uses the theme color at alpha 0x80: for a themeColor of 0xFF1E88E5
            // the checked track is 0x801E88E5. An unchecked track is GRAY.
            switchView.setTrackTintList(new ColorStateList(states,
                    new int[]{Color.argb(0x80, Color.red(themeColor), Color.green(themeColor), Color.blue(themeColor)), Color.GRAY}));
        }
    }
}
