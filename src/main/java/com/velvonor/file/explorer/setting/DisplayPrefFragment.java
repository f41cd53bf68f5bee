/*
 * Display settings screen: inflates the display preference XML, hooks a change listener onto the
 * video file progress preference, and retitles the host activity on every resume.
 */
package com.velvonor.file.explorer.setting;

import android.app.Activity;

import androidx.preference.Preference;

import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.base.BasePrefFragment;

import unnamed.PreferenceActionListener;

public final class DisplayPrefFragment extends BasePrefFragment {

    @Override
    public final void onCreatePrefs() {
        addPreferencesFromResource(R.xml.pref_settings_display);

        Preference preference = findPreference("display_video_file_progress");
        // Skipped when the inflated XML has no such key, since findPreference then returns null.
        if (preference != null) {
            // Listener for the video file progress preference
            preference.setOnPreferenceChangeListener(new PreferenceActionListener(15, this));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        Activity activity = getActivity();
        // Guards against a detached fragment.
        if (activity != null) {
            activity.setTitle(getString(R.string.settings_display));
        }
    }
}
