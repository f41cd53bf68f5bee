/*
 * Settings screen for file tasks that only inflates its preference XML and, on each resume, sets
 * the host activity's title to the files-task heading.
 */
package com.velvonor.file.explorer.setting;

import android.app.Activity;

import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.base.BasePrefFragment;

public final class FilesTaskSettingsFragment extends BasePrefFragment {

    @Override
    public final void onCreatePrefs() {
        addPreferencesFromResource(R.xml.pref_settings_files_task);
    }

    @Override
    public final void onResume() {
        super.onResume();
        Activity activity = getActivity();
        // getActivity is null once detached.
        if (activity != null) {
            activity.setTitle(getString(R.string.pref_title_files_task));
        }
    }
}
