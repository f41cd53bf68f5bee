/*
 * Media player settings screen: after inflating its preference XML it applies the default theme
 * color to two preferences by key, and sets the host activity's title on every resume.
 */
package com.velvonor.file.explorer.setting;

import android.app.Activity;

import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.base.BasePrefFragment;

public final class MediaPlayerPrefFragment extends BasePrefFragment {

    @Override
    public final void onCreatePrefs() {
        addPreferencesFromResource(R.xml.pref_settings_media_player);
        // Color is resolved once and reused for both keys.
        int color = requireContext().getColor(R.color.defaultThemeColor);
        applyThemeColor(color, "video_player_rotate_type");
        applyThemeColor(color, "music_player_floating_window");
    }

    @Override
    public final void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(getString(R.string.media_player));
        }
    }
}
